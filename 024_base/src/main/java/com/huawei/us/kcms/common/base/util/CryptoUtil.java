/*
 * Encrypts and decrypts strings through an SDK class that is looked up by name when this class
 * loads, not linked at compile time. The static block resolves three public methods once into
 * final fields, and each public method calls one of them statically and casts the result to
 * String. Reflection and cast failures, and any exception raised inside the SDK, all reach callers
 * as GeneralSecurityException with the original as cause.
 */
package com.huawei.us.kcms.common.base.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;

/**
 * 通过反射调用KMS SDK进行加解密
 */
public class CryptoUtil {

    private static final Method KMS_SDK_ENC_METHOD;

    private static final Method KMS_SDK_ENC_NS_METHOD;

    private static final Method KMS_SDK_DEC_METHOD;

    static {
        try {
            Class<?> kmsSdkClazz = Class.forName("com.huawei.us.kms.sdk.KmsSdkTool");
            KMS_SDK_ENC_METHOD = kmsSdkClazz.getMethod(
                "encryptByDataKey", String.class, String.class, String.class);
            KMS_SDK_ENC_NS_METHOD = kmsSdkClazz.getMethod(
                "encryptByDataKey", String.class, String.class, String.class, String.class);
            KMS_SDK_DEC_METHOD = kmsSdkClazz.getMethod("decrypt", String.class);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            throw new IllegalStateException(
                "load necessary kms sdk class for en-/decryption failed, please check if existed");
        }
    }

    private CryptoUtil() {}

    public static String encrypt(String plainText) throws GeneralSecurityException {
        try {
            // The null receiver makes this a static call; the first two SDK arguments are passed
            // as null and only the plain text is supplied.
            return (String) KMS_SDK_ENC_METHOD.invoke(null, null, null, plainText);
        } catch (IllegalAccessException | InvocationTargetException | ClassCastException e) {
            throw new GeneralSecurityException("error occurred in encryption", e);
        }
    }

    public static String encrypt(String namespace, String plainText) throws GeneralSecurityException {
        try {
            return (String) KMS_SDK_ENC_NS_METHOD.invoke(null, namespace, null, null, plainText);
        } catch (IllegalAccessException | InvocationTargetException | ClassCastException e) {
            throw new GeneralSecurityException("error occurred in encryption", e);
        }
    }

    public static String decrypt(String cipherText) throws GeneralSecurityException {
        try {
            return (String) KMS_SDK_DEC_METHOD.invoke(null, cipherText);
        } catch (IllegalAccessException | InvocationTargetException | ClassCastException e) {
            throw new GeneralSecurityException("error occurred in decryption", e);
        }
    }

}
