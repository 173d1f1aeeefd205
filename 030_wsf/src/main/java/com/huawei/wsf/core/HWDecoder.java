/*
 * Static decoding helpers. HTML, default URL and Base64 decoding go to ESAPI's configured encoder,
 * while the two-argument URL decode uses java.net.URLDecoder with a charset name chosen by the
 * caller.
 */
package com.huawei.wsf.core;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.EncodingException;

/**
 * 解码工具类
 * 
 */
public final class HWDecoder
{
    private HWDecoder()
    {
    }
    
    /**
     * HTML解码
     * 
     * @param input
     * @return
     */
    public static String decodeForHTML(String input)
    {
        return ESAPI.encoder().decodeForHTML(input);
    }
    
    /**
     * 使用默认编码解码URL
     * 
     * @param input
     * @return
     * @throws EncodingException
     */
    public static String decodeFromURL(String input)
        throws EncodingException
    {
        return ESAPI.encoder().decodeFromURL(input);
    }
    
    /**
     * URL解码
     * 
     * @param input 要解码的URL数据
     * @param encoder URL编码
     * @return
     * @throws EncodingException
     */
    public static String decodeFromURL(String input, String encoder)
        throws EncodingException
    {
        // Null passes through as null instead of reaching URLDecoder.
        if (input == null)
        {
            return null;
        }
        try
        {
            return URLDecoder.decode(input, encoder);
        }
        catch (UnsupportedEncodingException | IllegalArgumentException e)
        {
            throw new EncodingException("Decoding failed", "Problem URL decoding input with " + encoder, e);
        }
    }
    
    /**
     * Base64解码
     * 
     * @param input
     * @return
     * @throws IOException 
     */
    public static byte[] decodeFromBase64(String input)
            throws IOException
    {
        return ESAPI.encoder().decodeFromBase64(input);
    }
}
