package com.huawei.mateinfo.ipa.common.utils;

import com.google.common.net.InetAddresses;
import com.google.common.net.InternetDomainName;

import java.io.File;
import java.io.IOException;
import java.net.Inet6Address;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Validation of user input: hosts, ports, user names, ids, and the files of an imported package.
 */
public final class CommonValidator {
    private static final int MAX_PORT = 65535;

    private static final int MAX_USERNAME_LENGTH = 128;

    private static final Pattern ID_PATTERN = Pattern.compile("^[A-Za-z0-9_-]{1,64}$");

    private CommonValidator() {
    }

    /**
     * @return true for an IPv4/IPv6 address or a domain name such as "mc.example.com"
     */
    public static boolean validateHost(String host) {
        if (StringUtils.isBlank(host)) {
            return false;
        }
        // Literal IPv4/IPv6 addresses are accepted before the domain name check is tried.
        return validateIpAddress(host) || InternetDomainName.isValid(host);
    }

    /**
     * @return true for a decimal port from 1 to 65535
     */
    public static boolean validatePort(String port) {
        // The five-character limit keeps parseInt within int range. isNumeric rejects signs, so
        // "-1" and "+80" fail here. Example: "99999" passes this line but fails the range check
        // below.
        if (StringUtils.isEmpty(port) || port.length() > 5 || !StringUtils.isNumeric(port)) {
            return false;
        }
        int value = Integer.parseInt(port);
        // "0" is refused.
        return value > 0 && value <= MAX_PORT;
    }

    /**
     * @return true for a non-blank user name of at most 128 characters
     */
    public static boolean validateUsername(String username) {
        return StringUtils.isNotBlank(username) && username.length() <= MAX_USERNAME_LENGTH;
    }

    /**
     * @return true for a literal IPv4 or IPv6 address (no host name lookup)
     */
    public static boolean validateIpAddress(String ip) {
        // InetAddresses parses the literal only and never does a DNS lookup.
        return StringUtils.isNotBlank(ip) && InetAddresses.isInetAddress(ip);
    }

    /**
     * @return true for a literal IPv6 address
     */
    public static boolean isIPv6Address(String ip) {
        // validateIpAddress runs first, so forString gets only text it can parse.
        return validateIpAddress(ip) && InetAddresses.forString(ip) instanceof Inet6Address;
    }

    /**
     * @return true for an id of 1 to 64 letters, digits, '-' or '_'
     */
    public static boolean validateID(String id) {
        // Null fails, and so does anything of 65 or more characters.
        return id != null && ID_PATTERN.matcher(id).matches();
    }

    /**
     * @return true when the package file exists and is not empty
     */
    public static boolean isPackageCompleted(File packageFile) {
        return packageFile != null && packageFile.isFile() && packageFile.length() > 0;
    }

    /**
     * @return true when both the package file and its public key file exist and are not empty
     * @throws IOException when the public key file cannot be read
     */
    public static boolean isPackageCompleted(File packageFile, File publicKey) throws IOException {
        // publicKey is checked to be a file before Files.size reads its size.
        return isPackageCompleted(packageFile) && publicKey != null && publicKey.isFile()
            && Files.size(publicKey.toPath()) > 0;
    }
}
