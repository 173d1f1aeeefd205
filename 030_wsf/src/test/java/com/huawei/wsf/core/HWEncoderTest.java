package com.huawei.wsf.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * 编码工具测试
 *
 */
class HWEncoderTest
{
    @Test
    void encodesForHtml()
    {
        // '/' is encoded as well, as &#x2f;.
        assertEquals("&lt;b&gt;x&lt;&#x2f;b&gt;", HWEncoder.encodeForHTML("<b>x</b>"));
    }

    @Test
    void encodesForSqlWithGaussCodecAndDecodesBack()
    {
        GaussCodec codec = new GaussCodec();
        String encoded = HWEncoder.encodeForSQL(codec, "O'Brien");
        // The single quote is doubled, and decode must reverse that exactly.
        assertEquals("O''Brien", encoded);
        assertEquals("O'Brien", codec.decode(encoded));
    }
}
