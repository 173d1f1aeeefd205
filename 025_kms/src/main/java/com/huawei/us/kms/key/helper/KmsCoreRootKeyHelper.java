/*
 * Derives the AES root key by joining three parts of key material and stretching the result with
 * PBKDF2 over SHA-256. The stored material is XORed with a Base64 part read from the classpath
 * resource core_component.part, then with the hard-coded part from KmsCoreRootKeyComponent. The
 * salt, iteration count and key length come from the same derivation config. A part that is
 * missing, empty, undecodable or of a different length is logged and raises KmsException "0010",
 * so no key is built from partial material.
 */
package com.huawei.us.kms.key.helper;

import com.huawei.us.common.io.UsIOUtils;
import com.huawei.us.kcms.common.base.constant.CommonConst;
import com.huawei.us.kms.api.exception.KmsException;
import com.huawei.us.kms.api.model.config.KeyDerivationAlgConfig;
import com.huawei.us.kms.util.EncoderUtil;
import com.huawei.us.kms.util.KmsCoreCommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmsCoreRootKeyHelper {

    private static final Logger log = LoggerFactory.getLogger(KmsCoreRootKeyHelper.class);

    private KmsCoreRootKeyHelper() {
    }

    public static SecretKey getDerivedRootKey(@NonNull KeyDerivationAlgConfig keyDerivationAlgConfig) {
        // The PBKDF2 generator takes the key length in bits, so the default config's 256 yields a
        // 32-byte key.
        byte[] rawRootKey = KmsCoreCommonUtil
                .deriveKeyFunc(getRebuiltKeyMaterial(keyDerivationAlgConfig.getKeyMaterial()),
                        keyDerivationAlgConfig.getKeySalt(), keyDerivationAlgConfig.getIterationCount(),
                        keyDerivationAlgConfig.getKeyLength(), new SHA256Digest());
        return new SecretKeySpec(rawRootKey, "AES");
    }

    // rebuild the key material with core component file
    private static byte[] getRebuiltKeyMaterial(byte[] keyMaterialDbPart) {
        if (ArrayUtils.isEmpty(keyMaterialDbPart)) {
            log.error("key material from db is empty, init kms failed");
            throw new KmsException("0010");
        }
        String rootKayMaterialPart = getRootKeyMaterialFromResource();
        if (StringUtils.isEmpty(rootKayMaterialPart)) {
            log.error("key material from file is empty, init kms failed");
            throw new KmsException("0010");
        }
        byte[] keyMaterialFilePart = EncoderUtil.decodeFromBase64(rootKayMaterialPart);
        if (ArrayUtils.isEmpty(keyMaterialFilePart)) {
            log.error("decode key material from file occurred error, init kms failed");
            throw new KmsException("0010");
        }
        // Checked here because xor returns an empty array when either input is shorter than the
        // length. For example, a 32-byte stored part with a 16-byte file part fails now instead of
        // giving empty material.
        if (keyMaterialDbPart.length != keyMaterialFilePart.length) {
            log.error("key material length from db does not match length from file, init kms failed");
            throw new KmsException("0010");
        }
        byte[] mixedPart = KmsCoreCommonUtil
                .xor(keyMaterialDbPart, keyMaterialFilePart, keyMaterialDbPart.length);
        return KmsCoreCommonUtil
                .xor(KmsCoreRootKeyComponent.getKeyMaterialHardCodedPart(), mixedPart, mixedPart.length);
    }

    private static String getRootKeyMaterialFromResource() {
        try (InputStream fileInputStream = KmsCoreRootKeyHelper.class.getClassLoader()
                .getResourceAsStream("core_component.part")) {
            // getResourceAsStream returns null for an absent resource rather than throwing, so
            // that case is checked here.
            if (Objects.isNull(fileInputStream)) {
                log.error("root key material file stream is null");
                throw new KmsException("0010");
            }
            // Trimming drops surrounding whitespace, such as a trailing newline in the file,
            // before Base64 decoding.
            return new String(UsIOUtils.toByteArray(fileInputStream), CommonConst.DEFAULT_CHARSET).trim();
        } catch (IOException e) {
            log.error("fatal error: cannot read root key material");
            throw new KmsException("0010");
        }
    }
}
