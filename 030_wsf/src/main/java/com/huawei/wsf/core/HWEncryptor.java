package com.huawei.wsf.core;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.crypto.CipherText;
import org.owasp.esapi.crypto.CipherTextSerializer;
import org.owasp.esapi.crypto.PlainText;
import org.owasp.esapi.errors.EncryptionException;
import org.owasp.esapi.errors.IntegrityException;

/**
 * 加密工具工具类
 * 
 */
public final class HWEncryptor
{
    private HWEncryptor()
    {
    }
    
    /**
     * 摘要算法 调用ESAPI提供的方法
     * 
     * @param plaintext 要计算摘要的明文
     * @param salt 盐值
     * @return 摘要
     * @throws EncryptionException 摘要计算失败
     */
    public static String hash(String plaintext, String salt)
        throws EncryptionException
    {
        return ESAPI.encryptor().hash(plaintext, salt);
    }

    /**
     * 摘要算法 调用ESAPI提供的方法
     * 
     * @param plaintext 要计算摘要的明文
     * @param salt 盐值
     * @param iterations 迭代次数
     * @return 摘要
     * @throws EncryptionException
     */
    public static String hash(String plaintext, String salt, int iterations)
        throws EncryptionException
    {
        return ESAPI.encryptor().hash(plaintext, salt, iterations);
    }
    
    /**
     * 摘要算法 使用指定算法
     * 
     * @param plaintext 要计算摘要的明文
     * @param salt 盐值
     * @param algorithm 算法类型
     * @param iterations 迭代次数
     * @return 摘要
     * @throws EncryptionException
     */
    public static String hash(String plaintext, String salt, String algorithm, int iterations)
        throws EncryptionException
    {
        // The scheme of the ESAPI hash (master salt, salt, plain text, then rehashing) with the
        // given algorithm in place of the configured one.
        try
        {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(ESAPI.securityConfiguration().getMasterSalt());
            digest.update(salt.getBytes(charset()));
            byte[] bytes = digest.digest(plaintext.getBytes(charset()));
            for (int i = 0; i < iterations; i++)
            {
                bytes = digest.digest(bytes);
            }
            return HWEncoder.encodeForBase64(bytes, false);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new EncryptionException("Internal error", "Can't find hash algorithm " + algorithm, e);
        }
    }
    
    /**
     * 使用PBKDF2WithHmacSHA256计算口令摘要，迭代10000次
     * 
     * @param password 口令明文
     * @param salt 盐值
     * @return Base64编码的摘要
     */
    public static String getHashedPassword(String password, byte[] salt)       
    {
        // Fixed defaults: 10000 iterations, and 256 in the call below is the key length in bits,
        // which gives a 32-byte digest and 44 Base64 characters.
        return getHashedPassword(password, salt, 10000);
    }
    
    /**
     * 使用PBKDF2WithHmacSHA256计算口令摘要
     * 
     * @param password 口令明文
     * @param salt 盐值
     * @param iterCount 迭代次数
     * @return Base64编码的摘要，失败时返回null
     */
    public static String getHashedPassword(String password, byte[] salt, int iterCount)       
    {
        try
        {
            // A null password throws NullPointerException here, because it is not caught below.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterCount, 256);
        
            SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        
            byte[] hashed = skf.generateSecret(spec).getEncoded();
            return Base64.encodeBase64String(hashed);
        }
        catch (NoSuchAlgorithmException | InvalidKeySpecException e)
        {
            // Returns null when the algorithm is unavailable, so callers must check for null
            // before they store or compare the result.
            return null;
        }
        
    }
    
    /**
     * 获取8字节的盐值
     * 
     * @return 盐值
     * @throws NoSuchAlgorithmException
     */
    public static byte[] getSalt()
        throws NoSuchAlgorithmException
    {
        // An 8-byte salt comes from the ESAPI randomizer.
        return getSalt(8);
    }
    
    /**
     * 获取指定长度的盐值
     * 
     * @param size 盐值的长度
     * @return 盐值
     * @throws NoSuchAlgorithmException
     */
    public static byte[] getSalt(int size)
        throws NoSuchAlgorithmException
    {
        return HWRandomizer.getRandomBytes(size);
    }
    
