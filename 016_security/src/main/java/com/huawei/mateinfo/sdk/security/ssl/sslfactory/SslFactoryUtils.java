/*
 * Builds Apache HttpClient socket factories that pair a TLS context from SslContextUtils with the
 * library's DefaultHostnameVerifier. Protocol and cipher lists come from the
 * SSL_STRICT_MODE_VERSION and SSL_STRICT_MODE_CIPHERS values, read through EnvironmentVarManager
 * on every call. The three getStrictModeFactory overloads differ only in the certificate input,
 * which passes through the matching private getSSLContext.
 */
package com.huawei.mateinfo.sdk.security.ssl.sslfactory;

import com.huawei.mateinfo.sdk.crypto.utils.EnvironmentVarManager;
import com.huawei.mateinfo.sdk.security.ssl.sslcontext.SslContextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.hc.client5.http.ssl.DefaultHostnameVerifier;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;

public class SslFactoryUtils {

    private SslFactoryUtils() {}

    /**
     * 使用 {@linkplain org.apache.hc.client5.http.ssl.DefaultHostnameVerifier} 作为域名校验器
     *
     * @return {@link SSLConnectionSocketFactory}
     */
    public static SSLConnectionSocketFactory getStrictModeFactory() {
        return new SSLConnectionSocketFactory(SslFactoryUtils.getSSLContext(),
                getSupportedSSLProtocol("SSL_STRICT_MODE_VERSION"),
                getSupportedCiphers("SSL_STRICT_MODE_CIPHERS"),
                new DefaultHostnameVerifier());

    }

    public static SSLConnectionSocketFactory getStrictModeFactory(File tempCertPem) {
        return new SSLConnectionSocketFactory(SslFactoryUtils.getSSLContext(tempCertPem),
                getSupportedSSLProtocol("SSL_STRICT_MODE_VERSION"),
                getSupportedCiphers("SSL_STRICT_MODE_CIPHERS"),
                new DefaultHostnameVerifier());

    }

    public static SSLConnectionSocketFactory getStrictModeFactory(List<File> tempCertPemList) {
        return new SSLConnectionSocketFactory(SslFactoryUtils.getSSLContext(tempCertPemList),
                getSupportedSSLProtocol("SSL_STRICT_MODE_VERSION"),
                getSupportedCiphers("SSL_STRICT_MODE_CIPHERS"),
                new DefaultHostnameVerifier());

    }

    private static String[] getSupportedSSLProtocol(String configItem) {
        // An absent or empty setting falls back to TLSv1.2 alone.
        String versionStr = EnvironmentVarManager.getInstance().getEnvironmentValueByName(configItem);
        if (null == versionStr || versionStr.isEmpty()) {
            return new String[] {"TLSv1.2"};
        }
        List<String> mid = new ArrayList<>();
        String[] versionArray = versionStr.split(",");
        // split drops trailing empty strings, so a value made only of commas, such as ",,", gives
        // a zero-length array and the same default.
        if (versionArray.length == 0) {
            return new String[] {"TLSv1.2"};
        }
        // Only the three listed versions are kept, matched ignoring case but stored trimmed in the
        // setting's own casing: " tlsv1.2 , TLSv1.3" gives ["tlsv1.2"]. If nothing matches, the
        // result is an empty array, not the default.
        for (String s : versionArray) {
            String temp = s.trim();
            if ("TLSv1.0".equalsIgnoreCase(temp) || "TLSv1.1".equalsIgnoreCase(temp)
                    || "TLSv1.2".equalsIgnoreCase(temp)) {
                mid.add(temp);
            }
        }
        String[] result = new String[mid.size()];
        for (int i = 0; i < mid.size(); i++) {
            result[i] = mid.get(i);
        }
        return result;
    }

    private static String[] getSupportedCiphers(String configItem) {
        // Unlike the protocol list, an absent, empty or all-comma setting returns null here rather
        // than a default list.
        String ciphersStr = EnvironmentVarManager.getInstance().getEnvironmentValueByName(configItem);
        if (null == ciphersStr || ciphersStr.isEmpty()) {
            return null;
        }
        String[] ciphersArray = ciphersStr.split(",");
        if (ciphersArray.length == 0) {
            return null;
        }
        String[] result = new String[ciphersArray.length];
        // Entries are trimmed but not checked against cipher names, so "A, B" becomes ["A", "B"]
        // and "A,,B" keeps an empty string in the middle.
        for (int i = 0; i < result.length; i++) {
            result[i] = ciphersArray[i].trim();
        }
        return result;
    }

    /**
     * Each call builds a new context rather than reusing one.
     */
    private static SSLContext getSSLContext() {
        return SslContextUtils.getInterruptContext();
    }

    private static SSLContext getSSLContext(File tempCertPem) {
        return SslContextUtils.getInterruptContext(tempCertPem);
    }

    private static SSLContext getSSLContext(List<File> tempCertPemList) {
        return SslContextUtils.getInterruptContext(tempCertPemList);
    }
}
