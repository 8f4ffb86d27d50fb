/*
 * Wraps every method of the classes in the controller package. It logs the call's signature and
 * arguments, then its return value, as JSON at trace level. Before the controller runs, it appends
 * this host's description to an address-chain response header. If the caller sent a header of the
 * same name, that chain is extended, so a chain passed from instance to instance grows by one
 * entry at each.
 */
package uml.tech.bigdata.interfacehbase.config.web;

import cn.hutool.core.util.StrUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import com.fasterxml.jackson.databind.ObjectMapper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import uml.tech.bigdata.interfacehbase.util.HostUtil;

@Component
@Aspect
public class ControllerAspect {
    private static final String ADDRESS_CHAIN = "address-chain";
    Log log = LogFactory.get();

    ObjectMapper objectMapper;
    HostUtil hostUtil;

    public ControllerAspect(ObjectMapper objectMapper, HostUtil hostUtil) {
        this.objectMapper = objectMapper;
        this.hostUtil = hostUtil;
    }

    @Around(value = "execution(* uml.tech.bigdata.interfacehbase.controller.*.*(..))")
    public Object around(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
        // Needs a servlet request bound to the current thread, as Spring MVC provides for every
        // dispatched controller call.
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        HttpServletResponse response = servletRequestAttributes.getResponse();
        HttpServletRequest request = servletRequestAttributes.getRequest();

        Object[] args = proceedingJoinPoint.getArgs();
        // The arguments are serialized before the level check inside log.trace, so an argument
        // that Jackson cannot write stops the call here.
        log.trace("调用 {} 参数 {}", proceedingJoinPoint.getSignature().toString(), objectMapper.writeValueAsString(args));

        // Example: a request header of "a" gives "a , " followed by hostUtil.toString(). A missing
        // or blank header sends hostUtil.toString() alone.
        String addressChain = request.getHeader(ADDRESS_CHAIN);
        if (StrUtil.isNotBlank(addressChain)) {
            response.addHeader(
                    ADDRESS_CHAIN,
                    addressChain + " , " + hostUtil.toString()
            );
        } else {
            response.addHeader(
                    ADDRESS_CHAIN,
                    hostUtil.toString()
            );
        }

        // The header is already on the response when this runs. Exceptions from the controller are
        // not caught here and pass on to the global handler.
        Object result = proceedingJoinPoint.proceed();

        log.trace("返回 {}", objectMapper.writeValueAsString(result));

        return result;
    }
}
