/*
 * Builds resource bundles by loading i18n/<bundle name>.properties from the class loader as UTF-8,
 * then merging the shared agent and client message files for the same locale on top. newBundle
 * reads the base file and lets loadCommonMessage add each shared file through putAll. It then
 * turns the merged Properties into a PropertyResourceBundle by writing them to UTF-8 bytes and
 * reading them back. getInstance hands out one shared instance.
 */
package com.huawei.mateinfo.agent.i18n;

import com.google.common.collect.Lists;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class AgentBundleControl extends ResourceBundle.Control {
    private static final AgentBundleControl INSTANCE = new AgentBundleControl();

    public static AgentBundleControl getInstance() {
        return INSTANCE;
    }

    /**
     * Order matters: these files are merged in this order after the base file, so for a duplicated
     * key the later file's value wins.
     */
    private static final List<String> COMMON_BASE_NAMES = Lists.newArrayList(
            "common_agent/messages",
            "client_common/client");

    /**
     * Returning null when the base file is absent tells ResourceBundle that no bundle exists for
     * this candidate locale, so lookup moves on to the next candidate.
     */
    @Override
    public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
            throws IOException {
        Properties baseProp = new Properties();
        try(Reader reader = getPropReader(baseName, locale, loader)) {
            if (Objects.isNull(reader)) {
                return null;
            }
            baseProp.load(reader);
        }
        loadCommonMessage(baseProp, locale, loader);
        try(ByteArrayOutputStream bos = getPropOutputStream(baseProp);
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            InputStreamReader inputStreamReader = new InputStreamReader(bis, StandardCharsets.UTF_8)) {
            baseProp.store(bos, null);
            return new PropertyResourceBundle(inputStreamReader);
        }
    }

    /**
     * Properties.store flushes the writer it is given, so the bytes are already in the returned
     * stream even though the writer is never closed.
     */
    private ByteArrayOutputStream getPropOutputStream(Properties baseProp) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(bos, StandardCharsets.UTF_8));
        baseProp.store(bufferedWriter, null);
        return bos;
    }

    private void loadCommonMessage(Properties baseProp, Locale locale, ClassLoader loader) throws IOException {
        for (String commonBaseName : COMMON_BASE_NAMES) {
            String resourcePath = getResourcePath(commonBaseName, locale);
            Properties commonProp = new Properties();
            try (InputStream resourceAsStream = loader.getResourceAsStream(resourcePath)) {
                // A missing shared file is skipped, so names after it in the list are still
                // loaded.
                if (resourceAsStream == null) {
                    continue;
                }

                try (Reader reader = new InputStreamReader(resourceAsStream, StandardCharsets.UTF_8)) {
                    commonProp.load(reader);
                    baseProp.putAll(commonProp);
                }
            }
        }
    }

    /**
     * For example, base name common_agent/messages with locale zh_CN becomes
     * i18n/common_agent/messages_zh_CN.properties; the root locale leaves the base name unchanged.
     */
    private String getResourcePath(String baseName, Locale locale) {
        String bundleName = toBundleName(baseName, locale);
        return "i18n/" + bundleName + ".properties";
    }

    /**
     * The caller owns and closes the returned reader; null means the resource was not found.
     */
    private Reader getPropReader(String baseName, Locale locale, ClassLoader loader) {
        String resourcePath = getResourcePath(baseName, locale);
        InputStream basePropStream = loader.getResourceAsStream(resourcePath);
        if (basePropStream == null) {
            return null;
        }
        return new InputStreamReader(basePropStream, StandardCharsets.UTF_8);
    }
}
