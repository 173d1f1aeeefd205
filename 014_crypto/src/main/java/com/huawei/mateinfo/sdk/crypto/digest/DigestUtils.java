/*
 * Wraps Sha256 for string and file input. Each overload hashes its input, passes the raw digest
 * with the constant 8 to CipherUtils.mergeDigestCipher, and returns the merged bytes as a hex
 * string. A new Sha256 is built per call, so no state is shared between calls.
 */
package com.huawei.mateinfo.sdk.crypto.digest;

import com.huawei.mateinfo.sdk.crypto.digest.impl.Sha256;
import com.huawei.mateinfo.sdk.crypto.exception.DigestException;
import com.huawei.mateinfo.sdk.crypto.utils.CipherUtils;
import com.huawei.mateinfo.sdk.crypto.utils.EncoderUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;

public enum  DigestUtils {

    INSTANCE;

    public String digest(String plain) throws DigestException {
        Digest digest = new Sha256();
        // Text is encoded as UTF-8, so the same string gives the same bytes on any platform; a
        // null plain fails here with NullPointerException, and an empty one is rejected by Sha256.
        byte[] digestBytes = digest.digest(plain.getBytes(StandardCharsets.UTF_8));
        byte[] mergedDigestCipherBytes = CipherUtils.mergeDigestCipher(8, digestBytes);
        return EncoderUtils.encodeHexString(mergedDigestCipherBytes);
    }

    public String digest(String plain, String salt) throws DigestException {
        Digest digest = new Sha256();
        byte[] digestBytes = digest.digest(plain.getBytes(StandardCharsets.UTF_8), salt.getBytes(StandardCharsets.UTF_8));
        byte[] mergedDigestCipherBytes = CipherUtils.mergeDigestCipher(8, digestBytes);
        return EncoderUtils.encodeHexString(mergedDigestCipherBytes);
    }

    public String digest(File file) throws DigestException {
        Digest digest = new Sha256();
        byte[] digestBytes = digest.digest(file);
        byte[] mergedDigestCipherBytes = CipherUtils.mergeDigestCipher(8, digestBytes);
        return EncoderUtils.encodeHexString(mergedDigestCipherBytes);
    }

}
