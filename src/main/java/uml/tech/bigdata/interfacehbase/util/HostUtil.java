/*
 * Spring bean that resolves the local host address once and takes server.port from configuration,
 * then formats both as "address:port". The tests compare this string with the address-chain header
 * and the Swagger termsOfService link.
 */
package uml.tech.bigdata.interfacehbase.util;

import cn.hutool.core.net.NetUtil;
import cn.hutool.core.util.StrUtil;

import java.net.InetAddress;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class HostUtil {

    /**
     * Resolved once when the bean is built, so a later change of the machine's address is not
     * seen.
     */
    private final InetAddress host = NetUtil.getLocalhost();
    private final Integer serverPort;

    public HostUtil(@Value("${server.port}") Integer serverPort) {
        this.serverPort = serverPort;
    }

    public InetAddress getHost() {
        return host;
    }

    public Integer getServerPort() {
        return serverPort;
    }

    @Override
    public String toString() {
        return StrUtil.format("{}:{}", host.getHostAddress(), serverPort);
    }

}
