/*
 * Checks the input's length against the integer given under "maxLength", counting the characters
 * of toString, or its UTF-8 bytes when "mark" is "extend". Configuration is checked before the
 * input, so a missing map or maxLength, or a mark other than extend, fails without looking at the
 * value. Failures after that pass maxLengthString to setErrorResult as an extra argument.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.validator.bean.ValidatorEnum;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.ValidatorUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.slf4j.Logger;

/**
 * MaxLengthValidator validate value max length
 */
public class MaxLengthValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * inputValidate
     *
     * @param inputValidate the Object value which need to be validate.
     * @param validateRuleMap include key-value of attributes.
     * @param errorKey error key.
     * @param errorMessage error message.
     * @return ValidatorResult
     */
    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey,
            String errorMessage) {
        ValidatorResult result = new ValidatorResult();
        if (validateRuleMap == null || validateRuleMap.get("maxLength") == null) {
            LOG.error(
                    "[WSF-ParamValidate] MAX_LENGTH_VALIDATOR validate fail. MaxLengthValidator:attribute maxLength config error, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage,
                    ValidatorEnum.MAX_LENGTH_VALIDATOR.name());
            return result;
        }
        // mark is optional, but when present it must be "extend" in any case; any other value
        // counts as a configuration error.
        if (validateRuleMap.get("mark") != null
                && !validateRuleMap.get("mark").equalsIgnoreCase("extend")) {
            LOG.error(
                    "[WSF-ParamValidate] MAX_LENGTH_VALIDATOR validate fail. MaxLengthValidator:attribute mark config error, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage,
                    ValidatorEnum.MAX_LENGTH_VALIDATOR.name());
            return result;
        }
        String maxLengthString = validateRuleMap.get("maxLength");
        String mark = validateRuleMap.get("mark");
        // The null check comes after the configuration checks, so a bad configuration is reported
        // even for a null input.
        if (inputValidate == null) {
            LOG.error(
                    "[WSF-ParamValidate] MAX_LENGTH_VALIDATOR validate fail. Input validate parameter value is null, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage,
                    ValidatorEnum.MAX_LENGTH_VALIDATOR.name(),
                    new String[]{maxLengthString});
            return result;
        }
        try {
            // "extend" counts UTF-8 bytes instead of characters
            int inputLength = "extend".equalsIgnoreCase(mark)
                    ? (inputValidate.toString().getBytes(StandardCharsets.UTF_8).length)
                    : inputValidate.toString().length();
            int maxLength = Integer.parseInt(maxLengthString);
            // A length equal to the limit passes, a maxLength of 0 lets only empty text through,
            // and a negative one rejects every input.
            if (inputLength <= maxLength) {
                return result;
            }
            LOG.error("[WSF-ParamValidate] MAX_LENGTH_VALIDATOR validate fail.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage,
                    ValidatorEnum.MAX_LENGTH_VALIDATOR.name(),
                    new String[]{maxLengthString});
            return result;
        } catch (NumberFormatException e) {
            LOG.error(
                    "[WSF-ParamValidate] MAX_LENGTH_VALIDATOR validate fail. Set maxLength {} is not valid.",
                    maxLengthString);
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage,
                    ValidatorEnum.MAX_LENGTH_VALIDATOR.name(),
                    new String[]{maxLengthString});
            return result;
        }
    }
}
