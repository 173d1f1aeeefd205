package com.huawei.mateinfo.ipa.common.legacy.digest;

/**
 * Description Digest interface
 */
public interface Digest {
    /**
     * Calculate the hash value of the input data.
     *
     * @param information information that needs to be hashed
     * @param seed the salt value
     * @return hashed information
     */
    String digest(String information, String seed);
}
