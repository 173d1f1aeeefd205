/*
 * Bean Validation check for strings carrying DeleteFlag. A null value passes; any other value must
 * be exactly "0" or "1".
 */
package com.huawei.us.kcms.common.base.validation.validator;

import com.huawei.us.kcms.common.base.validation.annotation.DeleteFlag;
import com.huawei.us.kcms.common.base.validation.utils.RegExpExecutor;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * 删除标志验证
 * 
 *
 */
public class DeleteFlagValidator implements ConstraintValidator<DeleteFlag, String> {

    @Override
    public void initialize(DeleteFlag constraintAnnotation) {
    }

    /**
     * 删除标志校验
     * @return true：表示校验通过；false：表示校验未通过
     */
    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        if (value == null) {
            return true;
        }
        // The anchored pattern combined with a full match rejects values such as "01", " 1" or "".
        return RegExpExecutor.validate("^[01]$", true, value, false);
    }

}
