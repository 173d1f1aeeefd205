/*
 * Holds stored key material as a mutable bean. For the root key it keeps the derivation inputs: a
 * salt, an iteration count, an output length, a list of material strings and a hash. For the work
 * key it keeps its cipher and HMAC strings.
 */
package com.huawei.mateinfo.sdk.crypto.encrypt.key.bean;

import java.util.List;

/**
 * No setter validates its argument, and the int fields read as 0 until they are set, so callers
 * must check values before they use them for derivation.
 */
public class KeyMaterial {
    /* Root Key Spec. */
    /** Root key salt */
    private String rootKeySalt;

    /** Root key derivation the number of iterations */
    private int rootKeyIterationCount;
    /** Root key derivation output length */
    private int rootKeyOutputLength;

    /** Root key material */
    private List<String> rootKeyMaterial;
    /** root key hash value */
    private String rookKeyHash;

    /* Work key Spec. */
    /** work key cipher */ private String workKeyCipher;
    /** work key hmac */ private String workKeyHmac;

    public String getRootKeySalt() {
        return rootKeySalt;
    }

    public void setRootKeySalt(String rootKeySalt) {
        this.rootKeySalt = rootKeySalt;
    }

    public int getRootKeyIterationCount() {
        return rootKeyIterationCount;
    }

    public void setRootKeyIterationCount(int rootKeyIterationCount) {
        this.rootKeyIterationCount = rootKeyIterationCount;
    }

    public int getRootKeyOutputLength() {
        return rootKeyOutputLength;
    }

    public void setRootKeyOutputLength(int rootKeyOutputLength) {
        this.rootKeyOutputLength = rootKeyOutputLength;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this object.
     */
    public List<String> getRootKeyMaterial() {
        return rootKeyMaterial;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show up here.
     */
    public void setRootKeyMaterial(List<String> rootKeyMaterial) {
        this.rootKeyMaterial = rootKeyMaterial;
    }

    public String getRookKeyHash() {
        return rookKeyHash;
    }

    public void setRookKeyHash(String rookKeyHash) {
        this.rookKeyHash = rookKeyHash;
    }

    public String getWorkKeyCipher() {
        return workKeyCipher;
    }

    public void setWorkKeyCipher(String workKeyCipher) {
        this.workKeyCipher = workKeyCipher;
    }

    public String getWorkKeyHmac() {
        return workKeyHmac;
    }

    public void setWorkKeyHmac(String workKeyHmac) {
        this.workKeyHmac = workKeyHmac;
    }

}
