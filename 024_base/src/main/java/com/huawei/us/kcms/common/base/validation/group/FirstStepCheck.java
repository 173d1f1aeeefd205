package com.huawei.us.kcms.common.base.validation.group;

/**
 * First Validation Group Interface
 *
 */
public interface FirstStepCheck {
}