    /**
     * 将base64的String转换为加密的cipherText
     * 
     * @param serialized 要转换的Base64的String
     * @return cipherText
     * @throws EncryptionException
     * @throws IOException
     */
    public static CipherText getCipherTextfromSerializedString(String serialized)
        throws EncryptionException, IOException
    {
        byte[] data = HWDecoder.decodeFromBase64(serialized);
        // Returns null instead of throwing when Base64 decoding gives no data.
        if (data == null)
        {
            return null;
        }
        CipherTextSerializer cs = new CipherTextSerializer(data);
        return cs.asCipherText();
    }
    
    /**
     * 将加密的cipherText转换为base64的String
     * 
     * @param cipherText 加密的cipherText
     * @return base64String
     */
    public static String getSerializedCipherTextString(CipherText cipherText)
    {
        CipherTextSerializer cs = new CipherTextSerializer(cipherText);
        
        byte[] data = cs.asSerializedByteArray();
        // No line wrapping, so the string can be passed back to getCipherTextfromSerializedString
        // on a single line.
        return HWEncoder.encodeForBase64(data, false);
    }
    
    /**
     * 加密内容
     * 
     * @param key 密钥
     * @param plain 加密的内容
     * @return 加密后的CipherText
     * @throws EncryptionException 加密失败
     */
    public static CipherText encrypt(SecretKey key, PlainText plain)
        throws EncryptionException
    {
        synchronized (HWEncryptor.class)
        {
            return ESAPI.encryptor().encrypt(key, plain);
        }
    }

    /**
     * 使用指定的转换加密内容
     * 
     * @param key 密钥
     * @param plain 要加密的内容
     * @param xform 转换器
     * @return 加密后的CipherText
     * @throws EncryptionException 加密失败
     */
    public static CipherText encrypt(SecretKey key, PlainText plain, String xform)
        throws EncryptionException
    {
        // ESAPI encrypts with its configured transformation, so the given one stands in for it
        // during this call and the previous one is restored afterwards.
        synchronized (HWEncryptor.class)
        {
            String previous = ESAPI.securityConfiguration().setCipherTransformation(xform);
            try
            {
                return ESAPI.encryptor().encrypt(key, plain);
            }
            finally
            {
                ESAPI.securityConfiguration().setCipherTransformation(previous);
            }
        }
    }
    
    /**
     * 解密内容
     * 
     * @param key 密钥
     * @param ciphertext 解密的CipherText
     * @return 解密后的内容，ciphertext为null时返回空内容
     * @throws EncryptionException 解密失败
     * @throws IllegalArgumentException 无效的参数
     */
    public static PlainText decrypt(SecretKey key, CipherText ciphertext)
        throws EncryptionException, IllegalArgumentException
    {
        // A null ciphertext gives empty plain text, not an error, so a missing value and an empty
        // value decrypt the same way.
        if (ciphertext == null)
        {
            return new PlainText("");
        }
        return ESAPI.encryptor().decrypt(key, ciphertext);
    }

    /**
     * 使用私钥签名内容
     * 
     * @param data 签名的内容
     * @param prvKey 签名私钥
     * @return 签名
     * @throws EncryptionException 签名失败
     */
    public static String sign(String data, PrivateKey prvKey)
        throws EncryptionException
    {
        return sign(data, prvKey, ESAPI.securityConfiguration().getDigitalSignatureAlgorithm());
    }

    /**
     * 使用私钥签名内容
     * 
     * @param data 签名的内容
     * @param prvKey 签名私钥
     * @param signAlgorithm 签名算法
     * @return 签名
     * @throws EncryptionException 签名失败
     */
    public static String sign(String data, PrivateKey prvKey, String signAlgorithm)
        throws EncryptionException
    {
        try
        {
            Signature signer = Signature.getInstance(signAlgorithm);
            signer.initSign(prvKey);
            signer.update(data.getBytes(charset()));
            return HWEncoder.encodeForBase64(signer.sign(), false);
        }
        catch (GeneralSecurityException e)
        {
            throw new EncryptionException("Signature failure", "Can't sign with " + signAlgorithm, e);
        }
    }
    
