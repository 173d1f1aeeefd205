package com.huawei.security.validator.bean;

import java.util.List;

/**
 * Settings every configured parameter has: its name, how its errors are reported, whether it is
 * required, how many values it may carry and the validators that check each value.
 */
public class BasicParamConfigBean {
    private String name;

    private String errorKey;

    private String errorMessage;

    /**
     * False by default, so a parameter is optional unless set.
     */
    private boolean required;

    /**
     * Defaults to 0 until set; this bean does not check the range.
     */
    private int maxArraySize;

    /**
     * Stored and returned as given without a copy, so changes through either reference are shared.
     * It is null until set.
     */
    private List<ValidatorBean> validatorList;

    public BasicParamConfigBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getErrorKey() {
        return errorKey;
    }

    public void setErrorKey(String errorKey) {
        this.errorKey = errorKey;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public int getMaxArraySize() {
        return maxArraySize;
    }

    public void setMaxArraySize(int maxArraySize) {
        this.maxArraySize = maxArraySize;
    }

    public List<ValidatorBean> getValidatorList() {
        return validatorList;
    }

    public void setValidatorList(List<ValidatorBean> validatorList) {
        this.validatorList = validatorList;
    }
}
