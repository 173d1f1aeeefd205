package com.huawei.us.kms.convertor.ciphertext;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.huawei.us.kms.api.model.ciphertext.DataEncKeyV1;
import com.huawei.us.kms.util.KmsCoreRandomUtil;

import org.junit.jupiter.api.Test;

/**
 * The salt of a v1 data key has the data key's length, e.g. 16 bytes for a 128-bit key.
 */
class DataEncryptionKeyV1ConverterTest {

    @Test
    void saltOf128BitDataKeySurvivesMarshalling() {
        // 128 bits give a 16-byte salt, the length of a 128-bit data key.
        byte[] salt = KmsCoreRandomUtil.generateBitsInByte(128);
        DataEncryptionKeyV1Converter converter = new DataEncryptionKeyV1Converter();
        byte[] raw = converter.marshal(DataEncKeyV1.builder().version((byte) 1).salt(salt).build());
        // The contents must match byte for byte, not only the length.
        assertArrayEquals(salt, converter.unmarshal(raw).getSalt());
    }
}
