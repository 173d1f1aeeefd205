package com.huawei.mateinfo.sdk.crypto.sign;

import com.huawei.mateinfo.sdk.crypto.exception.SignException;

import java.io.File;
import java.io.InputStream;
import java.security.cert.Certificate;

/**
 * Provide the interface of Signature calculated.
 */
public interface Sign {

    /**
     * Sign file
     * @param file  the file to be signed
     * @return the signature result
     * @throws SignException the sign exception
     */
    public String sign(File file) throws SignException;


    /**
     * Sign inputstream
     * @param inputStream inputstream of data
     * @return the signature result
     * @throws SignException the sign exception
     */
    public String sign(InputStream inputStream) throws SignException;

    /**
     * Sign byte array data
     * @param data bytearray data
     * @return the signature result
     * @throws SignException the sign exception
     */
    public String sign(byte[] data) throws SignException;

    /**
     * Verify data with signature
     * @param data the data to be verified
     * @param signString the signature to be compared
     * @return whether pass the verification
     * @throws SignException the sign exception
     */
    public boolean verify(byte[] data, String signString) throws SignException;

    /**
     * Verify file with signature
     * @param file the file to be verified
     * @param signString the signature to be compared
     * @return whether pass the verification
     * @throws SignException the sign exception
     */
    public boolean verify(File file, String signString) throws SignException;

    /**
     * Verify inputstream of data with signature
     * @param inputStream the inputstream of data to be verified
     * @param signString the signature to be compared
     * @return whether pass the verification
     * @throws SignException the sign exception
     */
    public boolean verify(InputStream inputStream, String signString) throws SignException;


    /**
     * Verify file with signature by providing the certificate for verification
     * @param file the data to be verified
     * @param signString the signature to be compared
     * @param cert - Certificate provided for verification of sign
     * @return - whether pass the verification
     * @throws SignException the sign exception
     */
    public boolean verify(File file, String signString, Certificate cert)  throws SignException;

    /**
     * Verify inputstream with signature by providing the certificate for verification
     * @param inputStream  the data to be verified
     * @param signString  the signature to be compared
     * @param cert  - Certificate provided for verification of sign
     * @return - whether pass the verification
     * @throws SignException the sign exception
     */
    public boolean verify(InputStream inputStream, String signString, Certificate cert) throws SignException;

    /**
     * Verify byte array of data with signature by providing the certificate for verification
     * @param data the data to be verified
     * @param signString the signature to be compared
     * @param cert - Certificate provided for verification of sign
     * @return whether pass the verification
     * @throws SignException the sign exception
     */
    public boolean verify(byte[] data, String signString, Certificate cert) throws SignException;

}
