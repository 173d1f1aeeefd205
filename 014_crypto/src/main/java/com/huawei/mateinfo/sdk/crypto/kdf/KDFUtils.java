/*
 * Derives keys with PBKDF2withHmacSha256 through a single enum instance and checks data against
 * stored derivations. The string kdf methods encode data and salt as UTF-8. The two-array kdf runs
 * the fixed iteration count and output length from KeyConstant, then packs 2, the salt and the
 * derived value with CipherUtils.mergeKdfCipher; the string form returns that packed array as hex.
 * validate reverses this: it decodes the hex, splits the array with CipherUtils.splitKdfCipher,
 * and re-derives from the given or embedded salt for comparison.
 */
package com.huawei.mateinfo.sdk.crypto.kdf;

import com.huawei.mateinfo.sdk.crypto.exception.KdfException;
import com.huawei.mateinfo.sdk.crypto.kdf.impl.PBKDF2withHmacSha256;
import com.huawei.mateinfo.sdk.crypto.pwd.PwdUtils;
import com.huawei.mateinfo.sdk.crypto.utils.CipherUtils;
import com.huawei.mateinfo.sdk.crypto.utils.EncoderUtils;
import com.huawei.mateinfo.sdk.crypto.utils.KeyConstant;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 密钥派生
 *
 */
public enum KDFUtils {
    /**
     * 单例对象声明
     */
    INSTANCE;

    /**
     * KDF派生，返回算法标识、盐和派生值合并后的16进制字符串
     */
    public String kdf(
            String data, String salt
    ) throws KdfException {
        // Empty strings are rejected as well as null, so an empty password or salt never reaches
        // derivation on this path.
        if (null == data || data.isEmpty()) {
            throw new KdfException("Data is null!");
        }
        if (null == salt || salt.isEmpty()) {
            throw new KdfException("salt is null!");
        }

        byte[] dataByteArray = data.getBytes(StandardCharsets.UTF_8);
        byte[] saltByteArray = salt.getBytes(StandardCharsets.UTF_8);

        byte[] result = kdf(dataByteArray, saltByteArray);

        return EncoderUtils.encodeHexString(result);
    }

    /**
     * 使用随机盐进行KDF派生，返回16进制字符串
     */
    public String kdf(
            String password
    ) throws KdfException {
        // The salt is kept only inside the packed result, so checking this output later needs
        // validate with a null salt.
        String salt = PwdUtils.INSTANCE.generateSalt();
        return this.kdf(password, salt);
    }

    /**
     * KDF派生（迭代10000次，输出长度256），返回算法标识、盐和派生值合并后的字节数组
     */
    public byte[] kdf(
            byte[] data, byte[] salt
    ) throws KdfException {
        // validate uses the same constants, so changing them makes values stored earlier fail to
        // validate.
        byte[] value = this.kdf(data, salt, KeyConstant.ITERATION_COUNT, KeyConstant.OUTPUT_KEY_LENGTH_256);
        if (null == value) {
            throw new KdfException("value is null!");
        }
        // The packed array carries the raw salt bytes, which is what lets validate recover the
        // salt when none is given.
        return CipherUtils.mergeKdfCipher(2, salt, value);
    }

    /**
     * 使用PBKDF2withHmacSha256按指定参数派生
     */
    public byte[] kdf(byte[] data, byte[] salt, int iterationCount, int outputLength) throws KdfException {
        // A new PBKDF2withHmacSha256 is built on each call, so calls share no state.
        KDF kdf = new PBKDF2withHmacSha256();
        return kdf.kdf(data, salt, iterationCount, outputLength);
    }

    /**
     * 校验函数，compareKdf为16进制字符串
     */
    public boolean validate(
            String data, String salt, String compareKdf
    ) {
        // Null or empty data or an empty expected value gives false rather than an exception,
        // unlike kdf.
        if (null == data || data.isEmpty()) {
            return false;
        }
        if (null == compareKdf || compareKdf.isEmpty()) {
            return false;
        }

        byte[] dataByteArray = data.getBytes(StandardCharsets.UTF_8);

        // A null salt stays null, telling the byte-array validate to use the salt stored in
        // compareKdf; an empty salt string becomes an empty array and is used as is.
        byte[] saltByteArray = null;
        if (null != salt) {
            saltByteArray = salt.getBytes(StandardCharsets.UTF_8);
        }

        // Expects the hex form that kdf(String, String) produces.
        byte[] compareKdfByteArray = EncoderUtils.decodeHex(compareKdf.toCharArray());

        return validate(dataByteArray, saltByteArray, compareKdfByteArray);
    }

    /**
     * 校验函数，compareKdf为包含算法标识、盐和派生值的完整字节数组
     */
    public boolean validate(byte[] data, byte[] salt, byte[] compareKdf) {
        List<byte[]> kdfs = CipherUtils.splitKdfCipher(compareKdf);

        // Any split other than exactly three parts, including null, fails; part 0 is not checked
        // here.
        if (null != kdfs && kdfs.size() == 3) {

            // 未指定盐时使用compareKdf中携带的盐
            if (null == salt) {
                salt = kdfs.get(1);
            }

            // Only part 2, the derived value, is compared. A salt given by the caller takes
            // precedence over the embedded one.
            return this.validate(data, salt, KeyConstant.ITERATION_COUNT, KeyConstant.OUTPUT_KEY_LENGTH_256, kdfs.get(2));
        }
        return false;
    }

    /**
     * 按指定参数校验，出现KDF异常时返回false
     */
    public boolean validate(
            byte[] data, byte[] salt, int iterationCount, int outputLength, byte[] compareKdf
    ) {
        KDF kdf = new PBKDF2withHmacSha256();
        try {
            return kdf.validate(data, salt, iterationCount, outputLength, compareKdf);
        } catch (KdfException e) {
            // A KdfException from derivation becomes false, so callers see it as a plain mismatch;
            // other runtime exceptions still propagate.
            return false;
        }
    }
}
