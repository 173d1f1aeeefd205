package com.huawei.mateinfo.agent.model;

import com.huawei.mateinfo.ipa.ssl.cert.CertificateInfo;

import lombok.Getter;
import lombok.Setter;

/**
 * A certificate row of the certificate management view: which list it came from and the keystore
 * that holds it.
 */
@Getter
@Setter
public class CertificateInfoDTO extends CertificateInfo {
    /**
     * This class is not an entity, so these fields are never stored; they only add to what
     * CertificateInfo holds.
     */
    private String source;

    private String keystorePath;
}
