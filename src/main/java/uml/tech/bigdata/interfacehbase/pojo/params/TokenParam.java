/*
 * Swagger-documented request parameter that adds one required token string to whatever BaseParams
 * already carries, with a plain getter and setter.
 */
package uml.tech.bigdata.interfacehbase.pojo.params;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "令牌参数")
public class TokenParam extends BaseParams {

    @ApiModelProperty(value = "令牌", required = true)
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
