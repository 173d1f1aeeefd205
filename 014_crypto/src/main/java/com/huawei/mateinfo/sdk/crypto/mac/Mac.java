package com.huawei.mateinfo.sdk.crypto.mac;

import com.huawei.mateinfo.sdk.crypto.exception.MacException;

/**
 *  Definition of supported MAC API.
 */
public interface Mac {

    /**
     * Calculate the MAC of input data.
     * @param data  The data to be calculated
     * @param key   The key to calculate the mac
     * @return  the result of mac
     * @throws MacException  MAC exception.
     */
    public byte[] mac(byte[] data, byte[] key) throws MacException;



    /**
     * Verify the given data with mac
     * @param data  The data to be verified
     * @param key The key of verify
     * @param compareMac the result to compare
     * @return  The status whether the verify is valid
     * @throws MacException MAC exception is running the verify
     */
    public boolean validate(byte[] data, byte[] key, byte[] compareMac) throws MacException;

}
