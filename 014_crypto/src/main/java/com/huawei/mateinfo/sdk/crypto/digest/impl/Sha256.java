/*
 * Computes SHA-256 digests through java.security.MessageDigest over a byte array, over plain bytes
 * with a salt appended, or over a file read in chunks. Input checks run first, and a missing
 * algorithm, a missing file or an I/O error is reported as DigestException.
 */
package com.huawei.mateinfo.sdk.crypto.digest.impl;

import com.huawei.mateinfo.sdk.crypto.digest.Digest;
import com.huawei.mateinfo.sdk.crypto.exception.DigestException;
import com.huawei.us.common.file.UsFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha256 implements Digest {

    private static final String SHA_TYPE_NAME = "SHA-256";

    @Override
    public byte[] digest(byte[] plain) throws DigestException {

        if (null == plain || plain.length == 0) {
            throw new DigestException("Plain is null!");
        }

        return doDigest(plain);
    }

    @Override
    public byte[] digest(byte[] plain, byte[] salt) throws DigestException {

        if (null == plain || plain.length == 0) {
            throw new DigestException("Plain is null!");
        }

        if (null == salt || salt.length == 0) {
            throw new DigestException("Salt is null!");
        }

        // Salts of 16 bytes or more pass; a 15-byte salt is rejected.
        if (salt.length < 16) {
            throw new DigestException("Salt must more than 16.");
        }

        // The salt goes after the plain text: a 5-byte plain and a 16-byte salt give a 21-byte
        // buffer with the salt at offsets 5 to 20.
        byte[] plainWithSalt = new byte[plain.length + salt.length];
        System.arraycopy(plain, 0, plainWithSalt, 0, plain.length);
        System.arraycopy(salt, 0, plainWithSalt, plain.length, salt.length);

        return doDigest(plainWithSalt);
    }


    private byte[] doDigest(byte[] plain) throws DigestException {
        try {
            // A fresh MessageDigest per call avoids sharing a stateful digest object between
            // calls.
            MessageDigest sha = MessageDigest.getInstance(SHA_TYPE_NAME);

            return sha.digest(plain);
        } catch (NoSuchAlgorithmException e) {
            throw new DigestException("No such algorithm  " + SHA_TYPE_NAME + "!");
        }
    }


    @Override
    public byte[] digest(File file) throws DigestException {
        try (InputStream is = UsFileUtils.getFileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance(SHA_TYPE_NAME);
            byte[] bc = new byte[2048];

            // The first read is checked on its own so that an empty file throws instead of
            // returning the digest of no bytes.
            int length = is.read(bc);
            if (0 == length || -1 == length) {
                throw new DigestException("File content is null!");
            }

            md.update(bc, 0, length);
            while ((length = is.read(bc)) != -1) {
                md.update(bc, 0, length);
            }
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new DigestException("No such algorithm " + SHA_TYPE_NAME + "!");
        } catch (FileNotFoundException e) {
            throw new DigestException("Input file not found!");
        } catch (IOException e) {
            throw new DigestException("File IO Exception!");
        }

    }

}
