package com.huawei.us.wsf.validator;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import javax.validation.constraints.NotBlank;

import org.junit.jupiter.api.Test;

/**
 * The 003 validators, each with one good and one bad input.
 */
class UsValidatorsTest {
    /**
     * Bean the hibernate validator reads the JSON input into.
     */
    public static class Account {
        /**
         * A single space fails NotBlank, which needs at least one non-whitespace character.
         */
        @NotBlank
        public String name;
    }

    private static boolean passes(com.huawei.security.validator.outerinterface.Validator validator, String input,
        HashMap<String, String> rules) {
        // Only the result flag is checked; "key" and "message" are fixed.
        return validator.inputValidate(input, rules, "key", "message").isValidateResule();
    }

    @Test
    void configurableValidatorMatchesConfiguredWhiteList() {
        UsConfigurableValidator validator = new UsConfigurableValidator();
        assertTrue(passes(validator, "user_01", new HashMap<>()));
        // The space and ";" fall outside the configured whitelist.
        assertFalse(passes(validator, "user 01;", new HashMap<>()));
    }

    @Test
    void hibernateValidatorChecksBeanConstraints() {
        HashMap<String, String> rules = new HashMap<>();
        // "property" names the bean class the JSON input is read into.
        rules.put("property", Account.class.getName());
        UsHibernateValidator validator = new UsHibernateValidator();
        assertTrue(passes(validator, "{\"name\":\"bob\"}", rules));
        assertFalse(passes(validator, "{\"name\":\" \"}", rules));
    }

    @Test
    void xxeBlackValidatorRefusesDoctype() {
        UsXxeBlackValidator validator = new UsXxeBlackValidator();
        assertTrue(passes(validator, "<a>ok</a>", new HashMap<>()));
        assertFalse(passes(validator, "<!DOCTYPE a [<!ENTITY x SYSTEM \"file:///etc/passwd\">]><a>&x;</a>",
            new HashMap<>()));
    }
}
