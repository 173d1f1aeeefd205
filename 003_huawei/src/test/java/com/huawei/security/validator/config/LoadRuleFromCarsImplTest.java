package com.huawei.security.validator.config;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * LoadRuleFromCarsImpl over src/test/resources/cars, the cars folder of the test class path.
 */
class LoadRuleFromCarsImplTest {
    @Test
    void mergesRulesOfEachAppIntoCache() throws Exception {
        // run() merges each app's rules into the cache this fills.
        TestRuleCache.load();

        // run() is what the background thread executes; it waits about 3 s for the cache.
        new LoadRuleFromCarsImpl().run();

        // Any cached rule with URL "/app/hello" shows the test app's rules were merged.
        assertTrue(FileCache.getInstance().getValidateParam().values().stream()
            .anyMatch(rule -> "/app/hello".equals(rule.getUrl())));
    }
}
