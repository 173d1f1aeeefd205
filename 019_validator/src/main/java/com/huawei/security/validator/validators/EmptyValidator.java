/*
 * Rejects empty input unless the rule map allows it: the input fails only when it is null or empty
 * and the "empty" setting is absent, blank according to EmptyUtils, or "false" in any case. Any
 * other value of "empty", such as "true", lets empty input through, and non-empty input always
 * passes.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.validator.bean.ValidatorEnum;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.ValidatorUtil;

import java.util.HashMap;

import org.slf4j.Logger;
import org.springframework.util.StringUtils;

/**
 * EmptyValidator
 *
 */
public class EmptyValidator implements Validator {

    private static final Logger LOG = WSFValidatorLog.getLogger();


    /**
     *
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
        // validateRuleMap must not be null, because it is read before anything else.
        String empty = validateRuleMap.get("empty");
        if (StringUtils.isEmpty(inputValidate) && (EmptyUtils.isEmpty(empty) || "false".equalsIgnoreCase(empty))) {
            LOG.error("[WSF-ParamValidate] EMPTY_VALIDATOR validate fail.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.EMPTY_VALIDATOR.name());
        }
        return result;
    }
}
