/*
 * Verifies a licence file's RSA signature against the public.pem key bundled on the classpath. The
 * file's last 256 bytes are taken as a SHA256withRSA signature and the rest as the signed content,
 * and both go to IntegrityUtils with the parsed key. A missing class loader, a missing key
 * resource, or any I/O or crypto exception throws IPARuntimeException, so false is returned only
 * when verifyFile itself reports a mismatch.
 */
package com.huawei.mateinfo.ipa.common.agent.utils;

import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.exception.IPARuntimeException;
import com.huawei.mateinfo.ipa.ssl.cert.IntegrityUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

/**
 * 授权校验类
 */
public class LicenseValidator {
    /**
     * 公钥名称
     */
    private static final String PUBLIC_KEY_PATH = "public.pem";

    /**
     * 公钥算法
     */
    private static final String PUBLIC_KEY_ALGORITHM = "RSA";

    /**
     * 签名校验算法
     */
    private static final String SIGNATURE_VERIFICATION_ALGORITHM = "SHA256withRSA";

    /**
     * license 验签
     *
     * @param licenseFile 知识库、配置下发的license文件
     * @return boolean 签名校验结果
     */
    public static boolean licenceValid(final File licenseFile) {
        // getClassLoader can return null for classes loaded by the bootstrap loader.
        ClassLoader classLoader = LicenseValidator.class.getClassLoader();
        if (classLoader == null) {
            throw new IPARuntimeException("Failed to get LicenseValidator ClassLoader");
        }
        // try-with-resources closes the key stream on every path, including the throws below.
        try (InputStream publicKeyStream = classLoader.getResourceAsStream(PUBLIC_KEY_PATH)) {
            // Without the public key no licence can be verified, so it is refused.
            if (publicKeyStream == null) {
                throw new IPARuntimeException("error.validate.fail");
            }
            // The whole file is loaded into memory before being split.
            byte[] licenseByte = CommonFileTool.fileConvertToByteArray(licenseFile);
            // 文件末尾256字节为签名,其余为授权内容
            byte[] license = new byte[licenseByte.length
                - 256];
            byte[] sign = new byte[256];
            System.arraycopy(licenseByte, licenseByte.length - 256, sign, 0,
                    256);
            System.arraycopy(licenseByte, 0, license, 0,
                licenseByte.length - 256);
            // The key is parsed only after the split, so a malformed key surfaces as
            // InvalidKeySpecException and is rethrown as a failure.
            PublicKey publicKey = IntegrityUtils.getPemPublicKey(publicKeyStream, PUBLIC_KEY_ALGORITHM);
            return IntegrityUtils.verifyFile(license, sign, publicKey, SIGNATURE_VERIFICATION_ALGORITHM);
        } catch (IOException | NoSuchAlgorithmException | SignatureException
                | InvalidKeyException | InvalidKeySpecException exception) {
            throw new IPARuntimeException("error.validate.fail", exception);
        }
    }
}
