/*
 * Carries one validator's attributes as a name-to-value string map. The map is null until set and
 * is returned as the same instance.
 */
package com.huawei.security.validator.bean;

import java.util.HashMap;

/**
 * <校验的bean>
 *
 */
public class ValidatorBean {
    /** 用于保持校验参数 **/
    private HashMap<String, String> validatorAttributeValue;

    public HashMap<String, String> getValidatorAttributeValue() {
        return validatorAttributeValue;
    }

    public void setValidatorAttributeValue(HashMap<String, String> validatorAttributeValue) {
        this.validatorAttributeValue = validatorAttributeValue;
    }

}
