/*
 * Abstract base for parsed request data. The identification and pattern strings are fixed by the
 * constructor and have no setters, while subclasses supply getParameterValue, which returns all
 * values of one key as an array.
 */
package com.huawei.security.validator.bean;

/**
 * 参数解析的抽象父类
 *
 */
public abstract class Parameter {
    private String identification;

    private String pattern;

    public Parameter(String identification, String pattern) {
        this.identification = identification;
        this.pattern = pattern;
    }

    /**
     * 获取参数值
     *
     * @param key 参数key
     * @return Object[] 参数值列表
     */
    public abstract Object[] getParameterValue(String key);

    public String getIdentification() {
        return identification;
    }

    public String getPattern() {
        return pattern;
    }

}
