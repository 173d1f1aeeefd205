/*
 * Checks that a numeric value lies between minValue and maxValue from the rule map, both
 * inclusive. A failure is reported with the RANGE_VALIDATOR code and both bounds. The input's
 * String.valueOf text is compared as BigDecimal when either bound contains a dot, otherwise as
 * long. A value outside the range only clears the result's flag. The shared error step below then
 * fills in the details.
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

public class RangeValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey,
                                         String errorMessage) {
        ValidatorResult result = new ValidatorResult();
        // Both bounds must be configured, or the failure carries no bounds at all.
        if (validateRuleMap != null && validateRuleMap.get("minValue") != null
                && validateRuleMap.get("maxValue") != null) {
            String minConfig = validateRuleMap.get("minValue");
            String maxConfig = validateRuleMap.get("maxValue");
            if (inputValidate == null) {
                LOG.error("[WSF-ParamValidate] RangeValidator:Input validate parameter value is null, "
                        + "so the result is false.");
                String errorCode = ValidatorEnum.RANGE_VALIDATOR.name();
                ValidatorUtil.setErrorResult(result, errorKey, errorMessage, errorCode, minConfig, maxConfig);
                return result;
            }
            try {
                String inputString = String.valueOf(inputValidate);
                // One decimal bound is enough to switch both to BigDecimal: min 0 and max 1.5
                // accept 1.25. With min 1 and max 5, input 3.0 goes the long way, cannot be
                // parsed, and fails.
                if (minConfig.contains(".") || maxConfig.contains(".")) {
                    BigDecimal minDecimal = new BigDecimal(minConfig);
                    BigDecimal maxDecimal = new BigDecimal(maxConfig);
                    BigDecimal inputDecimal = new BigDecimal(inputString);
                    // compareTo ignores scale, so an input of 1.50 equals a max of 1.5 and passes.
                    if (inputDecimal.compareTo(minDecimal) < 0 || inputDecimal.compareTo(maxDecimal) > 0) {
                        result.setValidateResule(false);
                    }
                } else {
                    // Any of these parses can throw, including for numbers beyond the long range.
                    // All such failures land in the catch below.
                    if (Long.parseLong(inputString) < Long.parseLong(minConfig)
                            || Long.parseLong(inputString) > Long.parseLong(maxConfig)) {
                        result.setValidateResule(false);
                    }
                }
            } catch (NumberFormatException e) {
                // The BigDecimal constructor also throws NumberFormatException on bad text. So a
                // bad bound and a bad input are reported the same way.
                LOG.error("[WSF-ParamValidate] RANGE_VALIDATOR validate fail, Parameter is not valid.");
                String errorCode = ValidatorEnum.RANGE_VALIDATOR.name();
                ValidatorUtil.setErrorResult(result, errorKey, errorMessage, errorCode, minConfig, maxConfig);
                return result;
            }

            // An out-of-range value only cleared the flag, so the error key, message and bounds
            // are added here.
            if (!result.isValidateResule()) {
                LOG.error("[WSF-ParamValidate] RANGE_VALIDATOR validate fail.");
                String errorCode = ValidatorEnum.RANGE_VALIDATOR.name();
                ValidatorUtil.setErrorResult(result, errorKey, errorMessage, errorCode, minConfig, maxConfig);
                return result;
            }
            return result;
        } else {
            LOG.error("[WSF-ParamValidate] RangeValidator:attribute minValue or maxValue config error, "
                    + "so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.RANGE_VALIDATOR.name());
            return result;
        }
    }
}
