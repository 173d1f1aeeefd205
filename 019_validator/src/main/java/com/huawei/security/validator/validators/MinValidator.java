/*
 * Checks that a value is no smaller than the bound stored under minValue in the rule map, and
 * reports a failure with the MIN_VALIDATOR code. inputValidate turns the input into text with
 * toString and sends it, with the bound, to a helper. A bound containing a dot goes to the
 * BigDecimal helper, any other bound to the long helper. The helpers share the caller's result
 * object: they only clear its pass flag on a low value. inputValidate then adds the error key,
 * message and bound.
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

public class MinValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * With no map or minValue entry, the error result carries no bound. A null input fails with
     * the bound attached, before anything is parsed.
     */
    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey,
                                         String errorMessage) {
        ValidatorResult result = new ValidatorResult();
        if (validateRuleMap != null && validateRuleMap.get("minValue") != null) {
            String configMin = validateRuleMap.get("minValue");
            if (inputValidate == null) {
                LOG.error("[WSF-ParamValidate] Input validate parameter value is null.");
                ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_VALIDATOR.name(),
                        configMin);
                return result;
            }
            // Only the bound's text decides the type. minValue 0.5 compares 0.50 as BigDecimal and
            // accepts it. minValue 1 sends input 1.5 to Long.parseLong, which cannot parse it, so
            // it fails.
            if (configMin.contains(".")) {
                validateDecimalParam(configMin, inputValidate.toString(), result, errorKey, errorMessage);
            } else {
                validateLongParam(configMin, inputValidate.toString(), result, errorKey, errorMessage);
            }
            // The helpers mark a low value as failed without details, so the error fields are
            // filled in here.
            if (!result.isValidateResule()) {
                LOG.error("[WSF-ParamValidate] MIN_VALIDATOR validate fail.");
                ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_VALIDATOR.name(),
                        configMin);
                return result;
            }
            return result;
        } else {
            LOG.error("[WSF-ParamValidate] MinValidator:attribute minValue config error, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_VALIDATOR.name());
            return result;
        }
    }

    /**
     * The bound is parsed first, so a malformed configuration is reported even when the input is
     * also bad. Each parse failure writes the error result and returns.
     */
    private void validateDecimalParam(String configMin, String inputData, ValidatorResult result, String errorKey,
                                      String errorMessage) {
        BigDecimal bigDecimalConfigMin;
        try {
            bigDecimalConfigMin = new BigDecimal(configMin);
        } catch (NumberFormatException e) {
            LOG.error("[WSF-ParamValidate] MIN_VALIDATOR validate fail, config min value {} isn't correct.", configMin);
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_VALIDATOR.name(),
                    configMin);
            return;
        }
        BigDecimal bigDecimalInput;
        try {
            bigDecimalInput = new BigDecimal(inputData);
        } catch (NumberFormatException e) {
            LOG.error("[WSF-ParamValidate] MIN_VALIDATOR validate fail, input value {} isn't digit.", configMin);
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_VALIDATOR.name(),
                    configMin);
            return;
        }
        // compareTo ignores scale, so 2.0 equals 2.00. Only a bound strictly greater than the
        // input fails it.
        if (bigDecimalConfigMin.compareTo(bigDecimalInput) > 0) {
            result.setValidateResule(false);
        }
    }

    /**
     * Parsing as long rejects fractions and any number beyond the long range. Both cases take the
     * parse-failure path.
     */
    private void validateLongParam(String configMin, String inputData, ValidatorResult result, String errorKey,
                                   String errorMessage) {
        long configMinLong;
        try {
            configMinLong = Long.parseLong(configMin);
        } catch (NumberFormatException e) {
            LOG.error("[WSF-ParamValidate] MIN_VALIDATOR validate fail, config min value {} isn't correct.", configMin);
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_VALIDATOR.name(),
                    configMin);
            return;
        }
        long inputLong;
        try {
            inputLong = Long.parseLong(inputData);
        } catch (NumberFormatException e) {
            LOG.error("[WSF-ParamValidate] MIN_VALIDATOR validate fail, input value {} isn't digit.", configMin);
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_VALIDATOR.name(),
                    configMin);
            return;
        }
        // The bound is inclusive: minValue -5 accepts -5 and rejects -6.
        if (inputLong < configMinLong) {
            result.setValidateResule(false);
        }
    }
}
