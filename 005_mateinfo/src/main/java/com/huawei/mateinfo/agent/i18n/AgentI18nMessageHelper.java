package com.huawei.mateinfo.agent.i18n;

import java.util.Locale;

import javax.annotation.Resource;

import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;

/**
 * Resolves message keys in the agent's current language (the default locale, which the GUI's
 * language choice sets).
 */
@Component
public class AgentI18nMessageHelper implements I18nMessageHelper {
    @Resource(name = "rpaMessageSource")
    private MessageSource messageSource;

    @Override
    public String getString(String msgKey, Object... vars) {
        // The locale is read on every call, so a language change applies without a restart. An
        // unknown key comes back as the key itself.
        return messageSource.getMessage(msgKey, vars, msgKey, Locale.getDefault());
    }
}
