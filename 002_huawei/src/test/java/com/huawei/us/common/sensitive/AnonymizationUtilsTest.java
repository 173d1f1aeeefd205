package com.huawei.us.common.sensitive;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AnonymizationUtilsTest {
    @Test
    void eachTypeIsMasked() {
        // Masks keep the length: one leading character of a mailbox or name, 3 + 4 digits of a
        // phone or ID card.
        assertEquals("j***@example.com", AnonymizationUtils.anonymization("email", "john@example.com"));
        assertEquals("138****5678", AnonymizationUtils.anonymization("phone", "13812345678"));
        assertEquals("110***********1234", AnonymizationUtils.anonymization("idCard", "110101199003071234"));
        assertEquals("A****", AnonymizationUtils.anonymization("name", "Alice"));
    }
}
