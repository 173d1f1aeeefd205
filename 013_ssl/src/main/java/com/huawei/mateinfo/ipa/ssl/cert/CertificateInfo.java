/*
 * Holds one certificate's details in plain mutable fields. The three-argument constructor sets an
 * alias, password and directory. CertificateHelper.getCertifateInfo uses the empty constructor and
 * then sets the subject and issuer attributes, serial, validity dates, fingerprint, public key
 * text and error code through setters. Both Date fields and the password array are copied on the
 * way in and on the way out, so callers cannot change stored values through a reference they hold.
 * Every other field is stored and returned as given.
 */
package com.huawei.mateinfo.ipa.ssl.cert;

import java.util.Date;

public class CertificateInfo {
    /**
     * the certificate's alias.
     */
    private String alias;

    /**
     * the certificate's passwd.
     */
    private char[] passwd;

    /**
     * the directory name.
     */
    private String dirName;

    /**
     * the certificate's rootAlias.
     */
    private String rootAlias;

    /**
     * the certificate's serial.
     */
    private String serial;

    /**
     * issued to CN information.
     */
    private String ownerCN;

    /**
     * issued to OU information.
     */
    private String ownerOU;

    /**
     * issued to O information.
     */
    private String ownerO;

    /**
     * issued to L information.
     */
    private String ownerL;

    /**
     * issued to C information.
     */
    private String ownerC;

    /**
     * issued to ST information.
     */
    private String ownerST;

    /**
     * issued by CN information.
     */
    private String issuerCN;

    /**
     * issued by OU information.
     */
    private String issuerOU;

    /**
     * issued by O information.
     */
    private String issuerO;

    /**
     * issued by L information.
     */
    private String issuerL;

    /**
     * issued by C information.
     */
    private String issuerC;

    /**
     * issued by ST information.
     */
    private String issuerST;

    /**
     * the certificate's issued by.
     */
    private String issuedBy;

    /**
     * the certificate's issued to.
     */
    private String issuedTo;

    /**
     * the certificate's issued to name.
     */
    private String issuedToName;

    /**
     * the certificate's validFrom.
     */
    private Date validFrom;

    /**
     * the certificate's validUntil.
     */
    private Date validUntil;

    /**
     * the certificate's validPeriod.
     */
    private String validPeriod;

    /**
     * the certificate's publicKey.
     */
    private String publicKey;

    /**
     * the certificate's fingerprints.
     */
    private String fingerprints;

    /**
     * the certificate's errorCode.
     */
    private String errorCode;

    /**
     * Leaves every field null until the setters are called.
     */
    public CertificateInfo() {

    }

    /**
     * The password array is cloned, so later edits to the caller's array do not reach the stored
     * copy, and a null password stays null.
     */
    public CertificateInfo(final String alias, final char[] passwd, final String dirName) {
        this.alias = alias;
        if (null != passwd) {
            this.passwd = passwd.clone();
        } else {
            this.passwd = null;
        }
        this.dirName = dirName;
    }

    /**
     * When filled from a file by CertificateHelper, this is the value found under "Subject:" plus
     * the subject string, or null if no entry matched.
     */
    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Holds the whole issuer DN string, such as "CN=Root CA, O=Org", while issuerCN and the other
     * issuer fields hold single attributes.
     */
    public String getIssuedBy() {
        return issuedBy;
    }

    /**
     * issuedBy setter.
     */
    public void setIssuedBy(final String issuedBy) {
        this.issuedBy = issuedBy;
    }

    /**
     * Holds the whole subject DN string. CertificateHelper builds the error-code lookup key from
     * it, so changing its format changes that lookup.
     */
    public String getIssuedTo() {
        return issuedTo;
    }

    /**
     * issuedTo setter.
     */
    public void setIssuedTo(final String issuedTo) {
        this.issuedTo = issuedTo;
    }

    /**
     * Set by CertificateHelper to the subject CN, else the OU, else the whole subject string.
     */
    public String getIssuedToName() {
        return issuedToName;
    }

    public void setIssuedToName(final String issuedToName) {
        this.issuedToName = issuedToName;
    }

    /**
     * Returns a fresh Date, or null when the field was never set, so changing the result leaves
     * this object unchanged.
     */
    public Date getValidFrom() {
        if (validFrom != null) {
            return new Date(validFrom.getTime());
        }
        return null;
    }

