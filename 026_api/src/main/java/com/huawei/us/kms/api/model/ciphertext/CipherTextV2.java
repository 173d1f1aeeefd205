/*
 * Holds a version-2 ciphertext with raw byte IV and content and an explicit algorithm index, built
 * through Lombok's builder. Unlike CipherText, the caller sets the version, and DEFAULT_VERSION is
 * available as a value to pass.
 */
package com.huawei.us.kms.api.model.ciphertext;

import java.util.Arrays;

import com.huawei.us.kms.api.common.KmsConst;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public final class CipherTextV2 implements ICipherText{

    public static final byte DEFAULT_VERSION = 2;

    public static final int CIPHER_HEADER_LENGTH = 68;

    /**
     * This is an initialized final field, so the builder cannot change it, and every instance
     * carries the same magic value as CipherText.
     */
    private final int magicValue = KmsConst.CIPHER_HEADER_MAGIC_VALUE;

    private final byte version;

    private final String keyId;

    private final int keyVersion;

    private final int cipherLength;

    private final int algIndex;

    private final byte[] cipherIv;

    private final byte[] cipherContent;

    // IV and content are left out of the string form
    @Override
    public String toString() {
        return "CipherTextV2(magicValue=" + getMagicValue() + ", version=" + getVersion() + ", keyId=" + getKeyId()
            + ", keyVersion=" + getKeyVersion() + ", cipherLength=" + getCipherLength() + ", algIndex="
            + getAlgIndex() + ")";
    }

    /**
     * Declaring the builder class lets Lombok fill in its fields and setters while keeping this
     * toString, which, unlike the class's own toString, prints the IV and content in full.
     */
    public static class CipherTextV2Builder {
        @Override
        public String toString() {
            return "CipherTextV2.CipherTextV2Builder(version=" + version + ", keyId=" + keyId + ", keyVersion="
                + keyVersion + ", cipherLength=" + cipherLength + ", algIndex=" + algIndex + ", cipherIv="
                + Arrays.toString(cipherIv) + ", cipherContent=" + Arrays.toString(cipherContent) + ")";
        }
    }

}
