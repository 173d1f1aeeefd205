/*
 * Blacklist check: the regex supplied under the "rule" key of the rule map is run against the
 * input, and a match makes the result fail. A null input, a missing map or rule, or a rule that
 * does not compile also fails. This is the reverse of the whitelist validators, because success
 * here means the pattern was not found.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.validator.bean.ValidatorEnum;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.RegExpExecutor;
import com.huawei.security.validator.util.ValidatorUtil;

import java.util.HashMap;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;

/**
 * BlackValidator
 */
public class BlackValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * inputValid
     *
     * @param inputValidate inputValidate
     * @param validateRuleMap validateRuleMap
     * @param errorKey errorKey
     * @param errorMessage errorMessage
     * @return ValidatorResult
     */
    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey,
            String errorMessage) {
        ValidatorResult result = new ValidatorResult(true);
        String errorCode = ValidatorEnum.BLACK_VALIDATOR.name();
        if (inputValidate == null) {
            LOG.error("[WSF-ParamValidate] Input validate parameter value is null, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, errorCode);
            return result;
        }
        // check param , ensure rule config not null
        if (validateRuleMap == null || validateRuleMap.get("rule") == null) {
            LOG.error("[WSF-ParamValidate] BlackValidator:attribute rule config error, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, errorCode);
            return result;
        }
        String expression = validateRuleMap.get("rule");
        try {
            // A true result means the forbidden pattern was found, so the error is set on a match
            // rather than on a mismatch.
            boolean validateResult = RegExpExecutor.validate(expression, false, inputValidate, true);
            if (validateResult) {
                LOG.error("[WSF-ParamValidate] BLACK_VALIDATOR validate fail.");
                ValidatorUtil.setErrorResult(result, errorKey, errorMessage, errorCode);
            }
        } catch (PatternSyntaxException ex) {
            LOG.error("[WSF-ParamValidate] The regexp for BlackValidator is wrong. wrong message: {}.",
                    LogUtils.cleanLog(ex.getMessage()));
            // A pattern that cannot compile returns a new failed result built by ValidatorUtil
            // instead of the one prepared above, and the exception message goes through
            // LogUtils.cleanLog before it is logged.
            return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false);
        }
        return result;
    }
}
