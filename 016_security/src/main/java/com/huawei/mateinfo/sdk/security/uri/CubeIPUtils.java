/*
 * Picks a client IP for an HTTP request: getRemoteAddr reads the x-forwarded-for header, or the
 * socket peer address when the header is blank or "unknown", splits it on commas and picks one
 * entry by position. It keeps that entry only if isValidIP accepts it, and otherwise falls back to
 * the peer address.
 */
package com.huawei.mateinfo.sdk.security.uri;

import com.google.common.net.InetAddresses;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 描述： IP地址验证类
 */
public enum CubeIPUtils
{
    /**
     * enum的单一实例
     */
    INSTANCE;

    private final static Logger LOGGER = LoggerFactory.getLogger(CubeIPUtils.class);

    /**
     * getRemoteAddr:<br>
     *
     * @param request HttpServletRequest
     * @return String
     */
    public String getRemoteAddr(HttpServletRequest request)
    {
        // 代理环境下,以最后一个ip为准
        int preferIndex = -1;

        // The result may be a comma-separated proxy chain, a single address, or blank or null when
        // neither source gives a value.
        String ip = getDefaultClientIPPolicy(request);

        // 如果获取到ip地址，按preferIndex从中选取一个
        if (StringUtils.isNotBlank(ip))
        {
            String[] ips = ip.split(",");

            // 默认取最后一个
            int index = ips.length - 1;

            if (preferIndex > 0 && preferIndex <= ips.length)
            {
                index = preferIndex - 1;
            }

            // 从第一个数取,当负数时,从右侧往左数
            if (preferIndex < 0 && (preferIndex + ips.length) >= 0)
            {
                index = preferIndex + ips.length;
            }

            // 去除空格,也包括了\n和\t
            String ipSection = StringUtils.trim(ips[index]);

            if (!isValidIP(ipSection))
            {
                LOGGER.info("ip is illegal, ip={}", ip);
                // A malformed chosen entry is not retried with the other entries; the peer address
                // is returned without validation.
                return StringUtils.trim(request.getRemoteAddr());
            }

            return ipSection;
        }

        // 未获取到ip时直接返回
        return StringUtils.trim(ip);
    }

    private String getDefaultClientIPPolicy(
        HttpServletRequest request)
    {
        String ip = "";

        // 优先取x-forwarded-for请求头
        if (StringUtils.isBlank(ip))
        {
            ip = request.getHeader("x-forwarded-for");
        }

        if (StringUtils.isBlank(ip) || ("unknown").equalsIgnoreCase(ip))
        {
            ip = request.getRemoteAddr();
        }

        return ip;
    }

    /**
     * isValidIP: 判断 IP 地址是否合法
     *
     * @param ipAddress String
     * @return boolean
     */
    public boolean isValidIP(String ipAddress)
    {
        // Null and empty input are rejected before the Guava check, which accepts only IPv4 or
        // IPv6 literals and never host names.
        if (StringUtils.isEmpty(ipAddress))
        {
            return false;
        }
        return InetAddresses.isInetAddress(ipAddress);
    }
}
