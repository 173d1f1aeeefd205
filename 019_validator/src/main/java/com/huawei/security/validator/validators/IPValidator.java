/*
 * Accepts only String inputs that Guava's InetAddresses.isInetAddress parses as an IPv4 or IPv6
 * literal. A null, a non-String object or an unparseable string puts the IP error on the result,
 * and the rule map is not consulted.
 */
package com.huawei.security.validator.validators;

import com.google.common.net.InetAddresses;
import com.huawei.security.validator.bean.ValidatorEnum;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.ValidatorUtil;

import java.util.HashMap;

import org.slf4j.Logger;

/**
 * IPValidator
 */
public class IPValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * inputValidate
     *
     * @param inputValidate
     * @param validateRuleMap
     * @param errorKey
     * @param errorMessage
     * @return ValidatorResult
     */
    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey,
            String errorMessage) {
        ValidatorResult result = new ValidatorResult();
        if (inputValidate == null) {
            LOG.error("[WSF-ParamValidate] Input validate parameter value is null, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.IP_VALIDATOR.name());
            return result;
        }
        boolean validateResult = (inputValidate instanceof String);
        if (!validateResult || !InetAddresses.isInetAddress(String.valueOf(inputValidate))) {
            LOG.error("[WSF-ParamValidate] {} validate fail.", ValidatorEnum.IP_VALIDATOR);
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.IP_VALIDATOR.name());
        }
        return result;
    }
}
