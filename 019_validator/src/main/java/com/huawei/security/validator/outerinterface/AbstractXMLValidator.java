package com.huawei.security.validator.outerinterface;

import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.util.ValidatorUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Abstract class for validating XML parameters.
 */
public abstract class AbstractXMLValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Routes PublicData inputs to validate with the XML body and the request parameter map; null
     * and other types become error results.
     */
    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap,
                                         String errorParamName, String errorParamValue) {
        // Null input is reported as PARAM_VALUE_CANNOT_NULL and validate is never reached.
        if (inputValidate == null) {
            LOG.error("[WSF-ParamValidate] AbstractXMLValidator:Input validate parameter value is null,"
                    + " so the result is false.");
            ValidatorResult result = new ValidatorResult();
            ValidatorUtil.setErrorResult(result, errorParamName, errorParamValue,
                "PARAM_VALUE_CANNOT_NULL");
            return result;
        } else if (inputValidate instanceof PublicData) {
            PublicData publicData = (PublicData) inputValidate;
            Map<String, String[]> paramMap = publicData.getRequestData();
            // The XML body goes in as the String to check; the parameter map is passed as an
            // Object, so subclasses cast it back themselves.
            return validate(publicData.getXmlData(), paramMap, validateRuleMap,
                    errorParamName, errorParamValue);
        } else {
            // Inputs that are not PublicData fail with PARAM_PATTERN_TYPE_ERROR.
            ValidatorResult result = new ValidatorResult();
            LOG.error("[WSF-ParamValidate] AbstractUrlPathValidator: Input validate parameter"
                    + " failed in downcasting.");
            ValidatorUtil.setErrorResult(result, errorParamName, errorParamValue,
                "PARAM_PATTERN_TYPE_ERROR");
            return result;
        }
    }

    /**
     * Validates the XML document.
     *
     * @param normalizedXml normalized XML data
     * @param requestParams request parameters which has the same key with XML root node
     * @param validateRuleMap validation rule parameters
     * @param errorParamName error parameter name
     * @param errorParamValue error parameter value
     * @return defined validation result
     */
    public abstract ValidatorResult validate(String normalizedXml, Object requestParams,
                                             HashMap<String, String> validateRuleMap, String errorParamName,
                                             String errorParamValue);
}
