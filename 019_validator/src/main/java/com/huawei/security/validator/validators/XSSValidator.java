/*
 * Rejects input that matches any of a fixed set of case-insensitive patterns aimed at script tags,
 * event-handler attributes, embedding tags, script URLs and similar markup. The first hit returns
 * a failed result coded XSS_ATTACK_VALIDATOR; if nothing matches, the result passes. The patterns
 * in the plain array are tried first, one at a time, through RegExpExecutor.validate. The
 * event-handler pattern is kept apart in a map with its pre-expression and is checked afterwards
 * through validateWithPreExpressions.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.validator.bean.ValidatorEnum;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.RegExpExecutor;
import com.huawei.security.validator.util.ValidatorUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * XSSValidator is a implement of Validator interface.
 *
 */
public class XSSValidator implements Validator {
    // xss expressions
    private static final String XSS_FILTERS_CATEGORY1 = "(?i)[<\uff1c]script[^>\uff1e]*[>\uff1e][\\s\\S]*?";
    /**
     * This pattern is used only as a key of RULES_PRE_RULES and is not in RULEARRAY, so it is
     * always checked together with its pre-expression in the second loop.
     */
    private static final String XSS_FILTERS_CATEGORY2 = "(?i)[\\s\\\"'`;\\/0-9=\\x0B\\x09\\x0C\\x3B\\x2C\\x28\\x3B]+on[a-zA-Z]+[\\s\\x0B\\x09\\x0C\\x3B\\x2C\\x28\\x3B]*?=";
    private static final String XSS_FILTERS_CATEGORY2_PRE_EXPRESSION = "(?i)on[a-zA-Z]+[\\s\\x0B\\x09\\x0C\\x3B\\x2C\\x28\\x3B]*?=";
    private static final String XSS_FILTERS_CATEGORY3 = "(?i)(?:<(?:(?:apple|objec)t|isindex|embed|style|form|meta)\\b[^>]*?>[\\s\\S]*?|(?:=|U\\s*?R\\s*?L\\s*?\\()\\s*?[^>]*?\\s*?S\\s*?C\\s*?R\\s*?I\\s*?P\\s*?T\\s*?:)";
    private static final String XSS_FILTERS_CATEGORY4 = "(?i)[\\s\\S](?:x(?:link:href|html|mlns)|!ENTITY.*?SYSTEM|data:text\\/html|pattern(?=.*?=)|formaction|\\@import|base64)\\b";
    private static final String XSS_FILTERS_CATEGORY5 = "(?i)\\b(?:s(?:tyle|rc)|href)\\b[\\s\\S]*?=";
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * default blacklist rule.
     */
    private static final String[] RULEARRAY = { XSS_FILTERS_CATEGORY1, XSS_FILTERS_CATEGORY3,
            XSS_FILTERS_CATEGORY4, XSS_FILTERS_CATEGORY5 };

    /**
     * default blacklist rule which need to be validated with pre expression.
     */
    private static final Map<String, String[]> RULES_PRE_RULES = new HashMap<String, String[]>();

    static {
        // This single entry maps the full pattern to the pre-expressions passed with it. Any entry
        // added here would also be checked in the second loop.
        RULES_PRE_RULES.put(XSS_FILTERS_CATEGORY2, new String[] { XSS_FILTERS_CATEGORY2_PRE_EXPRESSION });
    }

    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey,
            String errorMessage) {
        if (inputValidate == null) {
        	LOG.error("[WSF-ParamValidate] Input validate parameter value is null, so the result is false.");
        	String errorCode = ValidatorEnum.XSS_ATTACK_VALIDATOR.name();
			return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false);
        }
        // validator validate with rules.
        boolean validateResult;
        // The first pattern that matches ends the check with a failure, so later patterns and the
        // pre-expression rules are not run.
        for (String rule : RULEARRAY) {
            validateResult = RegExpExecutor.validate(rule, false, inputValidate, true);
            if (validateResult) {
            	LOG.error("[WSF-ParamValidate] XSS_ATTACK_VALIDATOR validate fail.");
            	String errorCode = ValidatorEnum.XSS_ATTACK_VALIDATOR.name();
            	return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false);
            }
        }
        // validate with rules with pre expressions.
        for (Map.Entry<String, String[]> expressions : RULES_PRE_RULES.entrySet()) {
            // Each map key is the main pattern and its value holds the pre-expressions handed to
            // validateWithPreExpressions. A true result counts as a hit and fails the input.
            validateResult = RegExpExecutor.validateWithPreExpressions(expressions.getKey(),
                    expressions.getValue(), false, inputValidate, true);
            if (validateResult) {
            	LOG.error("[WSF-ParamValidate] XSS_ATTACK_VALIDATOR with pre expressions validate fail.");
            	return ValidatorUtil.getResult(errorKey, errorMessage, ValidatorEnum.XSS_ATTACK_VALIDATOR.name(), false);
            }
        }
        // This line is reached only when neither loop reported a hit.
        return new ValidatorResult(true);
    }
}
