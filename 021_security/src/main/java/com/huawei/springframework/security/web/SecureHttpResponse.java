/*
 * Response wrapper that checks each sendRedirect target before passing it on. Relative targets are
 * normalized and allowed; absolute targets are allowed only when their host equals the server name
 * or fully matches a whitelist pattern. Any other target throws IOException, and no redirect is
 * sent.
 */
package com.huawei.springframework.security.web;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 对HttpServletResponseWrapper的重写，用于判断跳转的URL是否在安全的域名内。<br>
 * 跳转的域名既不是部署域名，也不匹配白名单中的任一域名时，抛出异常。<br> 
 * 
 */
public final class SecureHttpResponse extends HttpServletResponseWrapper {
    
    /**
     * 安全域名白名单集合
     */
    private List<Pattern> domainWhiteList = null;
    /**
     * 部署全域名
     */
    private String serverName = null;

    /**
     * 默认构造方法
     * 
     * @param response -HttpServletResponse
     * @param serverName - 部署域名
     * @param config - SecureHttpConfiguration
     */
    public SecureHttpResponse(HttpServletResponse response, String serverName, SecureHttpConfiguration config) {
        super(response);
        this.serverName = serverName;
        domainWhiteList = config.getDomainWhiteList();
    }

    /**
     * 重写sendRedirect方法用于检查客户端要跳转的URL是否是安全的。
     * 
     * @param location - 重定向url
     */
    @Override
    public void sendRedirect(final String location) throws IOException {
        if (location == null) {
            throw new IOException("The redirect location is null.");
        }
        // 将重定向地址封装成统一资源标识符，然后取host域名
        URI url = URI.create(location);
        String domain = url.getHost();
        // 如果要重定向到一个相对地址，拒绝含"//"的地址，带协议的地址以"/"开头跳转。
        if (domain == null) {
            if (location.contains("//")) {
                throw new IOException("The redirect location isn't in the security white list.");
            }
            String tmpLocation = location.trim();
            // A location with a scheme but no host gets a leading slash, so "mailto:x" is sent as
            // "/mailto:x"; plain relative paths go out trimmed.
            if(url.getScheme() != null && !tmpLocation.startsWith("/")) {
            	tmpLocation = "/" + tmpLocation;
            }
            super.sendRedirect(tmpLocation);
        } else {
            // 如果是全地址，判断地址是否部署的域名或者白名单域名
            if (domain.equals(serverName)) {
                super.sendRedirect(location);
            } else {
                if (domainWhiteList != null) {
                    for (Pattern pattern : domainWhiteList) {
                        // 匹配域名是否在白名单内
                        if (pattern.matcher(domain).matches()) {
                            super.sendRedirect(location);
                            return;
                        }
                    }
                }
                throw new IOException("The redirect location isn't in the security white list.");
            }
        }
    }

}
