package com.huawei.us.certverification.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;

/**
 * 从单独的 PEM 私钥文件加载私钥: PKCS#8 (加密或不加密) 或传统 OpenSSL 格式 (加密或不加密)
 */
public class SeparateCertLoader {

    private SeparateCertLoader() {
    }

    /**
     * 解析 PEM 私钥
     *
     * @param keyBytes PEM 文件内容
     * @param pwd 私钥口令, 未加密的私钥可为空
     * @return 私钥
     * @throws IOException 内容无法解析, 口令错误或缺少口令
     */
    public static PrivateKey getPrivateKey(byte[] keyBytes, String pwd) throws IOException {
        // The Bouncy Castle provider does the conversion, so key algorithms it supports can be
        // loaded.
        JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider(new BouncyCastleProvider());
        try (PEMParser parser = new PEMParser(
            new InputStreamReader(new ByteArrayInputStream(keyBytes), StandardCharsets.UTF_8))) {
            // Only the first PEM object is used; anything after it is ignored.
            Object pemObject = parser.readObject();
            // Unencrypted PKCS#8 key; no password is needed.
            if (pemObject instanceof PrivateKeyInfo) {
                return converter.getPrivateKey((PrivateKeyInfo) pemObject);
            }
            // Unencrypted traditional OpenSSL key pair; only the private half is returned.
            if (pemObject instanceof PEMKeyPair) {
                return converter.getKeyPair((PEMKeyPair) pemObject).getPrivate();
            }
            // The unencrypted forms have already returned above. From here on a password is
            // required, and a null or empty one fails before any decryption is tried.
            if (StringUtils.isEmpty(pwd)) {
                throw new IOException("private key is encrypted but no password is given");
            }
            // Encrypted PKCS#8 key.
            if (pemObject instanceof PKCS8EncryptedPrivateKeyInfo) {
                InputDecryptorProvider decryptor = new JceOpenSSLPKCS8DecryptorProviderBuilder()
                    .setProvider(new BouncyCastleProvider()).build(pwd.toCharArray());
                return converter.getPrivateKey(
                    ((PKCS8EncryptedPrivateKeyInfo) pemObject).decryptPrivateKeyInfo(decryptor));
            }
            // Encrypted traditional OpenSSL key.
            if (pemObject instanceof PEMEncryptedKeyPair) {
                PEMDecryptorProvider decryptor = new JcePEMDecryptorProviderBuilder()
                    .setProvider(new BouncyCastleProvider()).build(pwd.toCharArray());
                return converter.getKeyPair(((PEMEncryptedKeyPair) pemObject).decryptKeyPair(decryptor))
                    .getPrivate();
            }
            // Any other PEM object, such as a certificate or a public key, is refused.
            throw new IOException("no private key found in pem content");
        } catch (OperatorCreationException | PKCSException e) {
            throw new IOException("decrypt private key failed", e);
        }
    }
}
