/*
 * Checks that the text form of a value is at least the length given by minLength in the rule map.
 * The optional mark entry picks the unit: characters by default, or UTF-8 bytes when it is extend.
 * Config problems, a null input and a short value each produce an error result tagged
 * MIN_LENGTH_VALIDATOR. Only the short-value and bad-number errors also carry the minLength text.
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

public class MinLengthValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey,
                                         String errorMessage) {
        ValidatorResult result = new ValidatorResult();
        // A missing map or minLength entry is reported as a config error, with no length in the
        // error.
        if (validateRuleMap != null && validateRuleMap.get("minLength") != null) {
            // mark may be absent or extend in any letter case. Any other value is treated as a
            // config error before the input is read.
            if (validateRuleMap.get("mark") != null
                    && !validateRuleMap.get("mark").equalsIgnoreCase("extend")) {
                LOG.error("[WSF-ParamValidate] MIN_LENGTH_VALIDATOR validate fail. "
                        + "MinLengthValidator:attribute mark config error, so the result is false.");
                ValidatorUtil.setErrorResult(result, errorKey, errorMessage,
                        ValidatorEnum.MIN_LENGTH_VALIDATOR.name());
                return result;
            }
            String minLengthString = validateRuleMap.get("minLength");
            String mark = validateRuleMap.get("mark");
            if (inputValidate == null) {
                LOG.error("[WSF-ParamValidate] MIN_LENGTH_VALIDATOR validate fail. Input validate parameter value "
                        + "is null or validate rule is error, so the result is false.");
                ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_LENGTH_VALIDATOR.name(),
                        minLengthString);
                return result;
            }
            try {
                int inputLength;
                // Under extend, each character counts its UTF-8 size: é is 1 character but 2
                // bytes. Without it, length() counts UTF-16 units, so a character outside the
                // basic plane counts as 2.
                if ("extend".equalsIgnoreCase(mark)) {
                    inputLength = inputValidate.toString().getBytes(StandardCharsets.UTF_8).length;
                } else {
                    inputLength = inputValidate.toString().length();
                }
                // A non-numeric minLength is caught below and reported with the configured text.
                int minLength = Integer.parseInt(minLengthString);
                // The minimum is inclusive: minLength 3 accepts abc and rejects ab. A zero or
                // negative minimum passes every non-null input.
                if (inputLength < minLength) {
                    LOG.error("[WSF-ParamValidate] MIN_LENGTH_VALIDATOR validate fail.");
                    ValidatorUtil.setErrorResult(result, errorKey, errorMessage,
                            ValidatorEnum.MIN_LENGTH_VALIDATOR.name(), minLengthString);
                    return result;
                }
                // A long enough value returns the result as it was built.
                return result;
            } catch (NumberFormatException e) {
                LOG.error("[WSF-ParamValidate] MIN_LENGTH_VALIDATOR validate fail. Set minLength {} is not valid.",
                        minLengthString);
                ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_LENGTH_VALIDATOR.name(),
                        minLengthString);
                return result;
            }
        } else {
            LOG.error("[WSF-ParamValidate] MIN_LENGTH_VALIDATOR validate fail. "
                    + "MinLengthValidator:attribute minLength config error, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_LENGTH_VALIDATOR.name());
            return result;
        }
    }
}
