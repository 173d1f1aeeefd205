/*
 * Holds a version-1 ciphertext record whose IV and content are stored as Base64 text and whose
 * checksum is stored as hex. Each getter decodes them to bytes on every call. It implements
 * ICipherText with a fixed algorithm index of 0.
 */
package com.huawei.us.kms.api.model.ciphertext;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Base64;

import javax.xml.bind.DatatypeConverter;

import com.huawei.us.kms.api.common.KmsConst;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public final class CipherText implements Serializable, ICipherText{

    private static final long serialVersionUID = -5809782578272943999L;

    /**
     * Lombok's builder skips final fields that have initializers, so every instance carries this
     * magic value and version 1.
     */
    private final int magicValue = KmsConst.CIPHER_HEADER_MAGIC_VALUE;

    private final byte version = 1;

    private final String keyId;

    private final Integer keyVersion;

    private final Integer cipherLength;

    private final String cipherIv;

    private final String cipherContent;

    private final String cipherChecksum;

    /**
     * Unboxes keyVersion, so an instance built without it throws NullPointerException here and in
     * toString; getCipherLength behaves the same way.
     */
    @Override
    public int getKeyVersion() {
        return keyVersion;
    }

    @Override
    public int getCipherLength() {
        return cipherLength;
    }

    @Override
    public int getAlgIndex() {
        return 0;
    }

    /**
     * Decodes anew on each call; text that is not valid Base64 throws IllegalArgumentException.
     */
    @Override
    public byte[] getCipherIv(){
        return Base64.getDecoder().decode(cipherIv);
    }

    @Override
    public byte[] getCipherContent(){
        return Base64.getDecoder().decode(cipherContent);
    }

    public byte[] getCipherChecksum(){
        return DatatypeConverter.parseHexBinary(cipherChecksum);
    }

    // IV and content are left out of the string form
    @Override
    public String toString() {
        return "CipherText(magicValue=" + getMagicValue() + ", version=" + getVersion() + ", keyId=" + getKeyId()
            + ", keyVersion=" + getKeyVersion() + ", cipherLength=" + getCipherLength() + ", cipherChecksum="
            + Arrays.toString(getCipherChecksum()) + ")";
    }

}
