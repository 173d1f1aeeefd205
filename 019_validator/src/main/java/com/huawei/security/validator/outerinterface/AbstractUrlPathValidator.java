/*
 * Sends URL path variable checks to subclasses. inputValidate needs a PublicData: it reads the
 * path-variable map from the URL path parameter and the request parameter map, then passes both,
 * with the rules and error name and value, to the abstract validate. Null or wrongly typed input
 * gets an error result without reaching the subclass.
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
 * URL path parameters validator abstract class.
 */
public abstract class AbstractUrlPathValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap,
                                         String errorParamName, String errorParamValue) {
        // Null is tested before instanceof, which would be false for null, so that this case gets
        // its own error code.
        if (inputValidate == null) {
            LOG.error("[WSF-ParamValidate] AbstractUrlPathValidator:Input validate parameter"
                    + " value is null, so the result is false.");
            ValidatorResult result = new ValidatorResult();
            // The result is filled with the caller's error name and value and the code
            // PARAM_VALUE_CANNOT_NULL.
            ValidatorUtil.setErrorResult(result, errorParamName, errorParamValue, "PARAM_VALUE_CANNOT_NULL");
            return result;
        } else if (inputValidate instanceof PublicData) {
            PublicData publicData = (PublicData) inputValidate;
            Map<String, String[]> paramMap = publicData.getRequestData();
            // The path map is the first argument and the request map the second, matching the
            // order in validate; the request map is typed as Object there, so subclasses must cast
            // it themselves.
            return validate(publicData.getUrlPathParameter().getUrlPathMap(), paramMap,
                    validateRuleMap, errorParamName, errorParamValue);
        } else {
            ValidatorResult result = new ValidatorResult();
            LOG.error("[WSF-ParamValidate] AbstractUrlPathValidator: Input validate parameter"
                    + " failed in downcasting.");
            // Any input that is not a PublicData is reported as PARAM_PATTERN_TYPE_ERROR.
            ValidatorUtil.setErrorResult(result, errorParamName, errorParamValue, "PARAM_PATTERN_TYPE_ERROR");
            return result;
        }
    }

    /**
     * Validates URL parameters.
     *
     * @param urlPathParams  parameters for URL path
     * @param requestParams  request parameters
     * @param validateRuleMap validation rule parameters
     * @param errorParamName error parameter
     * @param errorParamValue error parameter value
     * @return validation result
     */
    public abstract ValidatorResult validate(Map<String, String> urlPathParams,
                                             Object requestParams, HashMap<String, String> validateRuleMap,
                                             String errorParamName,
                                             String errorParamValue);
}
