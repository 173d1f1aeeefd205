/*
 * Answers questions about the local host: its primary IP, every address its host name resolves to,
 * a cached host name, and a flag string joining that name with those addresses; it also checks IP
 * literals and port numbers. The host name is looked up once and reused by both the flag and the
 * address list. Lookup failures are logged and replaced by fallback values instead of being
 * thrown.
 */
package com.huawei.mateinfo.sdk.common.utils;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.net.InetAddresses;
import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * net utils
 */
@CommonAPI
public final class NetUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(NetUtils.class);

    private static final String UNKNOWN_HOST = "unknown";

    private static final int MIN_PORT = 0;

    private static final int MAX_PORT = 65535;

    private static final String IPV6_FORMAT_VALUE = "V6";

    /**
     * Memoized, so the lookup runs once on first use and its result, including the "unknown"
     * fallback, is kept for the life of the JVM.
     */
    private static final Supplier<String> LOCAL_HOSTNAME = Suppliers.memoize(() -> detectLocalHostName());

    private NetUtils() {
    }

    /**
     * 获取本机ip
     */
    public static String getLocalIp() {
        // Stays empty when the local host cannot be resolved, so callers get an empty string
        // rather than an exception.
        String localIp = StringUtils.EMPTY;
        try {
            localIp = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            LOGGER.error("Failed to get local ip address, unknown host.");
        }
        return localIp;
    }

    /**
     * 获取本机的所有ip地址，主机名无法解析时返回一个随机值
     */
    public static String[] getAllLocalIp() {
        String[] ipArr = null;
        try {
            InetAddress[] inetAddressArr = InetAddress.getAllByName(NetUtils.getLocalHostName());
            ipArr = new String[inetAddressArr.length];

            for (int i = 0; i < inetAddressArr.length; i++) {
                ipArr[i] = inetAddressArr[i].getHostAddress();
            }
            return ipArr;
        } catch (UnknownHostException e) {
            LOGGER.error("Failed to get hostname and plz configure hostname and set the random value.");
            // The random UUID keeps the result non-empty but differs on every call.
            return new String[]{UUID.randomUUID().toString()};
        }
    }


    public static String getCurrentHostFlag() {
        boolean isIPV6 = StringUtils.equalsIgnoreCase(System.getProperty("IP_FORMAT"), IPV6_FORMAT_VALUE);
        return getLocalHostName() + "-" + join(getAllLocalIp(), "-", isIPV6);
    }

    private static String join(String[] ipArr, String flag, boolean isIPV6) {
        if (null == ipArr) {
            return null;
        }

        StringBuilder strBuff = new StringBuilder();
        int len = ipArr.length;
        for (int i = 0; i < len; i++) {
            String ips = ipArr[i];
            if (isIPV6) {
                ips = StringUtils.replace(ips, ":", "-");
                strBuff.append("[").append(ips).append("]");
            } else {
                strBuff.append(ips);
            }
            // The separator goes only between entries, so the result has no trailing dash.
            if (i < len - 1) {
                strBuff.append(flag);
            }
        }
        return strBuff.toString();
    }


    /**
     * get local host name
     */
    public static String getLocalHostName() {
        return LOCAL_HOSTNAME.get();
    }

    /**
     * check ip addr
     */
    public static boolean isValidIp(String ip) {
        if (StringUtils.isEmpty(ip)) {
            return false;
        }

        // Guava parses the literal, IPv4 or IPv6, without any DNS lookup; null and empty input
        // were already rejected above.
        return InetAddresses.isInetAddress(ip);
    }

    /**
     * check tcp/udp port
     */
    public static boolean isValidPort(int port) {
        // Inclusive bounds, so 0 and 65535 both pass.
        return port >= MIN_PORT && port <= MAX_PORT;
    }

    /**
     * get hostname
     */
    private static String detectLocalHostName() {
        try {
            String hostName = InetAddress.getLocalHost().getHostName();
            // fall back to the HOSTNAME environment variable when only "localhost" is reported
            if (StringUtils.equalsIgnoreCase(hostName, "localhost")) {
                hostName = System.getenv("HOSTNAME");
            }
            return hostName;
        } catch (UnknownHostException e) {
            LOGGER.error("Failed to get hostname and plz configure hostname.");
            return UNKNOWN_HOST;
        }
    }

}
