package com.huawei.us.common.url;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.us.common.exception.NormalizeOutOfLimitException;

import org.junit.jupiter.api.Test;

class UsUriUtilsTest {
    @Test
    void normalizeStripsParentElementsAndNonPrintables() {
        assertEquals("http://127.0.0.1/a//b/c?x=1", UsUriUtils.normalize("http://127.0.0.1/a/../b\u0000/c\u00e9?x=1"));
    }

    @Test
    void normalizeRefusesTextOverTheLimit() {
        assertThrows(NormalizeOutOfLimitException.class,
            () -> UsUriUtils.normalize("a".repeat(UsUriUtils.MAX_LENGTH + 1)));
    }
}
