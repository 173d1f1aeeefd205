package com.huawei.mateinfo.ipa.common.agent;

import com.huawei.mateinfo.ipa.common.legacy.facade.SecureFacade;
import com.huawei.mateinfo.ipa.common.utils.PasswordUtil;
import com.huawei.mateinfo.ipa.runtime.spi.encrypt.EncryptService;
import com.huawei.mateinfo.sdk.common.spring.SpringContext;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.springframework.context.support.GenericApplicationContext;
import org.springframework.context.support.StaticMessageSource;

/**
 * The Spring context the agent gives the adapters of 007: an i18n message source and an
 * EncryptService over a local key store in a temporary directory. Started once per test JVM.
 */
public final class AgentTestContext {
    private static GenericApplicationContext context;

    private AgentTestContext() {
    }

    /**
     * Returns at once after the first call, so every test class in the JVM shares one context and
     * one key directory. Synchronized so two classes starting together cannot both build it.
     */
    public static synchronized void start() {
        if (context != null) {
            return;
        }
        try {
            String keyPath = Files.createTempDirectory("agent-keys").toString();
            // Key material must exist under keyPath before the EncryptService below encrypts or
            // decrypts with it.
            SecureFacade.initialOrRotate(keyPath);
            StaticMessageSource messages = new StaticMessageSource();
            // An unknown code resolves to the code itself, so tests can compare i18n keys without
            // any message bundle.
            messages.setUseCodeAsDefaultMessage(true);
            context = new GenericApplicationContext();
            context.registerBean("rpaMessageSource", StaticMessageSource.class, () -> messages);
            context.registerBean(EncryptService.class, () -> new EncryptService() {
                @Override
                public String encrypt(String str) {
                    return PasswordUtil.encrypt(str, keyPath);
                }

                @Override
                public String encrypt(String str, String encryptKeyAlias) {
                    return PasswordUtil.encrypt(str, encryptKeyAlias);
                }

                @Override
                public String decrypt(String str) {
                    return PasswordUtil.decrypt(str, keyPath);
                }

                @Override
                public String decrypt(String str, String encryptKeyAlias) {
                    return PasswordUtil.decrypt(str, encryptKeyAlias);
                }
            });
            // Refreshed before it is published, so SpringContext never holds a context whose beans
            // are not yet created.
            context.refresh();
            SpringContext.setApplicationContext(context);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
