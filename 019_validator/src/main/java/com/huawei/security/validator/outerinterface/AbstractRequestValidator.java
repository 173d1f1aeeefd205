/*
 * Adapts the generic Validator entry point for subclasses that check a request parameter map.
 * inputValidate accepts untyped input and, when it is a PublicData, takes its request data map and
 * hands it to the abstract validate, passing the rule map and error name and value through
 * unchanged. Null input, or input of any other type, gets a ValidatorResult marked as an error by
 * ValidatorUtil, and the subclass is never called.
 */
package com.huawei.security.validator.outerinterface;

import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.util.ValidatorUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * 验证参数器抽象类
 */
public abstract class AbstractRequestValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Validates parameters.
     *
     * @param requestParams request parameters
     * @param validateRuleMap validation rule parameters
     * @param errorParamName error parameter name
     * @param errorParamValue error parameter value
     * @return defined validation result
     */
    public abstract ValidatorResult validate(Map<String, String[]> requestParams,
                                             HashMap<String, String> validateRuleMap,
                                             String errorParamName,
                                             String errorParamValue);

    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap,
                                         String errorParamName, String errorParamValue) {
        // The null test must come first: instanceof is false for null, so without it a null input
        // would fall into the type-error branch and report the wrong code.
        if (inputValidate == null) {
            LOG.error("[WSF-ParamValidate] AbstractRequestValidator:Input validate parameter value is null,"
                    + " so the result is false.");
            ValidatorResult result = new ValidatorResult();
            // PARAM_VALUE_CANNOT_NULL lets callers tell missing input apart from input of the
            // wrong type.
            ValidatorUtil.setErrorResult(result, errorParamName, errorParamValue, "PARAM_VALUE_CANNOT_NULL");
            return result;
        } else if (inputValidate instanceof PublicData) {
            PublicData publicData = (PublicData) inputValidate;
            // Only the request parameter map reaches the subclass; the other contents of
            // PublicData are not passed on.
            return validate(publicData.getRequestData(), validateRuleMap, errorParamName,
                    errorParamValue);
        } else {
            ValidatorResult result = new ValidatorResult();
            LOG.error("[WSF-ParamValidate] AbstractRequestValidator: Input validate parameter"
                    + " failed in downcasting.");
            // Any object that is not a PublicData, for example a plain Map, ends here with
            // PARAM_PATTERN_TYPE_ERROR.
            ValidatorUtil.setErrorResult(result, errorParamName, errorParamValue,
                "PARAM_PATTERN_TYPE_ERROR");
            return result;
        }
    }
}
