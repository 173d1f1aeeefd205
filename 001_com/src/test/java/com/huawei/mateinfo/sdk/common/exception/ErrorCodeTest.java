package com.huawei.mateinfo.sdk.common.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mateinfo.sdk.common.context.ContextManager;
import com.huawei.mateinfo.sdk.common.errorcode.ErrorCode;
import com.huawei.mateinfo.sdk.common.errorcode.ErrorCodeConstants;
import com.huawei.mateinfo.sdk.common.errorcode.translate.ErrorCodeTranslator;
import com.huawei.mateinfo.sdk.common.i18n.spi.impl.DefaultI18nAccessorImpl;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Error codes of an exception chain, their translation and the i18n lookup they use.
 */
public class ErrorCodeTest {
    @AfterEach
    public void clear() {
        // The locale is set in thread context, so it is cleared after each test.
        ContextManager.clearAll();
    }

    @Test
    public void exceptionChainYieldsCodesAndTranslatedMessage() {
        // The Chinese locale selects the Chinese messages checked after translation.
        ContextManager.setCurrentLocale(Locale.SIMPLIFIED_CHINESE);
        ErrorCode top = new ErrorCode(ErrorCodeConstants.SDK_ERROR_CODE_PREFIX,
            ErrorCodeConstants.USER_LOGIN_OTHER_MOBILE, new String[0]);
        // The cause's message holds a file path, which must not reach the code chain.
        Exception chain = new MateInfoRuntimeException(top, new FileNotFoundException("/secret/path"));

        ErrorCode code = ExceptionUtils.getErrorCodeChain(chain);
        assertEquals("01020001", code.getCode());
        // The sensitive cause is replaced by the anonymous code, its message is not kept.
        assertEquals("01020000", code.getCausedBy().getCode());
        assertEquals(0, code.getCausedBy().getArgs().length);

        // Translation fills in the message of every code in the chain, using the current locale.
        ErrorCodeTranslator.translate(code);
        assertEquals("用户已在其他设备登录。", code.getMessage());
        assertEquals("操作失败。", code.getCausedBy().getMessage());
    }

    @Test
    public void errorCodeChainIsTheSameOnEachCall() {
        // The top code already has a cause, so the exception's own cause is appended below it.
        ErrorCode top = new ErrorCode("S", "A", new String[0]).setCausedBy(new ErrorCode("S", "B", new String[0]));
        Exception chain = new MateInfoRuntimeException(top, new IOException("io"));

        // Repeated calls must give the same chain, with the appended cause not piling up from one
        // call to the next.
        for (int i = 0; i < 2; i++) {
            ErrorCode code = ExceptionUtils.getErrorCodeChain(chain);
            assertEquals("B", code.getCausedBy().getCode());
            assertEquals("01020003", code.getCausedBy().getCausedBy().getCode());
            assertNull(code.getCausedBy().getCausedBy().getCausedBy());
        }
        // The exception's own code keeps its chain.
        assertNull(top.getCausedBy().getCausedBy());
    }

    @Test
    public void defaultAccessorChecksTheLocaleAskedFor() {
        // The context locale is English, but the call asks for Japanese. It passes only if accept
        // uses its argument.
        ContextManager.setCurrentLocale(Locale.ENGLISH);
        // The key exists in the Japanese file only.
        assertTrue(new DefaultI18nAccessorImpl().accept("localetest", "only.ja", Locale.JAPANESE));
    }
}
