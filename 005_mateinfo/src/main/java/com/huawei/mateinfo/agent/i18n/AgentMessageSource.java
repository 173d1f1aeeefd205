package com.huawei.mateinfo.agent.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * Message source over the agent's bundles (i18n/GUI with the shared common bundles merged in by
 * AgentBundleControl). An unknown key resolves to the key itself.
 */
public class AgentMessageSource extends ResourceBundleMessageSource {
    /**
     * Bundle base name of the agent's messages.
     */
    public static final String BASE_NAME = "GUI";

    public AgentMessageSource() {
        setBasename(BASE_NAME);
        setDefaultEncoding("UTF-8");
        // With this flag an unknown key yields the key instead of throwing NoSuchMessageException.
        setUseCodeAsDefaultMessage(true);
    }

    @Override
    protected ResourceBundle doGetBundle(String basename, Locale locale) {
        // Only the loading of a bundle changes, so each bundle is built through
        // AgentBundleControl. Spring still caches the result per base name and locale.
        return ResourceBundle.getBundle(basename, locale, getBundleClassLoader(), AgentBundleControl.getInstance());
    }
}