    /**
     * 验证签名内容 使用公共密钥
     * 
     * @param signature 签名后的内容
     * @param data 验证后的内容
     * @param pubKey 要验证的公共密钥
     * @return 签名有效为true，否则为false
     */
    public static boolean verifySignature(String signature, String data, PublicKey pubKey)
    {
        return verifySignature(signature, data, pubKey, ESAPI.securityConfiguration().getDigitalSignatureAlgorithm());
    }

    /**
     * 验证签名内容 使用公共密钥
     * 
     * @param signature 签名后的内容
     * @param data 验证后的内容
     * @param pubKey 要验证的公共密钥
     * @param signAlgorithm 签名算法
     * @return 签名有效为true，否则为false
     */
    public static boolean verifySignature(String signature, String data, PublicKey pubKey, String signAlgorithm)
    {
        try
        {
            Signature verifier = Signature.getInstance(signAlgorithm);
            verifier.initVerify(pubKey);
            verifier.update(data.getBytes(charset()));
            return verifier.verify(HWDecoder.decodeFromBase64(signature));
        }
        catch (GeneralSecurityException | IOException | RuntimeException e)
        {
            return false;
        }
    }
    
    /**
     * 密封内容
     * 
     * @param data 密封的内容
     * @param expiration 过期时间
     * @param signPrvKey 数字签名的私钥
     * @param key 加密的密钥
     * @return 密封后的内容
     * @throws IntegrityException 密封失败
     */
    public static String seal(String data, long expiration, PrivateKey signPrvKey, SecretKey key)
        throws IntegrityException
    {
        // The expiration (ms since the epoch) and the Base64 data are signed, then encrypted
        // together with the signature.
        try
        {
            String plaintext = expiration + ":" + HWEncoder.encodeForBase64(data.getBytes(StandardCharsets.UTF_8), false);
            return getSerializedCipherTextString(encrypt(key, new PlainText(plaintext + ":" + sign(plaintext, signPrvKey))));
        }
        catch (EncryptionException e)
        {
            throw new IntegrityException(e.getUserMessage(), e.getLogMessage(), e);
        }
    }

    /**
     * 解封内容
     * 
     * @param seal 密封的内容
     * @param signPubKey 数字签名公钥
     * @param key 解密的密钥
     * @return 解封后的内容
     * @throws EncryptionException 解封失败
     */
    public static String unseal(String seal, PublicKey signPubKey, SecretKey key)
        throws EncryptionException
    {
        try
        {
            String[] parts = decrypt(key, getCipherTextfromSerializedString(seal)).toString().split(":");
            if (parts.length != 3 || !verifySignature(parts[2], parts[0] + ":" + parts[1], signPubKey))
            {
                throw new EncryptionException("Invalid seal", "Seal integrity check failed");
            }
            if (System.currentTimeMillis() > Long.parseLong(parts[0]))
            {
                throw new EncryptionException("Invalid seal", "Seal expired at " + new Date(Long.parseLong(parts[0])));
            }
            return new String(HWDecoder.decodeFromBase64(parts[1]), StandardCharsets.UTF_8);
        }
        catch (IOException | RuntimeException e)
        {
            throw new EncryptionException("Invalid seal", "Invalid seal: " + e.getMessage(), e);
        }
    }

    /**
     * 验证密封内容
     * 
     * @param seal 密封的内容
     * @param signPubKey 要验证的公共密钥
     * @param key secretkey的密钥
     * @return 验证结果
     */
    public static boolean verifySeal(String seal, PublicKey signPubKey, SecretKey key)
    {
        try
        {
            unseal(seal, signPubKey, key);
            return true;
        }
        catch (EncryptionException e)
        {
            return false;
        }
    }
    
    /**
     * The character encoding ESAPI is configured with, which its own hash and signature use.
     */
    private static Charset charset()
    {
        return Charset.forName(ESAPI.securityConfiguration().getCharacterEncoding());
    }
}
