package com.huawei.wsf.core;

import com.huawei.wsf.util.EmptyUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.codecs.Codec;
import org.owasp.esapi.errors.EncodingException;

/**
 * 编码工具类
 * 
 */
public final class HWEncoder
{
    private HWEncoder()
    {
    }
    
    private static final Pattern QUOTATION_MARKS_PATTERN = Pattern.compile("\"");
    
    private static List<String> csvList = new ArrayList<String>(4);
    
    static
    {
        csvList.add("=");
        csvList.add("+");
        csvList.add("-");
        csvList.add("@");
    }
    
    /**
     * HTML编码，防止跨站脚本注入漏洞
     * 
     * @param input
     * @return 编码结果
     */
    public static String encodeForHTML(String input)
    {
        return ESAPI.encoder().encodeForHTML(input);
    }
    
    /**
     * HTML属性编码，防止跨站脚本注入漏洞
     * 
     * @param input
     * @return
     */
    public static String encodeForHTMLAttribute(String input)
    {
        return ESAPI.encoder().encodeForHTMLAttribute(input);
    }
    
    /**
     * CSS编码，阻断跨站脚本攻击
     * 
     * @param input
     * @return
     */
    public static String encodeForCSS(String input)
    {
        return ESAPI.encoder().encodeForCSS(input);
    }
    
    /**
     * Javascript编码，阻断跨站脚本攻击
     * 
     * @param input
     * @return
     */
    public static String encodeForJavaScript(String input)
    {
        return ESAPI.encoder().encodeForJavaScript(input);
    }
    
    /**
     * VBScript编码
     * 
     * @param input
     * @return
     */
    public static String encodeForVBScript(String input)
    {
        return ESAPI.encoder().encodeForVBScript(input);
    }
    
    /**
     * SQL编码，阻断数据库注入漏洞
     * 
     * @param codec
     * @param input
     * @return
     */
    public static String encodeForSQL(Codec codec, String input)
    {
        return ESAPI.encoder().encodeForSQL(codec, input);
    }
    
    /**
     * 操作系统命令编码，阻断命令注入
     * 
     * @param codec
     * @param input
     * @return
     */
    public static String encodeForOS(Codec codec, String input)
    {
        return ESAPI.encoder().encodeForOS(codec, input);
    }
    
    /**
     * LDAP编码，阻断LDAP注入漏洞
     * 
     * @param input
     * @return
     */
    public static String encodeForLDAP(String input)
    {
        return ESAPI.encoder().encodeForLDAP(input);
    }
    
    /**
     * LDAP方法编码，阻断LDAP注入漏洞
     * 
     * @param input
     * @param encodeWildcards
     * @return
     */
    public static String encodeForLDAP(String input, boolean encodeWildcards)
    {
        return ESAPI.encoder().encodeForLDAP(input, encodeWildcards);
    }
    
    /**
     * 专用名称编码，阻断LDAP注入
     * 
     * @param input
     * @return
     */
    public static String encodeForDN(String input)
    {
        return ESAPI.encoder().encodeForDN(input);
    }
    
    /**
     * xpath编码，阻断注入攻击
     * 
     * @param input
     * @return
     */
    public static String encodeForXPath(String input)
    {
        return ESAPI.encoder().encodeForXPath(input);
    }
    
    /**
     * XML编码
     * 
     * @param input
     * @return
     */
    public static String encodeForXML(String input)
    {
        return ESAPI.encoder().encodeForXML(input);
    }
    
    /**
     * XML属性编码，阻断XML注入攻击
     * 
     * @param input
     * @return
     */
    public static String encodeForXMLAttribute(String input)
    {
        return ESAPI.encoder().encodeForXMLAttribute(input);
    }
    
    /**
     * URL采用默认编码
     * 
     * @param input
     * @return
     * @throws EncodingException
     */
    public static String encodeForURL(String input)
        throws EncodingException
    {
        return ESAPI.encoder().encodeForURL(input);
    }
    
    /**
     * URL编码 防止跨站脚本攻击
     * 
     * @param input 要编码的URL
     * @param encoder URL编码
     * @return
     * @throws EncodingException
     */
    public static String encodeForURL(String input, String encoder)
        throws EncodingException
    {
        if (input == null)
        {
            return null;
        }
        try
        {
            return URLEncoder.encode(input, encoder);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new EncodingException("Encoding failure", "Character encoding not supported: " + encoder, e);
        }
    }
    
    /**
     * byte[]转码成Base64字符串
     * 
     * @param input 要编码的字节数组
     * @param wrap 是否换行
     * @return 
     */
    public static String encodeForBase64(byte[] input, boolean wrap)
    {
        return ESAPI.encoder().encodeForBase64(input, wrap);
    }
    
    /**
     * CSV输出入口
     * 
     * @param value
     * @return
     */
    public static String encodeForCSVCell(String value)
    {
        if (EmptyUtils.isEmpty(value))
        {
            return value;
        }
        
        String valueTemp = value;
        
        //首字符为特殊字符时在前面加制表符
        if (isSpecialChar(valueTemp.substring(0, 1)))
        {
            valueTemp = '\u0009' + valueTemp;
        }
        
        StringBuffer encodedValue = new StringBuffer();
        // 输出字符串头部使用双引号
        encodedValue.append('\"');
        
        Matcher matcher = QUOTATION_MARKS_PATTERN.matcher(valueTemp);
        while (matcher.find())
        {
            matcher.appendReplacement(encodedValue, "\"\"");
        }
        
        matcher.appendTail(encodedValue);
        
        // 输出字符串尾部使用双引号
        encodedValue.append('\"');
        
        // 返回转换后的字符串
        return encodedValue.toString();
    }
    
    /**
     * 判断是否为CSV特殊字符
     * 
     * @param value
     * @return
     */
    private static boolean isSpecialChar(String value)
    {
        return csvList.contains(value);
    }
}
