package com.huawei.mateinfo.sdk.crypto.token.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mateinfo.sdk.crypto.token.TokenUtils;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class RFC4226MfaTokenTest {

    @Test
    void hotpWithHmacSha256MatchesPublishedVector() {
        // RFC 6238 appendix B, SHA256 seed, T = 1 (time 59): 46119246, of which the last 6 digits
        byte[] key = "12345678901234567890123456789012".getBytes(StandardCharsets.US_ASCII);
        // Counter 1 as an 8-byte big-endian value is the HOTP moving factor.
        byte[] counter = {0, 0, 0, 0, 0, 0, 0, 1};
        assertEquals("119246", new RFC4226MfaToken().createToken(key, counter));
        assertTrue(TokenUtils.INSTANCE.createRFC4226MfaToken().matches("[0-9]{6}"));
    }
}
