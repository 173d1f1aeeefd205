/*
 * Produces and checks SHA256withRSA signatures over files, streams and byte arrays, exchanging
 * each signature as MIME-wrapped Base64 text. Each signing call fetches the private key from
 * KeyStoreManager. Verify overloads without a certificate fetch the keystore's signing certificate
 * and delegate to the overload that takes one. File overloads open a stream, delegate to the
 * stream overloads and close the stream afterwards. Caught JCA and I/O exceptions are rethrown as
 * SignException with a fixed message and no cause attached.
 */
package com.huawei.mateinfo.sdk.crypto.sign.impl;

import com.huawei.mateinfo.sdk.crypto.exception.SignException;
import com.huawei.mateinfo.sdk.crypto.sign.Sign;
import com.huawei.mateinfo.sdk.crypto.sign.key.KeyStoreManager;
import com.huawei.us.common.file.UsFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.util.Base64;

/**
 * <p>
 * 签名
 * </p>
 */

public class SHA256withRSA implements Sign {

    /**
     * Chunk size for streaming reads; for example, a 10000-byte stream feeds the Signature in
     * updates of 4096, 4096 and 1808 bytes.
     */
    private static final int BUFFER_SIZE = 4096;
    /**
     * JCA algorithm name used for every getInstance call here, so signing and verifying always
     * agree on hash and padding.
     */
    private static final String SIGN_ALGRITHM = "SHA256withRSA";
    /**
     * Characters per Base64 line; the MIME encoder rounds this down to a multiple of 4, which 64
     * already is.
     */
    private static final int LINE_LENGTH = 64;

    /**
     * Opens the file through UsFileUtils and signs its contents via sign(InputStream);
     * try-with-resources closes the stream even when signing throws.
     */
    @Override
    public String sign(File file) throws SignException {
        if (null == file) {
            throw new SignException("File is null!");
        }

        try (InputStream is = UsFileUtils.getFileInputStream(file)) {
            return sign(is);
        } catch (FileNotFoundException e) {
            throw new SignException("File not found!");
        } catch (IOException e) {
            throw new SignException("Read file Failure!");
        }
    }

    /**
     * Signs the whole stream and returns MIME Base64 text, or null when the first read yields no
     * bytes, so an empty stream gives null rather than a signature of empty input. The caller
     * keeps ownership: the stream is read to its end but not closed here.
     */
    @Override
    public String sign(InputStream inputStream) throws SignException {
        if (null == inputStream) {
            throw new SignException("inputStream is null!");
        }

        Signature signature;
        try {
            // A new private key lookup and Signature instance are made on each call, so no signing
            // state is shared between calls.
            PrivateKey pk = KeyStoreManager.getSignPrivateKey();
            //初始化签名算法
            signature = Signature.getInstance(SIGN_ALGRITHM);
            //初始化签名私钥
            signature.initSign(pk);
        } catch (NoSuchAlgorithmException e) {
            throw new SignException("Algorithem not exist!");
        } catch (InvalidKeyException e) {
            throw new SignException("Private key invalid!");
        }

        try {
            //更新数据并签名
            byte[] bytes = new byte[BUFFER_SIZE];
            int length = inputStream.read(bytes);
            // An empty stream returns here, before signature.sign() is reached.
            if (0 == length || -1 == length) {
                return null;
            }
            // Only the first length bytes of the buffer hold data from this read, so the length
            // bound keeps leftover bytes out of the signature.
            signature.update(bytes, 0, length);

            // Reading continues until end of stream; a short read is valid and is fed with its own
            // length.
            while ((length = inputStream.read(bytes)) != -1) {
                signature.update(bytes, 0, length);
            }

            byte[] signByte = signature.sign();

            return encodeToString(signByte);
        } catch (SignatureException e) {
            throw new SignException("Signature exception!");
        } catch (FileNotFoundException e) {
            throw new SignException("File not found!");
        } catch (IOException e) {
            throw new SignException("Read file Failure!");
        }
    }

    /**
     * Verifies against the keystore's signing certificate, which is looked up again, keystore load
     * included, on every call.
     */
    @Override
    public boolean verify(File file, String sign) throws SignException {
        Certificate cert = KeyStoreManager.getSignCertificate();
        return verify(file, sign, cert);
    }

    @Override
    public boolean verify(InputStream inputStream, String signString) throws SignException {
        Certificate cert = KeyStoreManager.getSignCertificate();
        return verify(inputStream, signString, cert);
    }

