package com.huawei.us.sign.utils.model;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Groups certificates by subject DN and CRLs by issuer DN. It also keeps the candidate certificate
 * chains built from them.
 */
public class CertAndCrlCollection {

    /**
     * A collection of certificate, the DN of subject is the key.
     */
    private HashMap<String, ArrayList<X509Certificate>> subjectDNToCert = new HashMap<>();

    /**
     * A collection of certificate revocation list, the DN of issuer is the key.
     */
    private HashMap<String, ArrayList<X509CRL>> issuerDNToCrl = new HashMap<>();

    /**
     * A probable certificate chain.
     */
    private ArrayList<ArrayList<X509Certificate>> probableCertChain = new ArrayList<>();

    /**
     * Starts with one empty chain so callers can append to the first chain without checking for an
     * empty list.
     */
    public CertAndCrlCollection() {
        probableCertChain.add(new ArrayList<>());
    }


    /**
     * Returns the live map. Changes made by callers are visible to every user of this collection.
     */
    public HashMap<String, ArrayList<X509Certificate>> getSubjectDNToCert() {
        return subjectDNToCert;
    }

    public HashMap<String, ArrayList<X509CRL>> getIssuerDNToCrl() {
        return issuerDNToCrl;
    }

    public ArrayList<ArrayList<X509Certificate>> getProbableCertChain() {
        return probableCertChain;
    }
}
