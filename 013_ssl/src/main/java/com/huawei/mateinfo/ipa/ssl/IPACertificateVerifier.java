/*
 * Accepts a TLS peer only when the subject common name of its own certificate exactly equals the
 * orchestrator id fixed at construction; the requested host name is ignored. Mismatches and
 * unauthenticated peers are logged and rejected by returning false.
 */
package com.huawei.mateinfo.ipa.ssl;

import com.huawei.mateinfo.ipa.ssl.cert.CertificateHelper;

import java.security.cert.Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Certificate verifier between MateInfo and Orchestrator.
 * The peer certificate is verified by the orchestrator
 * certificate CN.
 *
 */
public class IPACertificateVerifier implements HostnameVerifier {
    private static final Logger LOGGER = LoggerFactory.getLogger(IPACertificateVerifier.class);

    private String orchestratorId;

    /**
     * Constructor with orchestrator id.
     * @param orchestratorId orchestrator id.
     */
    public IPACertificateVerifier(String orchestratorId) {
        // Rejecting null or empty here lets verify call equals on the id without a null check.
        if (orchestratorId == null || orchestratorId.isEmpty()) {
            throw new IllegalArgumentException("The orchestrator is required.");
        }
        this.orchestratorId = orchestratorId;
    }

    @Override
    public boolean verify(String hostName, SSLSession sslSession) {
        try {
            Certificate[] certs = sslSession.getPeerCertificates();
            // The peer's own certificate comes first in the session's chain, before any CA
            // certificates.
            Certificate cert = certs[0];
            String cn = CertificateHelper.getSubjectCN(cert);
            // Calling equals on the stored id makes a null CN a mismatch, not an exception.
            boolean isValid = orchestratorId.equals(cn);
            if (!isValid) {
                LOGGER.error("Orchestrator id does not matched, required:{} but received:{}" ,
                        orchestratorId,
                        cn);
            }
            return isValid;
        } catch (SSLPeerUnverifiedException e) {
            // Thrown when the peer was not authenticated.
            LOGGER.error("Failed to verify certificate.", e);
            return false;
        }
    }
}