    /**
     * Signs an in-memory array; null or empty data returns null before the keystore is touched,
     * matching the empty-stream case of sign(InputStream).
     */
    @Override
    public String sign(byte[] data) throws SignException {
        if (data == null || data.length == 0) {
            return null;
        }

        PrivateKey pk;
        Signature signature;
        try {
            pk = KeyStoreManager.getSignPrivateKey();
            //初始化签名算法
            signature = Signature.getInstance(SIGN_ALGRITHM);
            //初始化签名私钥
            signature.initSign(pk);
        } catch (NoSuchAlgorithmException e) {
            throw new SignException("Algorithem not exist!");
        } catch (InvalidKeyException e) {
            throw new SignException("Private key invalid!");
        }

        try {
            //更新数据并签名
            signature.update(data);

            byte[] signByte = signature.sign();
            return encodeToString(signByte);
        } catch (SignatureException e) {
            throw new SignException("Signature invalid!");
        }
    }

    @Override
    public boolean verify(byte[] data, String signString) throws SignException {
        Certificate cert = KeyStoreManager.getSignCertificate();
        return verify(data, signString, cert);
    }

    /**
     * Checks a Base64 signature over the bytes with the certificate's public key; a well-formed
     * but non-matching signature returns false, while a null or empty signString throws.
     */
    @Override
    public boolean verify(byte[] data, String signString, Certificate cert) throws SignException {
        if (null == signString || signString.isEmpty()) {
            throw new SignException("Sign is null!");
        }

        try {
            Signature signature = Signature.getInstance(SIGN_ALGRITHM);
            // 初始化签名公钥
            signature.initVerify(cert);
            //更新数据并验签
            signature.update(data);
            // A malformed Base64 string makes decodeToByte throw IllegalArgumentException, which
            // none of the catch clauses here handle, so it reaches the caller unwrapped.
            return signature.verify(decodeToByte(signString));
        } catch (NoSuchAlgorithmException e) {
            throw new SignException("Algorithem not exist!");
        } catch (InvalidKeyException e) {
            throw new SignException("Private key invalid!");
        } catch (SignatureException e) {
            throw new SignException("Signature invalid!");
        }
    }

    /**
     * Both inputs are checked before the file is opened, so a blank signature fails without any
     * file access.
     */
    @Override
    public boolean verify(File file, String signString, Certificate cert) throws SignException {
        if (null == file) {
            throw new SignException("File is null!");
        }

        if (null == signString || signString.isEmpty()) {
            throw new SignException("signString is null!");
        }

        try (InputStream is = UsFileUtils.getFileInputStream(file)) {
            return verify(is, signString, cert);
        } catch (FileNotFoundException e) {
            throw new SignException("File not found!");
        } catch (IOException e) {
            throw new SignException("Read file failure!");
        }

    }

    @Override
    public boolean verify(InputStream inputStream, String signString, Certificate cert) throws SignException {
        if (null == inputStream) {
            throw new SignException("InputStream is null!");
        }

        if (null == signString || signString.isEmpty()) {
            throw new SignException("signString is null!");
        }

        try {
            // The signature is decoded before anything is read, so malformed Base64 fails without
            // consuming the caller's stream.
            byte[] signByteArray = decodeToByte(signString);

            Signature signature = Signature.getInstance(SIGN_ALGRITHM);
            // 初始化签名公钥
            signature.initVerify(cert);

            //更新数据并验签
            byte[] bytes = new byte[BUFFER_SIZE];
            int length;
            // Unlike sign(InputStream), an empty stream is not special-cased; it is verified as
            // empty input.
            while ((length = inputStream.read(bytes)) != -1) {
                signature.update(bytes, 0, length);
            }

            return signature.verify(signByteArray);
        } catch (NoSuchAlgorithmException e) {
            throw new SignException("Algorithem not exist!");
        } catch (InvalidKeyException e) {
            throw new SignException("Private key invalid!");
        } catch (SignatureException e) {
            throw new SignException("Signature invalid!");
        } catch (FileNotFoundException e) {
            throw new SignException("File not found!");
        } catch (IOException e) {
            throw new SignException("Read file failure!");
        }
    }

    /**
     * Wraps the Base64 text every 64 characters with the platform line separator, so the output
     * differs between hosts; for example, a 256-byte signature becomes 344 characters: five
     * 64-char lines plus one of 24, with no trailing separator.
     */
    private String encodeToString(byte[] input) {
        char[] ob = Base64.getMimeEncoder(LINE_LENGTH, System.getProperty("line.separator").getBytes(StandardCharsets.UTF_8)).encodeToString(input).toCharArray();
        return new String(ob);
    }

    /**
     * The MIME decoder skips line separators and other non-alphabet characters, so it accepts
     * encodeToString output from any platform as well as unwrapped Base64.
     */
    private byte[] decodeToByte(String input) {
        return Base64.getMimeDecoder().decode(input);
    }
}
