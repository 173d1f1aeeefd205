package com.huawei.us.kcms.common.base.validation.group;

/**
 * Second Validation Group Interface
 *
 */
public interface SecondStepCheck {
}
