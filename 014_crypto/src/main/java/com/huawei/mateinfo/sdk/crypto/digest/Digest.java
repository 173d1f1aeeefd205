/*
 * Contract for hashing raw bytes, bytes with a salt, or a file's contents, returning the digest as
 * bytes.
 */
package com.huawei.mateinfo.sdk.crypto.digest;

import com.huawei.mateinfo.sdk.crypto.exception.DigestException;

import java.io.File;

public interface Digest {
    byte[] digest(byte[] plain) throws DigestException;

    byte[] digest(byte[] plain, byte[] salt) throws DigestException;

    byte[] digest(File file) throws DigestException;
}
