package com.huawei.security.validator.bean;

/**
 * 配置子参数的javabean
 *
 */
public class ChildParamConfigBean extends BasicParamConfigBean {}
