package com.huawei.security.validator.outerinterface;

import com.huawei.security.validator.bean.ValidatorResult;

import java.util.HashMap;

/**
 * 验证器顶层接口
 */
public interface Validator {
    /**
     * Inputs parameters for validation.
     *
     * @param inputValidate parameters to be validated
     * @param validateRuleMap validation rule parameters
     * @param errorParamName error parameter name
     * @param errorParamValue error parameter value
     * @return defined validation result
     */
    ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorParamName,
                                  String errorParamValue);
}
