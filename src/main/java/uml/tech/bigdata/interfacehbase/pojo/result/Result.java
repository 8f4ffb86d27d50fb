/*
 * Response body that adds an untyped data payload to the BaseResult fields; the tests read it as
 * $.data beside $.status and $.message.
 */
package uml.tech.bigdata.interfacehbase.pojo.result;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "结果集")
public class Result extends BaseResult {

    @ApiModelProperty(value = "响应数据")
    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

}
