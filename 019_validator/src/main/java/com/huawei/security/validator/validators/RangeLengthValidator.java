/*
 * Checks that the string form of a value has a length between minLength and maxLength from the
 * rule map. It counts characters by default, or UTF-8 bytes when mark is extend. Unlike the other
 * length check, it builds each failure with ValidatorUtil.getResult. On success it returns a new
 * ValidatorResult(true). Both limits are added to failures once they are known.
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

public class RangeLengthValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey,
                                         String errorMessage) {
        // Both limits must be present before mark or the input is looked at. Otherwise the failure
        // carries no limits.
        if (validateRuleMap == null || validateRuleMap.get("minLength") == null
                || validateRuleMap.get("maxLength") == null) {
            LOG.error("[WSF-ParamValidate] "
                    + "Attribute minLength or maxLength config error, so the result is false.");
            String errorCode = ValidatorEnum.RANGE_LENGTH_VALIDATOR.name();
            return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false);
        }

        // An absent mark means character counting. Any value other than extend, in any case, is a
        // config error.
        if (validateRuleMap.get("mark") != null
                && !validateRuleMap.get("mark").equalsIgnoreCase("extend")) {
            LOG.error("[WSF-ParamValidate] Attribute mark config error, so the result is false.");
            String errorCode = ValidatorEnum.RANGE_LENGTH_VALIDATOR.name();
            return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false);
        }
        String minLength = validateRuleMap.get("minLength");
        String maxLength = validateRuleMap.get("maxLength");
        String mark = validateRuleMap.get("mark");

        // A null input fails before parsing, so a malformed limit is not reported for it.
        if (inputValidate == null) {
            LOG.error("[WSF-ParamValidate] RangeLengthValidator:Input parameter value is null, "
                    + "so the result is false.");
            String errorCode = ValidatorEnum.RANGE_LENGTH_VALIDATOR.name();
            return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false, minLength, maxLength);
        }
        try {
            // Either limit being non-numeric raises NumberFormatException, which is caught below
            // and reported with both configured texts.
            int minValue = Integer.parseInt(validateRuleMap.get("minLength"));
            int maxValue = Integer.parseInt(validateRuleMap.get("maxLength"));
            String valueString = String.valueOf(inputValidate);
            //待校验字符串长度
            int valueStringLength;
            // 用于判断是按字符长度还是按utf-8字节数长度校验,默认按字符长度
            if ("extend".equalsIgnoreCase(mark)) {
                // Byte counting makes é count 2 instead of 1, so with maxLength 1 it passes by
                // default and fails under extend.
                valueStringLength = valueString.getBytes(StandardCharsets.UTF_8).length;
            } else {
                valueStringLength = valueString.length();
            }
            // 长度不符
            if (valueStringLength < minValue || valueStringLength > maxValue) {
                // Limits are inclusive: with min 2 and max 5, abcde passes and abcdef fails. If
                // min exceeds max, no length can pass.
                LOG.error("[WSF-ParamValidate] RANGE_LENGTH_VALIDATOR validate fail.");
                String errorCode = ValidatorEnum.RANGE_LENGTH_VALIDATOR.name();
                return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false, minLength, maxLength);
            }
        } catch (NumberFormatException e) {
            LOG.error("[WSF-ParamValidate] RANGE_LENGTH_VALIDATOR validate fail. "
                    + "Set maxLength or minLength is not valid, minLength is {}, maxLength is {}.", minLength,
                    maxLength);
            String errorCode = ValidatorEnum.RANGE_LENGTH_VALIDATOR.name();
            return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false, minLength, maxLength);
        }
        // This is reached only when the length falls within both limits.
        return new ValidatorResult(true);
    }
}
