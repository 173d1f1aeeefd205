/*
 * Checks an input value against a regular expression read from the rule map under "rule". By
 * default the pattern is an allow pattern; when "blacklistcheck" is true it becomes a deny
 * pattern. A null input, a missing map or rule, a malformed pattern, or a failed check each return
 * a failed result coded REGEXP_VALIDATOR; otherwise the result passes.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.validator.bean.ValidatorEnum;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.RegExpExecutor;
import com.huawei.security.validator.util.ValidatorUtil;

import java.util.HashMap;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;

/**
 * RegExpValidator is a implement of Validator interface. The rule can be configurable. <br>
 *
 */
public class RegExpValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey,
            String errorMessage) {
        String errorCode = ValidatorEnum.REGEXP_VALIDATOR.name();
        if (inputValidate == null) {
        	LOG.error("[WSF-ParamValidate] Input validate parameter value is null, so the result is false.");
			return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false);
        }
        if (validateRuleMap == null || validateRuleMap.get("rule") == null) {
        	LOG.error("[WSF-ParamValidate] RegExpValidator:attribute rule config error, so the result is false.");
			return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false);
        }

        // Matching defaults to case-insensitive. Any non-empty value other than "true" (ignoring
        // case) parses to false, and this value is not trimmed, so " true" stays false.
        boolean caseSensitive = false;
        String sensitive = validateRuleMap.get("caseSensitive");
        if (!EmptyUtils.isEmpty(sensitive)) {
            caseSensitive = Boolean.parseBoolean(sensitive);
        }

        boolean isBlacklistcheck = false;
        String blacklistcheck = validateRuleMap.get("blacklistcheck");
        // Unlike caseSensitive, this flag is trimmed, so " TRUE " turns on deny-list mode, while a
        // missing key keeps allow-list mode.
        if (blacklistcheck != null && "true".equalsIgnoreCase(blacklistcheck.trim())) {
            isBlacklistcheck = true;
        }

        String inputExpression = validateRuleMap.get("rule");

        boolean validateSuccess;
        try {
            validateSuccess = RegExpExecutor.validate(inputExpression, caseSensitive, inputValidate, false);
            // One comparison covers both modes: allow mode (false) fails when validate returns
            // false, and deny mode (true) fails when it returns true. For example, in deny mode a
            // result of true gives true == true, so the input fails.
            if (isBlacklistcheck == validateSuccess) {
            	LOG.error("[WSF-ParamValidate] REGEXP_VALIDATOR validate fail.");
				return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false);
            }
        } catch (PatternSyntaxException e) {
            LOG.error("[WSF-ParamValidate] The regexp for RegExpValidator is wrong. wrong message: {}.",
                    LogUtils.cleanLog(e.getMessage()));
			return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false);
        }
        return new ValidatorResult(true);
    }
}
