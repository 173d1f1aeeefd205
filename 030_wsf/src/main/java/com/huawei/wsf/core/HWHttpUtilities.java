package com.huawei.wsf.core;

import java.io.IOException;
import java.util.Map;

import javax.crypto.SecretKey;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.AccessControlException;
import org.owasp.esapi.errors.AuthenticationException;
import org.owasp.esapi.errors.EncryptionException;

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
            // ESAPI reports failure by throwing an exception, and this converts that into a
            // boolean.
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
            // Same pattern as above: an AccessControlException means false.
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
        // The comparison is exact and case-sensitive, so "post" fails. A request without a method
        // would throw NullPointerException.
        String receivedMethod = request.getMethod();
        String requiredMethod = "POST";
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
        // Returns the new session. Old session references held by callers are no longer current.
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
        // The key given here must be the one used for encryptHiddenField.
        return ESAPI.httpUtilities().decryptHiddenField(encrypted, key);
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
        return ESAPI.httpUtilities().encryptHiddenField(value, key);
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
        return ESAPI.httpUtilities().encryptQueryString(query, key);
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
        // Reverses encryptQueryString with the same key.
        return ESAPI.httpUtilities().decryptQueryString(encrypted, key);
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
        // Reads the state that encryptStateInCookie wrote; both calls must use the same key.
        return ESAPI.httpUtilities().decryptStateFromCookie(request, key);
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
        ESAPI.httpUtilities().encryptStateInCookie(response, cleartext, key);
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
        // May throw AccessControlException when ESAPI rejects the location.
        ESAPI.httpUtilities().sendRedirect(response, location);
    }
    
}
