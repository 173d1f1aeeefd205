package com.huawei.mateinfo.sdk.security.crt;

import com.huawei.mateinfo.sdk.crypto.exception.CrtException;
import com.huawei.mateinfo.sdk.security.crt.impl.X509CertificateUtils;
import com.huawei.mateinfo.sdk.security.file.CubeFileUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.cert.CRL;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.X509TrustManager;

/**
 * Peer certificate checks used while a TLS connection is set up: the leaf certificate's CN or
 * subject alternative names against the peer host, its CN against a white list file, each
 * certificate against the certificate policy, the chain against CRLs and against trust managers.
 * Every failure is reported as a CertificateException.
 */
public enum CrtUtils {
    /**
     * INSTANCE
     */
    INSTANCE;

    /**
     * Subject alternative name types: DNS name and IP address.
     */
    private static final int SAN_DNS = 2;

    private static final int SAN_IP = 7;

    /**
     * Shared by every check of this enum and created once with INSTANCE.
     */
    private final Crt crt = new X509CertificateUtils();

    /**
     * Checks that the leaf certificate is issued to the peer host: its CN or one of its DNS/IP
     * subject alternative names equals the host (ignoring case).
     *
     * @param chain peer chain, leaf first
     * @param host peer host name or IP address
     * @throws CertificateException when the host is unknown or does not match
     */
    public void checkCNHost(X509Certificate[] chain, String host) throws CertificateException {
        // The chain is checked before the host, so a missing certificate is reported first.
        X509Certificate leaf = getLeaf(chain);
        if (null == host || host.isEmpty()) {
            throw new CertificateException("Peer host is unknown, can not check certificate CN");
        }
        // The names are copied into a new list because the SAN entries are added to it.
        List<String> names = new ArrayList<>(getCommonNames(leaf));
        Collection<List<?>> sans = leaf.getSubjectAlternativeNames();
        if (null != sans) {
            for (List<?> san : sans) {
                // Per the JDK contract, each entry is a two-item list: an Integer type, then the
                // value. DNS and IP values are strings.
                int type = (Integer) san.get(0);
                if (type == SAN_DNS || type == SAN_IP) {
                    names.add(String.valueOf(san.get(1)));
                }
            }
        }
        for (String name : names) {
            // Whole names are compared exactly, ignoring case. Any one matching CN or SAN is
            // enough.
            if (name.equalsIgnoreCase(host)) {
                return;
            }
        }
        throw new CertificateException("Certificate CN does not match the peer host");
    }

    /**
     * Checks that the leaf certificate's CN is listed in a white list file (one CN per line; blank
     * lines and lines starting with # are skipped).
     *
     * @param chain peer chain, leaf first
     * @param whiteListFile white list file path
     * @throws CertificateException when the file can not be read or the CN is not listed
     */
    public void checkCNWhite(X509Certificate[] chain, String whiteListFile) throws CertificateException {
        X509Certificate leaf = getLeaf(chain);
        Set<String> whiteList = new HashSet<>();
        // try-with-resources closes the reader, and with it the file stream, on every path.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                CubeFileUtils.INSTANCE.getFileInputStream(whiteListFile), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String cn = line.trim();
                if (!cn.isEmpty() && !cn.startsWith("#")) {
                    // Lower-casing with Locale.ROOT makes the match ignore case without depending
                    // on the default locale.
                    whiteList.add(cn.toLowerCase(Locale.ROOT));
                }
            }
        } catch (IOException e) {
            throw new CertificateException("Read CN white list failed", e);
        }
        // The certificate is accepted if any one of its CNs is listed.
        for (String cn : getCommonNames(leaf)) {
            if (whiteList.contains(cn.toLowerCase(Locale.ROOT))) {
                return;
            }
        }
        throw new CertificateException("Certificate CN is not in the white list");
    }

    /**
     * Checks one certificate against the certificate policy (signature algorithm, key size,
     * validity dates).
     *
     * @param cert certificate
     * @throws CertificateException when it breaks a rule
     */
    public void checkCert(X509Certificate cert) throws CertificateException {
        try {
            crt.checkCert(cert);
        } catch (CrtException e) {
            // The policy message is kept as the message, and the original exception is kept as the
            // cause.
            throw new CertificateException(e.getMessage(), e);
        }
    }

    /**
     * Checks that no certificate of the chain is revoked by any of the CRLs.
     *
     * @param chain certificates
     * @param crls revocation lists, may be null or empty
     * @throws CertificateException when a certificate is revoked
     */
    public void checkCRL(X509Certificate[] chain, CRL[] crls) throws CertificateException {
        // A null chain or null CRLs means nothing is checked and the call passes. Empty arrays
        // pass too.
        if (null == chain || null == crls) {
            return;
        }
        for (X509Certificate cert : chain) {
            for (CRL crl : crls) {
                // Null CRL entries are skipped, not treated as failures.
                if (null != crl && crl.isRevoked(cert)) {
                    throw new CertificateException("Certificate is revoked: " + cert.getSubjectX500Principal());
                }
            }
        }
    }

    /**
     * Checks a peer chain up to a root trusted by the given trust managers.
     *
     * @param chain peer chain
     * @param trustManagers trust managers giving the trusted roots
     * @param isClient whether the peer is a client
     * @throws CertificateException when the chain is not valid
     */
    public void checkCertChain(X509Certificate[] chain, X509TrustManager[] trustManagers, boolean isClient)
            throws CertificateException {
        // The X509TrustManager array is passed as TrustManager[], and isClient is boxed to
        // Boolean.
        crt.checkCertChain(chain, trustManagers, isClient);
    }

    private static X509Certificate getLeaf(X509Certificate[] chain) throws CertificateException {
        // A chain whose first entry is null is refused like an empty one.
        if (null == chain || chain.length == 0 || null == chain[0]) {
            throw new CertificateException("null certificate from peer");
        }
        return chain[0];
    }

    private static List<String> getCommonNames(X509Certificate cert) throws CertificateParsingException {
        List<String> result = new ArrayList<>();
        try {
            // The RFC 2253 subject text is parsed into RDNs. A subject with several CN entries
            // yields all of them.
            for (Rdn rdn : new LdapName(cert.getSubjectX500Principal().getName()).getRdns()) {
                if ("CN".equalsIgnoreCase(rdn.getType())) {
                    result.add(String.valueOf(rdn.getValue()));
                }
            }
        } catch (InvalidNameException e) {
            throw new CertificateParsingException("Certificate subject can not be parsed", e);
        }
        return result;
    }
}
