/*
 * Mutable holder for the outcome of ProcedureSignValidator: trustedMsg carries a status string
 * such as INCOMPLETE or VALID_TRUSTED, and fingerprints carries the certificate fingerprint text,
 * which stays null when a constructor without it is used and no setter is called.
 */
package com.huawei.mateinfo.agent.gui.service.procedure;

public class ProcedureVerifyResult {

    private String trustedMsg;

    private String fingerprints;

    public ProcedureVerifyResult(String trustedMsg, String fingerPrints) {
        this.trustedMsg = trustedMsg;
        this.fingerprints = fingerPrints;
    }

    public ProcedureVerifyResult() {
    }

    public ProcedureVerifyResult(String trustedMsg) {
        this.trustedMsg = trustedMsg;
    }

    public String getTrustedMsg() {
        return trustedMsg;
    }

    public void setTrustedMsg(String trustedMsg) {
        this.trustedMsg = trustedMsg;
    }

    public String getFingerprints() {
        return fingerprints;
    }

    public void setFingerprints(String fingerprints) {
        this.fingerprints = fingerprints;
    }
}
