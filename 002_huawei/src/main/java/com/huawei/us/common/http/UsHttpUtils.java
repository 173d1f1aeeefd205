package com.huawei.us.common.http;

import com.huawei.us.common.io.UsIOUtils;
import com.huawei.us.common.resource.SystemConfigUtil;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP request helpers: body, client address behind proxies and address-segment matching.
 */
public final class UsHttpUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(UsHttpUtils.class);

    /**
     * Headers set by proxies with the client address, in the order they are trusted.
     */
    private static final String[] IP_HEADERS = {"X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP",
        "X-Real-IP"};

    /**
     * Setting with the proxies whose address headers are trusted, comma separated.
     */
    private static final String TRUSTED_PROXIES_KEY = "us.http.trusted.proxies";

    /**
     * Literal IPv4 or IPv6 address (digits, hex, dots and colons only), so no name is ever resolved.
     */
    private static final Pattern IP_LITERAL = Pattern.compile("[0-9a-fA-F.:]+");

    private UsHttpUtils() {
    }

    /**
     * Reads the whole body of a request.
     *
     * @param request the request
     * @return the body's bytes, empty when there is none
     * @throws IOException if the body cannot be read
     */
    public static byte[] getBody(ServletRequest request) throws IOException {
        try (InputStream in = request.getInputStream()) {
            return in == null ? new byte[0] : UsIOUtils.toByteArray(in);
        }
    }

    /**
     * Gets the client address: when the connection comes from a proxy listed in us.http.trusted.proxies
     * (addresses or segments), the first address of the proxy headers that carries one, else the remote
     * address of the connection. Any other sender could write the headers itself.
     *
     * @param request the request
     * @return the client address
     */
    public static String getRealIP(HttpServletRequest request) {
        if (!isTrustedProxy(request.getRemoteAddr())) {
            return request.getRemoteAddr();
        }
        for (String header : IP_HEADERS) {
            String value = request.getHeader(header);
            if (StringUtils.isNotBlank(value) && !"unknown".equalsIgnoreCase(value.trim())) {
                // X-Forwarded-For lists client, proxy1, proxy2...: the first one is the client.
                return value.split(",")[0].trim();
            }
        }
        return request.getRemoteAddr();
    }

    private static boolean isTrustedProxy(String remoteAddr) {
        for (String proxy : SystemConfigUtil.getStringValueByName(TRUSTED_PROXIES_KEY, "").split(",")) {
            if (isInClusterIPSegment(proxy, remoteAddr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells whether an address lies in a segment, written as CIDR ("10.0.0.0/8", "fe80::/10") or with
     * "*" for whole IPv4 parts ("192.168.*.*").
     *
     * @param segment the segment
     * @param ip the address
     * @return true if the address is in the segment
     */
    public static boolean isInClusterIPSegment(String segment, String ip) {
        if (StringUtils.isAnyBlank(segment, ip)) {
            return false;
        }
        String seg = segment.trim();
        String addr = ip.trim();
        if (seg.contains("*")) {
            String regex = Pattern.quote(seg).replace("*", "\\E[0-9]{1,3}\\Q");
            return addr.matches(regex);
        }
        int slash = seg.indexOf('/');
        if (slash < 0) {
            return seg.equalsIgnoreCase(addr);
        }
        try {
            byte[] net = toBytes(seg.substring(0, slash));
            byte[] host = toBytes(addr);
            int prefix = Integer.parseInt(seg.substring(slash + 1).trim());
            if (net == null || host == null || net.length != host.length || prefix < 0
                || prefix > net.length * 8) {
                return false;
            }
            int shift = net.length * 8 - prefix;
            return new BigInteger(1, net).shiftRight(shift).equals(new BigInteger(1, host).shiftRight(shift));
        } catch (NumberFormatException e) {
            LOGGER.warn("Invalid ip segment {}", seg);
            return false;
        }
    }

    private static byte[] toBytes(String literal) {
        if (!IP_LITERAL.matcher(literal).matches()) {
            return null;
        }
        try {
            return InetAddress.getByName(literal).getAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
