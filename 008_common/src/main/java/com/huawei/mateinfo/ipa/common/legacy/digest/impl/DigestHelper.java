/*
 * Abstract base that re-declares the Digest hash method, leaving each subclass to implement it.
 */
package com.huawei.mateinfo.ipa.common.legacy.digest.impl;

import com.huawei.mateinfo.ipa.common.legacy.digest.Digest;

/**
 * Description Digest helper
 */
public abstract class DigestHelper implements Digest {
    @Override
    public abstract String digest(String information, String seed);
}
