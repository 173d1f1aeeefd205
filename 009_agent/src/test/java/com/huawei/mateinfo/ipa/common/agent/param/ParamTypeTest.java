package com.huawei.mateinfo.ipa.common.agent.param;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mateinfo.ipa.common.agent.AgentTestContext;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Validation of parameter values per type, and how parameters leave the agent as JSON.
 */
class ParamTypeTest {
    @BeforeAll
    static void context() {
        AgentTestContext.start();
    }

    @Test
    void validatesEachType() {
        // "012" is refused, so NUMBER rejects leading zeros while allowing a sign and a fraction.
        assertValid(ParamType.NUMBER, "-12.5", "012");
        // Case matters: "TRUE" is refused.
        assertValid(ParamType.BOOLEAN, "true", "TRUE");
        assertValid(ParamType.OBJECT, "{\"a\":1}", "{\"a\":}");
        assertValid(ParamType.ARRAY, "[1,2]", "{\"a\":1}");
        // A JSON array is refused even when empty.
        assertValid(ParamType.CREDENTIAL, "{\"username\":\"u\",\"password\":\"p\"}", "[]");
        // 65536 characters is refused, so the STRING length limit lies below that.
        assertValid(ParamType.STRING, "text", new String(new char[65536]));
        // Null passes when the value is not required.
        assertTrue(ParamType.validate(null, ParamType.NUMBER.getType()));
        InvalidParamException required = assertThrows(InvalidParamException.class,
            () -> ParamType.validate("", ParamType.STRING.getType(), true));
        assertEquals("error.param.invalid.valueNotNull", required.getMessageI18nKey());
        // A credential without a password is refused.
        assertThrows(InvalidParamException.class,
            () -> ParamType.validate("{\"username\":\"u\"}", ParamType.CREDENTIAL.getType(), true));
    }

    @Test
    void sensitiveValueLeavesEncryptedAndIsPulledPlain() {
        ProcedureParam param = new ProcedureParam();
        param.setName("token");
        param.setType(ParamType.SENSITIVE.getType());
        param.setValue("s3cret");

        String stored = JsonUtils.toString(param);
        assertTrue(stored.contains("\"type\":\"sensitive\""));
        assertFalse(stored.contains("s3cret"));

        TaskPullParam pulled = JsonUtils.parseObject(stored, TaskPullParam.class);
        assertEquals("token", pulled.getName());
        assertEquals(ParamType.SENSITIVE, pulled.getTypeEnum());
        assertTrue(JsonUtils.toString(pulled).contains("\"value\":\"s3cret\""));

        // a saved task keeps no sensitive value at all
        TaskSaveParam saved = new TaskSaveParam(param);
        assertTrue(JsonUtils.toString(saved).contains("\"value\":\"\""));
    }

    private static void assertValid(ParamType type, String good, String bad) {
        assertTrue(ParamType.validate(good, type.getType()));
        assertThrows(InvalidParamException.class, () -> ParamType.validate(bad, type.getType()), type.getName());
    }
}
