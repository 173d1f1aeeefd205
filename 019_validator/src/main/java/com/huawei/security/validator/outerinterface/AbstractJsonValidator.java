package com.huawei.security.validator.outerinterface;

import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.util.ValidatorUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Abstract JSON validator. Use it to implement your own JSON validation functionality.
 * 自定义json参数验证器
 */
public abstract class AbstractJsonValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Validates the normalized data.
     *
     * @param normalizedData normalized data
     * @param requestParams request parameters which has the same key with JSON root node
     * @param validateRuleMap validation rule parameters
     * @param errorParamName error parameter name
     * @param errorParamValue error parameter value
     * @return defined validation result
     */
    public abstract ValidatorResult validate(String normalizedData, Object requestParams,
                                             HashMap<String, String> validateRuleMap,
                                             String errorParamName,
                                             String errorParamValue);

    /**
     * Dispatches on the runtime type of the input: null and non-PublicData inputs never reach
     * validate and get an error result with a fixed code instead.
     */
    @Override
    public ValidatorResult inputValidate(Object inputValidate,
                                         HashMap<String, String> validateRuleMap,
                                         String errorParamName,
                                         String errorParamValue) {
        // A null input is reported as PARAM_VALUE_CANNOT_NULL, so subclasses can assume validate
        // only ever sees data taken from a PublicData instance.
        if (inputValidate == null) {
            ValidatorResult result = new ValidatorResult();
            LOG.error("[WSF-ParamValidate] AbstractJsonValidator: Input validate parameter"
                    + " value is null, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorParamName, errorParamValue, "PARAM_VALUE_CANNOT_NULL");
            return result;
        } else if (inputValidate instanceof PublicData) {
            PublicData publicData = (PublicData) inputValidate;
            Map<String, String[]> paramMap = publicData.getRequestData();
            // Passes the JSON body as the data to check and the request parameter map as the
            // second argument, which the subclass sees only as an Object.
            return validate(publicData.getJsonData(),
                    paramMap, validateRuleMap, errorParamName, errorParamValue);
        } else {
            // Any other input type fails with PARAM_PATTERN_TYPE_ERROR rather than throwing a
            // ClassCastException.
            ValidatorResult result = new ValidatorResult();
            LOG.error("[WSF-ParamValidate] AbstractJsonValidator: Input validate parameter"
                    + " failed in downcasting.");
            ValidatorUtil.setErrorResult(result, errorParamName, errorParamValue, "PARAM_PATTERN_TYPE_ERROR");
            return result;
        }
    }
}
