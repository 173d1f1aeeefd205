package com.huawei.mateinfo.ipa.common.utils;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

/**
 * Addresses of this machine, read from the local host name and network interfaces.
 */
public final class IPUtils {
    private IPUtils() {
    }

    /**
     * @return the address of the local host name
     * @throws UnknownHostException when the local host name cannot be resolved
     */
    public static String getLocalhost() throws UnknownHostException {
        // The result may be a loopback address when the host name resolves to one.
        return InetAddress.getLocalHost().getHostAddress();
    }

    /**
     * @return the first global IPv6 address of an interface that is up (not loopback, link-local
     * or site-local), without a scope suffix
     * @throws UnknownHostException when the machine has none
     */
    public static String getLocalIPV6() throws UnknownHostException {
        try {
            // "First" follows the order in which the platform lists interfaces and addresses.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet6Address && !address.isLinkLocalAddress()
                            && !address.isSiteLocalAddress() && !address.isLoopbackAddress()) {
                        String host = address.getHostAddress();
                        // Addresses read from an interface can carry a scope such as
                        // "2001:db8::1%eth0"; only "2001:db8::1" is returned.
                        int scope = host.indexOf('%');
                        return scope < 0 ? host : host.substring(0, scope);
                    }
                }
            }
        } catch (SocketException e) {
            // UnknownHostException takes no cause, so only the socket error's message is kept.
            throw new UnknownHostException("Failed to read network interfaces: " + e.getMessage());
        }
        throw new UnknownHostException("No IPv6 address found.");
    }
}
