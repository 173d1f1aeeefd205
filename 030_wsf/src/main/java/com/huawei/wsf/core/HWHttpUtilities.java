/*
 * Request checks, redirects and encrypted client-side state for servlets, built on ESAPI's
 * HTTPUtilities but encrypting with a key the caller supplies. Hidden fields, query strings and
 * cookie state all pass through encryptString, which encrypts via HWEncryptor and hex-encodes the
 * portable serialized cipher text. decryptString reverses this, so a value must be decrypted with
 * the same key that encrypted it. State maps are flattened into a UTF-8 URL-encoded name=value&...
 * string before encryption and rebuilt by queryToMap after decryption. ESAPI's assert-style checks
 * are turned into booleans by catching AccessControlException.
 */
package com.huawei.wsf.core;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

import javax.crypto.SecretKey;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.HTTPUtilities;
import org.owasp.esapi.codecs.Hex;
import org.owasp.esapi.crypto.CipherText;
import org.owasp.esapi.crypto.PlainText;
import org.owasp.esapi.errors.AccessControlException;
import org.owasp.esapi.errors.AuthenticationException;
import org.owasp.esapi.errors.EncryptionException;
import org.owasp.esapi.errors.IntrusionException;
import org.owasp.esapi.errors.ValidationException;

/**
 * HttpUtilities工具类的辅助类
 * 
 */
public final class HWHttpUtilities
{
    private HWHttpUtilities()
    {
    }
    
    /**
     * 验证servlet请求是否使用SSL通道
     * 
     * @param request
     * @return
     */
    public static boolean isSecureChannel(HttpServletRequest request)
    {
        try
        {
            // The assert reports failure only by throwing, so falling through to true means the
            // request passed.
            ESAPI.httpUtilities().assertSecureChannel(request);
        }
        catch (AccessControlException e)
        {
            return false;
        }
        return true;
    }

    /**
     * 验证servlet请求是否为安全请求
     * 
     * @param request
     * @return
     */
    public static boolean isSecureRequest(HttpServletRequest request)
    {
        try
        {
            ESAPI.httpUtilities().assertSecureRequest(request);
        }
        catch (AccessControlException e)
        {
            return false;
        }
        return true;
    }
    
    /**
     * 验证servlet请求是否使用POST
     * 
     * @param request
     * @return
     */
    public static boolean isPostMethod(HttpServletRequest request)
    {
        String receivedMethod = request.getMethod();
        String requiredMethod = "POST";
        // The comparison is case-sensitive, so a method reported as "post" gives false.
        return receivedMethod.equals(requiredMethod);
    }

    /**
     * 会话id更改
     * 
     * @param request
     * @return
     */
    public static HttpSession changeSessionIdentifier(HttpServletRequest request)
        throws AuthenticationException
    {
        return ESAPI.httpUtilities().changeSessionIdentifier(request);
    }

    /**
     * 解密隐藏字段
     * 
     * @param encrypted
     * @param key
     * @return
     */
    public static String decryptHiddenField(String encrypted, SecretKey key)
    {
        try
        {
            return decryptString(encrypted, key);
        }
        catch (EncryptionException e)
        {
            // A value that fails to decrypt, for example one altered in the page or encrypted
            // under another key, is raised as an unchecked intrusion instead of being returned.
            throw new IntrusionException("Invalid request", "Hidden field data did not decrypt properly.", e);
        }
    }

    /**
     * 加密隐藏字段
     * 
     * @param value
     * @param key
     * @return
     * @throws EncryptionException
     */
    public static String encryptHiddenField(String value, SecretKey key)
        throws EncryptionException
    {
        return encryptString(value, key);
    }

    /**
     * 加密查询字符串
     * 
     * @param query
     * @param key
     * @return
     * @throws EncryptionException
     */
    public static String encryptQueryString(String query, SecretKey key)
        throws EncryptionException
    {
        return encryptString(query, key);
    }

    /**
     * 解密查询字符串
     * 
     * @param encrypted
     * @param key
     * @return
     * @throws EncryptionException
     */
    public static Map<String, String> decryptQueryString(String encrypted, SecretKey key)
        throws EncryptionException
    {
        // Pairs without '=' are dropped, and a repeated name keeps its last value.
        return queryToMap(decryptString(encrypted, key));
    }

    /**
     * 从cookie中解密状态
     * 
     * @param request
     * @param key
     * @return
     * @throws EncryptionException
     */
    public static Map<String, String> decryptStateFromCookie(HttpServletRequest request, SecretKey key)
        throws EncryptionException
    {
        try
        {
            String encrypted = ESAPI.httpUtilities().getCookie(request, HTTPUtilities.ESAPI_STATE);
            // A missing state cookie gives an empty map; null is returned only when ESAPI's
            // getCookie rejects the cookie value during validation.
            return encrypted == null ? new HashMap<>() : queryToMap(decryptString(encrypted, key));
        }
        catch (ValidationException e)
        {
            return null;
        }
    }

    /**
     * 将状态加密后写入cookie
     * 
     * @param response
     * @param cleartext
     * @param key
     * @throws EncryptionException
     */
    public static void encryptStateInCookie(HttpServletResponse response, Map<String, String> cleartext, SecretKey key)
        throws EncryptionException
    {
        StringJoiner query = new StringJoiner("&");
        // Each name and value is URL-encoded so an '&' or '=' inside it cannot split pairs; for
        // example a value "1&2" under name "a" becomes "a=1%262", which queryToMap decodes back.
        cleartext.forEach((name, value) -> query.add(
            URLEncoder.encode(name, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8)));
        // The cookie name matches the one decryptStateFromCookie reads, so a round trip needs the
        // same key on both sides.
        ESAPI.httpUtilities().addCookie(response, new Cookie(HTTPUtilities.ESAPI_STATE, encryptString(query.toString(), key)));
    }
    
    /**
     * sendRedirect重定向
     * 
     * @param response
     * @param location
     * @throws AccessControlException
     * @throws IOException
     */
    public static void sendRedirect(HttpServletResponse response, String location)
        throws AccessControlException, IOException
    {
        ESAPI.httpUtilities().sendRedirect(response, location);
    }
    
    /**
     * Encrypts with the given key and hex-encodes the portable serialized cipher text, as ESAPI
     * does with its master key.
     */
    private static String encryptString(String plaintext, SecretKey key)
        throws EncryptionException
    {
        return Hex.encode(HWEncryptor.encrypt(key, new PlainText(plaintext)).asPortableSerializedByteArray(), false);
    }
    
    private static String decryptString(String ciphertext, SecretKey key)
        throws EncryptionException
    {
        // This needs the key that encryptString used; a wrong key or damaged hex ends in
        // EncryptionException.
        return HWEncryptor.decrypt(key, CipherText.fromPortableSerializedBytes(Hex.decode(ciphertext))).toString();
    }
    
    /**
     * Parses name=value pairs joined by '&', each part URL-encoded in UTF-8.
     */
    private static Map<String, String> queryToMap(String query)
    {
        // TreeMap orders the pairs by name, so iteration order does not follow the order in the
        // query.
        Map<String, String> map = new TreeMap<>();
        for (String part : query.split("&"))
        {
            // A limit of 2 splits at the first '=' only, so "a=b=c" gives name "a" and value
            // "b=c".
            String[] pair = part.split("=", 2);
            // Parts with no '=' are skipped, and so is the single empty part produced by an empty
            // query.
            if (pair.length == 2)
            {
                // URLDecoder turns '+' back into a space, matching how URLEncoder encoded spaces.
                map.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
            }
        }
        return map;
    }
    
}
