/*
 * Static helpers that canonicalize input through ESAPI encoders built once in the static block.
 * Each encoder is limited to the codecs for one context: CSS, JavaScript, or HTML entities
 * together with percent encoding. All three public methods go through gotoCanonicalize, which
 * returns null for empty input and otherwise has the chosen encoder decode it.
 */
package com.huawei.wsf.core;

import com.huawei.wsf.util.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

import org.owasp.esapi.Encoder;
import org.owasp.esapi.reference.DefaultEncoder;

/**
 * 用于阻断二次编码攻击的工具接口
 * 
 */
public final class HWCanonicalize
{
    private static final Encoder CSSENCODER;
    
    private static final Encoder JAVASCRIPTENCODER;
    
    private static final Encoder HTMLENCODER;
    
    static
    {
        
        // 用于CSS的阻断二次编码攻击的工具
        List<String> cssCode = new ArrayList<>(1);
        cssCode.add("CSSCodec");
        CSSENCODER = new DefaultEncoder(cssCode);
        
        // 用于JavaScript的阻断二次编码攻击的工具
        List<String> javaScriptCode = new ArrayList<>(1);
        javaScriptCode.add("JavaScriptCodec");
        JAVASCRIPTENCODER = new DefaultEncoder(javaScriptCode);
        
        // 用于HTML的阻断二次编码攻击的工具
        List<String> htmlCode = new ArrayList<>(1);
        htmlCode.add("HTMLEntityCodec");
        htmlCode.add("PercentCodec");
        // Both codecs sit in one encoder, so input mixing entities and percent escapes, such as
        // "&lt;%3C", is decoded by both.
        HTMLENCODER = new DefaultEncoder(htmlCode);
    }
    
    private HWCanonicalize()
    {
    }
    
    /**
     * 规范化输入，阻断二次编码攻击<br/>
     * 如果组件发现字符串输入是CSS编码的，它将解码为单一的、简单的形式<br/>
     * 
     * @param input
     *            要阻断二次编码攻击的内容
     * @return 返回处理后的字符串，输入为空时返回null
     */
    public static String cssCanonicalize(String input)
    {
        return gotoCanonicalize(input, CSSENCODER);
    }
    
    /**
     * 规范化输入，阻断二次编码攻击<br/>
     * 如果组件发现字符串输入是JavaScript编码的，它将解码为单一的、简单的形式<br/>
     * 
     * @param input
     *            要阻断二次编码攻击的内容
     * @return 返回处理后的字符串，输入为空时返回null
     */
    public static String javaScriptCanonicalize(String input)
    {
        return gotoCanonicalize(input, JAVASCRIPTENCODER);
    }
    
    /**
     * 规范化输入，阻断二次编码攻击<br/>
     * 如果组件发现字符串输入是HTML或URL编码的，它将解码为单一的、简单的形式<br/>
     * 
     * @param input
     *            要阻断二次编码攻击的内容
     * @return 返回处理后的字符串，输入为空时返回null
     */
    public static String htmlCanonicalize(String input)
    {
        return gotoCanonicalize(input, HTMLENCODER);
    }
    
    private static String gotoCanonicalize(String input, Encoder encoder)
    {
        if (EmptyUtils.isEmpty(input))
        {
            return null;
        }
        // With strict set to false, multiple or mixed encoding is still decoded (ESAPI logs it)
        // instead of being rejected with an IntrusionException.
        return encoder.canonicalize(input, false);
    }
}
