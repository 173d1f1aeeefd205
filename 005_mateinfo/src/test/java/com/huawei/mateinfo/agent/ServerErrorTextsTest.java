package com.huawei.mateinfo.agent;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mateinfo.agent.gui.service.procedure.ProcedureExecuteService;
import com.huawei.mateinfo.agent.i18n.AgentBundleControl;
import com.huawei.mateinfo.agent.i18n.AgentMessageSource;
import com.huawei.mateinfo.common.ConnectionErrorHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

/**
 * Every key that the agent turns a server error into has a text in both languages, so a failed
 * connection or job shows a message and not a raw key.
 */
class ServerErrorTextsTest {
    @Test
    void everyKeyServerErrorsMapToHasATextInBothBundles() throws Exception {
        Field fragments = ConnectionErrorHelper.class.getDeclaredField("errorMessageMap");
        fragments.setAccessible(true);
        List<String> keys = new ArrayList<>(ProcedureExecuteService.JOB_FAILED_I18N_KEY_SET);
        for (Object fragment : ((Map<?, ?>) fragments.get(null)).keySet()) {
            keys.add(ConnectionErrorHelper.getErrorException(null, "Request failed: " + fragment)
                .getMessageI18nKey());
        }
        for (Locale locale : List.of(Locale.ENGLISH, Locale.SIMPLIFIED_CHINESE)) {
            ResourceBundle bundle = ResourceBundle.getBundle(AgentMessageSource.BASE_NAME, locale,
                AgentBundleControl.getInstance());
            for (String key : keys) {
                assertTrue(bundle.containsKey(key), locale + ": no text for " + key);
            }
        }
    }
}
