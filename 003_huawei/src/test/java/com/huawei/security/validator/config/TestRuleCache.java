package com.huawei.security.validator.config;

import java.io.File;

/**
 * Fills the validation rule cache once per test run with the rules of src/test/resources/validate.
 */
public final class TestRuleCache {
    private static boolean loaded;

    private TestRuleCache() {
    }

    /**
     * Loads the rules unless already loaded.
     *
     * @throws Exception the rules cannot be loaded
     */
    public static synchronized void load() throws Exception {
        if (!loaded) {
            LoadConfigFile loader = new LoadConfigFile();
            // /validate must be a folder on disk; File(URI) throws for an entry inside a jar.
            loader.setPath(new File(TestRuleCache.class.getResource("/validate").toURI()) + File.separator);
            loader.loadConfigFile();
            FileCache.getInstance().setRuleFile(loader);
            // Set last, so a failed load is tried again on the next call.
            loaded = true;
        }
    }
}