    /**
     * The argument must not be null, since clone is called on it, and the stored value is that
     * clone.
     */
    public void setValidFrom(final Date validFrom) {
        if (validFrom.clone() instanceof Date) {
            this.validFrom = (Date) validFrom.clone();
        }
    }

    /**
     * Follows the same copy-out rule as getValidFrom.
     */
    public Date getValidUntil() {
        if (validUntil != null) {
            return new Date(validUntil.getTime());
        }
        return null;
    }

    /**
     * Follows the same rule as setValidFrom: it stores a clone and needs a non-null argument.
     */
    public void setValidUntil(final Date validUntil) {
        if (validUntil.clone() instanceof Date) {
            this.validUntil = (Date) validUntil.clone();
        }

    }

    public String getAlias() {
        return alias;
    }

    /**
     * alias setter.
     */
    public void setAlias(final String alias) {
        this.alias = alias;
    }

    /**
     * Never returns null: an unset password gives an empty array, so callers cannot tell a null
     * password from an empty one.
     */
    public char[] getPasswd() {
        if (null != passwd) {
            return passwd.clone();
        } else {
            return new char[0];
        }
    }

    /**
     * passwd setter.
     */
    public void setPasswd(final char[] passwd) {
        // A non-null array is cloned, and null is kept as null, just as in the constructor.
        if (null != passwd) {
            this.passwd = passwd.clone();
        } else {
            this.passwd = null;
        }
    }

    public String getDirName() {
        return dirName;
    }

    /**
     * directory setter.
     */
    public void setDirName(final String dirName) {
        this.dirName = dirName;
    }

    public String getRootAlias() {
        return rootAlias;
    }

    public void setRootAlias(String rootAlias) {
        this.rootAlias = rootAlias;
    }

    /**
     * When set by CertificateHelper this is lowercase hex, for example "ff" for serial 255.
     */
    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getOwnerCN() {
        return ownerCN;
    }

    public void setOwnerCN(String ownerCN) {
        this.ownerCN = ownerCN;
    }

    public String getOwnerOU() {
        return ownerOU;
    }

    public void setOwnerOU(String ownerOU) {
        this.ownerOU = ownerOU;
    }

    public String getOwnerO() {
        return ownerO;
    }

    public void setOwnerO(String ownerO) {
        this.ownerO = ownerO;
    }

    public String getOwnerL() {
        return ownerL;
    }

    public void setOwnerL(String ownerL) {
        this.ownerL = ownerL;
    }

    public String getOwnerC() {
        return ownerC;
    }

    public void setOwnerC(String ownerC) {
        this.ownerC = ownerC;
    }

    public String getOwnerST() {
        return ownerST;
    }

    public void setOwnerST(String ownerST) {
        this.ownerST = ownerST;
    }

    public String getIssuerCN() {
        return issuerCN;
    }

    public void setIssuerCN(String issuerCN) {
        this.issuerCN = issuerCN;
    }

    public String getIssuerOU() {
        return issuerOU;
    }

    public void setIssuerOU(String issuerOU) {
        this.issuerOU = issuerOU;
    }

    public String getIssuerO() {
        return issuerO;
    }

    public void setIssuerO(String issuerO) {
        this.issuerO = issuerO;
    }

    public String getIssuerL() {
        return issuerL;
    }

    public void setIssuerL(String issuerL) {
        this.issuerL = issuerL;
    }

    public String getIssuerC() {
        return issuerC;
    }

    public void setIssuerC(String issuerC) {
        this.issuerC = issuerC;
    }

    public String getIssuerST() {
        return issuerST;
    }

    public void setIssuerST(String issuerST) {
        this.issuerST = issuerST;
    }

    /**
     * The "yyyy/MM/dd-yyyy/MM/dd" text is set once and is not rebuilt when the dates change later.
     */
    public String getValidPeriod() {
        return validPeriod;
    }

    public void setValidPeriod(String validPeriod) {
        this.validPeriod = validPeriod;
    }

    /**
     * Holds the key's toString text, not the encoded key bytes.
     */
    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * When set by CertificateHelper this is the SHA-256 of the DER encoding, as 64 lowercase hex
     * characters.
     */
    public String getFingerprints() {
        return fingerprints;
    }

    public void setFingerprints(String fingerprints) {
        this.fingerprints = fingerprints;
    }


}
