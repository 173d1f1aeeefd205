/*
 * Holds root-level validation settings: URL patterns to exclude, whether all URLs are checked, a
 * state code, a fail path and an error handler class name. allUrlCheck defaults to true and the
 * state code to ValidateConstant.DEFAULT_STATE_CODE_VALUE. The two strings default to empty
 * strings, not null.
 */
package com.huawei.security.validator.bean;

import com.huawei.security.validator.util.ValidateConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置根节点类的javabean
 *
 */
public class RootParamValidatorsBean {
    private List<String> excludeUrlPattern;

    private boolean allUrlCheck = true;

    private int stateCode = ValidateConstant.DEFAULT_STATE_CODE_VALUE;

    private String failPath = "";

    private String errorHandlerClassName = "";

    public String getErrorHandlerClassName() {
        return errorHandlerClassName;
    }

    public void setErrorHandlerClassName(String errorHandlerClassName) {
        this.errorHandlerClassName = errorHandlerClassName;
    }

    /**
     * Creates and stores an empty ArrayList on first call, so callers can add patterns to the
     * returned list; after setExcludeUrlPattern(null), the next call creates a new list.
     */
    public List<String> getExcludeUrlPattern() {
        if (excludeUrlPattern == null) {
            excludeUrlPattern = new ArrayList<>(10);
        }
        return excludeUrlPattern;
    }

    public void setExcludeUrlPattern(List<String> excludeUrlPattern) {
        this.excludeUrlPattern = excludeUrlPattern;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public String getFailPath() {
        return failPath;
    }

    public void setFailPath(String failPath) {
        this.failPath = failPath;
    }

    public boolean isAllUrlCheck() {
        return allUrlCheck;
    }

    public void setAllUrlCheck(boolean allUrlCheck) {
        this.allUrlCheck = allUrlCheck;
    }
}
