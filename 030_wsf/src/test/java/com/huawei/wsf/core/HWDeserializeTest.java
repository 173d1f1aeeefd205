package com.huawei.wsf.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * 安全反序列化测试
 *
 */
class HWDeserializeTest
{
    @Test
    void refusesClassOutsideWhitelist() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            out.writeObject(new Date(42L));
        }
        // Date is not on the allowed list, so the result is null rather than an exception.
        assertNull(HWDeserialize.secureDeserialzie(new ByteArrayInputStream(bytes.toByteArray()),
            Collections.singletonList("java.lang.Integer")));
        // A fresh stream is needed because the first call consumed the bytes. Once Date is
        // allowed, the same bytes give an equal Date.
        assertEquals(new Date(42L), HWDeserialize.secureDeserialzie(new ByteArrayInputStream(bytes.toByteArray()),
            Collections.singletonList("java.util.Date")));
    }
}
