package com.huawei.us.kms.util;

import com.huawei.us.kms.api.exception.KmsException;
import com.huawei.us.kms.api.model.ciphertext.CipherText;
import com.huawei.us.kms.api.model.config.CryptoAlgConfig;
import com.huawei.us.kms.cipher.KmsCoreCipherText;
import com.huawei.wsf.core.HWDeserialize;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmsCoreCommonUtil {
    private static final Logger log = LoggerFactory.getLogger(KmsCoreCommonUtil.class);

    /**
     * Only these types may be deserialized; anything else is rejected by the deserializer.
     */
    private static final List<String> SERIAL_OBJECT_WHITE_LIST = Arrays
            .asList(KmsCoreCipherText.class.getName(), CipherText.class.getName(), byte[].class.getName(),
                    Integer.class.getName());

    private KmsCoreCommonUtil() {
    }

    /**
     * check if the length of bytes array is equal to bit length
     *
     * @param bytes  bytes array
     * @param bitLen bit length
     * @return if equals true, else false
     */
    public static boolean isBytesLenEqualToBitsLen(byte[] bytes, int bitLen) {
        return bytes != null && byteLenToBitLen(bytes.length) == bitLen;
    }

    /**
     * convert byte length to bit length
     *
     * @param byteLen byte length
     * @return bit length
     */
    public static int byteLenToBitLen(int byteLen) {
        // Multiplying by 8 through a shift: 32 bytes gives 256 bits. This overflows above
        // 268435455 bytes.
        return byteLen << 3;
    }

    /**
     * do xor between the preceding length bytes of x1 and x2
     *
     * @param x1     first array
     * @param x2     second array
     * @param length the length in byte of xor operation, from 0 to length
     * @return xor result
     */
    public static byte[] xor(byte[] x1, byte[] x2, int length) {
        // A null or too-short input returns an empty array rather than throwing. A length of 0
        // also yields an empty array.
        if (x1 == null || x2 == null) {
            return new byte[0];
        } else if (x1.length < length || x2.length < length) {
            return new byte[0];
        }
        byte[] out = new byte[length];
        for (int i = length - 1; i >= 0; i--) {
            out[i] = (byte) (x1[i] ^ x2[i]);
        }
        return out;
    }

    /**
     * Builds the "alg/mode/padding" string in the form the whitelist map stores it.
     */
    public static String getAlgChainString(CryptoAlgConfig cryptoAlgConfig) {
        return cryptoAlgConfig.getAlgorithmName() + "/" + cryptoAlgConfig.getMode() + "/" + cryptoAlgConfig
                .getPadding();
    }

    /**
     * desrialize byte array to java object, only whitelisted types are allowed
     *
     * @param tClass   the class of deserialized object
     * @param rawBytes raw bytes
     * @param <T>      type param to make sure leaving out the suspicious warning
     * @return deserialized object
     */
    public static <T> T readSecureObject(Class<T> tClass, byte[] rawBytes) {
        try (ByteArrayInputStream bais = new ByteArrayInputStream(rawBytes)) {
            Object object = HWDeserialize
                    .secureDeserialzie(new BufferedInputStream(bais), SERIAL_OBJECT_WHITE_LIST);
            // Even a whitelisted object must match the requested class, otherwise it fails with
            // 0012.
            if (tClass.isInstance(object)) {
                return tClass.cast(object);
            }
            log.error("deserialize bytes to java object failed");
            throw new KmsException("0012");
        } catch (IOException e) {
            log.error("deserialize error", e);
            throw new KmsException("0012");
        }
    }

    /**
     * derive key with pbkdf2, password, salt and salt length must be byte length
     *
     * @param password       password
     * @param salt           salt
     * @param iterationCount iteration count
     * @param keyLen         key length
     * @param digest         digest
     * @return derived key
     */
    public static byte[] deriveKeyFunc(byte[] password, byte[] salt, int iterationCount, int keyLen, Digest digest) {
        PBEParametersGenerator generator = new PKCS5S2ParametersGenerator(digest);
        generator.init(password, salt, iterationCount);
        // keyLen is in bits: 256 yields a 32-byte key.
        CipherParameters cipherParameters = generator.generateDerivedParameters(keyLen);
        return ((KeyParameter) cipherParameters).getKey();
    }

    /**
     * derive the mix working key bytes using other working key bytes, the iteration count is 1
     *
     * @param keyBytes other working key bytes
     * @param salt     salt use to generate new working key
     * @return new working key bytes
     */
    public static byte[] deriveKeyByWorkingKey(byte[] keyBytes, byte[] salt) {
        // The output bit length follows the salt: a 32-byte salt gives a 256-bit key. Running a
        // single iteration adds no stretching.
        return deriveKeyFunc(keyBytes, salt, 1, byteLenToBitLen(salt.length), new SHA256Digest());
    }

    /**
     * check if the header of bytes is equal to the defined value
     *
     * @param bytes    bytes
     * @param magicVal defined value
     * @param version  version of complete bytes
     * @return if equal is true, else is false
     */
    public static boolean isHeaderMatched(byte[] bytes, Object magicVal, byte version) {
        // A Short magic is compared big-endian on two bytes with no version check. An Integer
        // magic also needs a fifth byte equal to the version. Any other type never matches.
        if (magicVal instanceof Short) {
            if (bytes.length < 2) {
                return false;
            }
            // Example: bytes 0x12,0x34 give 0x1234.
            short magicValInBytes = (short) (((bytes[0] & 0XFF) << 8) | (bytes[1] & 0XFF));
            return magicValInBytes == (Short) magicVal;
        } else if (magicVal instanceof Integer) {
            if (bytes.length < 4) {
                return false;
            }
            byte[] intByteArray = Arrays.copyOf(bytes, 4);
            if (ByteBuffer.wrap(intByteArray).getInt() != (Integer) magicVal) {
                return false;
            }
            return bytes.length > 4 && bytes[4] == version;
        } else {
            return false;
        }
    }

    /**
     * check if the working key is default working key
     *
     * @param keyAlias working key alias
     * @return if true, it's default working key, else it's not
     */
    public static boolean isDefaultWorkingKey(String keyAlias) {
        return "kms_default".equals(keyAlias);
    }

    /**
     * Zeroes the buffer in place; a null or empty buffer is ignored.
     */
    public static void cleanData(byte[] data) {
        if (ArrayUtils.isEmpty(data)) {
            return;
        }
        Arrays.fill(data, (byte) 0);
    }
}
