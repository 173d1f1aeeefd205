package com.huawei.wsf.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * 验证工具测试
 *
 */
class HWValidatorTest
{
    @Test
    void validatesInputAgainstRule()
    {
        assertTrue(HWValidator.isValidInput("hello world", "SafeString", 100, false));
        // The script tag must make the same SafeString rule refuse input that plain words pass.
        assertFalse(HWValidator.isValidInput("<script>alert(1)</script>", "SafeString", 100, false));
    }
}
