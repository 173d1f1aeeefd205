package com.huawei.us.common.regexfuzzer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Nested or overlapping quantified groups backtrack exponentially on a failing input; one
 * quantified class cannot.
 */
class RegexFuzzerTest {
    @Test
    void nestedQuantifierIsVulnerable() {
        assertTrue(RegexFuzzer.isVulnerable("(a+)+$"));
    }

    @Test
    void singleQuantifiedClassIsSafe() {
        assertFalse(RegexFuzzer.isVulnerable("^[a-z]+$"));
    }

    @Test
    void overlappingAlternativesAreVulnerable() {
        assertTrue(RegexFuzzer.isVulnerable("^(a|ab)*c$"));
    }
}
