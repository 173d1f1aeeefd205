package com.huawei.mateinfo.sdk.crypto.sign;

import com.huawei.mateinfo.sdk.crypto.exception.SignException;
import com.huawei.mateinfo.sdk.crypto.sign.impl.SHA256withRSA;

import java.io.File;
import java.io.InputStream;
import java.security.cert.Certificate;

/**
 * Manage all the function for sign
 *
 */
public enum SignUtils {

    INSTANCE;


    /**
     * Sign for file
     * @param file  the file to be signed
     * @return the signature result
     * @throws SignException the sign exception
     */
    public String sign(File file) throws SignException {

        // Each call builds a fresh signer, so no signing state carries over between calls.
        Sign sign = new SHA256withRSA();
        return sign.sign(file);
    }

    /**
     * Sign for inputStream
     * @param inputStream   the inputstream to be signed
     * @return the signature result
     * @throws SignException the sign exception
     */
    public String sign(InputStream inputStream) throws SignException {

        Sign sign = new SHA256withRSA();
        return sign.sign(inputStream);
    }

    /**
     * Sign for byte[]
     * @param data  the byte array to be signed
     * @return the signature result
     * @throws SignException the sign exception
     */
    public String sign(byte[] data) throws SignException {

        Sign sign = new SHA256withRSA();
        return sign.sign(data);
    }

    /**
     * Verify data with signString
     * @param data  byte array to be verified
     * @param signString    signature string provided
     * @return whether pass the verification
     */
    public boolean verify(byte[] data, String signString) {

        // Any SignException, including bad input or a malformed signature, is reported as false,
        // so a failure to verify cannot be told apart from a wrong signature.
        Sign sign = new SHA256withRSA();

        try {
            return sign.verify(data, signString);
        } catch (SignException e) {
            return false;
        }
    }


    /**
     * Verify file with signString
     * @param file  file data to be verified
     * @param signString    signature string provided
     * @return whether pass the verification
     */
    public boolean verify(File file, String signString) {

        Sign sign = new SHA256withRSA();

        try {
            return sign.verify(file, signString);
        } catch (SignException e) {
            return false;
        }
    }

    /**
     * Verify data with signString
     * @param inputStream  inputStream data to be verified
     * @param signString    signature string provided
     * @return whether pass the verification
     */
    public boolean verify(InputStream inputStream, String signString) {

        Sign sign = new SHA256withRSA();

        try {
            return sign.verify(inputStream, signString);
        } catch (SignException e) {
            return false;
        }
    }

    /**
     * Verify file with signString by providing the certificate for verification
     * @param file file data to be verified
     * @param signString signature string provided
     * @param cert - Certificate provided for verification of sign
     * @return whether pass the verification
     */
    public boolean verify(File file, String signString, Certificate cert) {

        // The caller's certificate is passed on for this check; how it is used is left to
        // SHA256withRSA.
        Sign sign = new SHA256withRSA();

        try {
            return sign.verify(file, signString, cert);
        } catch (SignException e) {
            return false;
        }
    }

    /**
     * Verify inputStream with signString by providing the certificate for verification
     * @param inputStream inputStream data to be verified
     * @param signString signature string provided
     * @param cert Certificate provided for verification of sign
     * @return whether pass the verification
     */
    public boolean verify(InputStream inputStream, String signString, Certificate cert) {

        Sign sign = new SHA256withRSA();

        try {
            return sign.verify(inputStream, signString, cert);
        } catch (SignException e) {
            return false;
        }
    }

    /**
     * Verify data with signString by providing the certificate for verification
     * @param data data to be verified
     * @param signString  signature string provided
     * @param cert Certificate provided for verification of sign
     * @return whether pass the verification
     */
    public boolean verify(byte[] data, String signString, Certificate cert) {

        // As in the other verify methods, errors collapse to false rather than being thrown to the
        // caller.
        Sign sign = new SHA256withRSA();

        try {
            return sign.verify(data, signString, cert);
        } catch (SignException e) {
            return false;
        }
    }
}
