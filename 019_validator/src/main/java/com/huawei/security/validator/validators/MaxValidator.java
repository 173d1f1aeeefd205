/*
 * Checks that a value is no larger than the bound stored under maxValue in the rule map, and
 * reports a failure through a ValidatorResult tagged with the MAX_VALIDATOR code. inputValidate
 * reads the bound and turns the input into text with toString. It passes both to one of two
 * helpers that share its result object. A helper only clears the pass flag on a value that is too
 * large, and inputValidate then attaches the error details. Text in the bound decides the helper:
 * a bound with a dot is compared as BigDecimal, any other as long.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.validator.bean.ValidatorEnum;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.ValidatorUtil;

import java.math.BigDecimal;
import java.util.HashMap;

import org.slf4j.Logger;

public class MaxValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * A missing rule map or maxValue entry is a configuration error and is reported without
     * reading the input. A null input is rejected before any parsing is done.
     */
    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey,
                                         String errorMessage) {
        ValidatorResult result = new ValidatorResult();
        if (validateRuleMap != null && validateRuleMap.get("maxValue") != null) {
            String maxConfig = validateRuleMap.get("maxValue");
            if (inputValidate == null) {
                LOG.error("[WSF-ParamValidate] Input validate parameter value is null.");
                ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MAX_VALIDATOR.name(),
                        maxConfig);
                return result;
            }
            // The bound picks the number type, not the input. maxValue 10.5 with input 10.50 goes
            // the BigDecimal way and passes. maxValue 10 with input 10.5 goes the long way, where
            // 10.5 cannot be parsed, so it is rejected.
            if (maxConfig.contains(".")) {
                validateDecimalParam(maxConfig, inputValidate.toString(), result, errorKey, errorMessage);
            } else {
                validateLongParam(maxConfig, inputValidate.toString(), result, errorKey, errorMessage);
            }
            // A too-large value only clears the flag, so the error key, message and bound are
            // added here.
            if (!result.isValidateResule()) {
                LOG.error("[WSF-ParamValidate] MAX_VALIDATOR validate fail.");
                ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MAX_VALIDATOR.name(),
                        maxConfig);
                return result;
            }
            return result;
        } else {
            LOG.error("[WSF-ParamValidate] MaxValidator:attribute maxValue config error, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MAX_VALIDATOR.name());
            return result;
        }
    }

    /**
     * The bound is parsed before the input, so a bad bound is reported first. Either parse failure
     * writes the error result and returns early.
     */
    private void validateDecimalParam(String maxConfig, String inputData, ValidatorResult result, String errorKey,
                                      String errorMessage) {
        BigDecimal bigDecimalMaxConfig;
        try {
            bigDecimalMaxConfig = new BigDecimal(maxConfig);
        } catch (NumberFormatException e) {
            LOG.error("[WSF-ParamValidate] MAX_VALIDATOR validate fail, config max value {} isn't correct.", maxConfig);
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MAX_VALIDATOR.name(),
                    maxConfig);
            return;
        }
        BigDecimal bigDecimalInput;
        try {
            bigDecimalInput = new BigDecimal(inputData);
        } catch (NumberFormatException e) {
            LOG.error("[WSF-ParamValidate] MAX_VALIDATOR validate fail, input value {} isn't digit.", maxConfig);
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MAX_VALIDATOR.name(),
                    maxConfig);
            return;
        }
        // compareTo ignores scale, so 5.0 equals 5.00. Only an input strictly above the bound
        // fails.
        if (bigDecimalMaxConfig.compareTo(bigDecimalInput) < 0) {
            result.setValidateResule(false);
        }
    }

    /**
     * A fraction or a number outside the long range, such as 9223372036854775808, counts as a
     * parse failure.
     */
    private void validateLongParam(String maxConfig, String inputData, ValidatorResult result, String errorKey,
                                   String errorMessage) {
        long maxConfigLong;
        try {
            maxConfigLong = Long.parseLong(maxConfig);
        } catch (NumberFormatException e) {
            LOG.error("[WSF-ParamValidate] MAX_VALIDATOR validate fail, config max value {} isn't correct.", maxConfig);
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MAX_VALIDATOR.name(),
                    maxConfig);
            return;
        }
        long inputLong;
        try {
            inputLong = Long.parseLong(inputData);
        } catch (NumberFormatException e) {
            LOG.error("[WSF-ParamValidate] MAX_VALIDATOR validate fail, input value {} isn't digit.", maxConfig);
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MAX_VALIDATOR.name(),
                    maxConfig);
            return;
        }
        // The bound is inclusive: maxValue 100 accepts 100 and rejects 101.
        if (inputLong > maxConfigLong) {
            result.setValidateResule(false);
        }
    }
}
