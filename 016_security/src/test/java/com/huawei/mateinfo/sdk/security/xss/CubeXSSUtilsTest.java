package com.huawei.mateinfo.sdk.security.xss;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.mateinfo.sdk.security.SecurityUtils;

import org.junit.jupiter.api.Test;

class CubeXSSUtilsTest {

    @Test
    void htmlIsEncodedAndRichHtmlSanitised() {
        // <, >, parentheses and / become entities.
        assertEquals("&lt;script&gt;alert&#x28;1&#x29;&lt;&#x2f;script&gt;",
            SecurityUtils.INSTANCE.XSS.encodeXssForHTML("<script>alert(1)</script>"));
        // Allowed tags stay; the event attribute goes, and so does the script element with its
        // content.
        assertEquals("<p>hello <b>world</b></p>", SecurityUtils.INSTANCE.XSS.encodeXssForRichHTML(
            "<p onclick=\"steal()\">hello <b>world</b><script>alert(1)</script></p>"));
    }
}
