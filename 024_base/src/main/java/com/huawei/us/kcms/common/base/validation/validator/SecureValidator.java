/*
 * Bean Validation check for strings carrying Secure. Null passes; otherwise every character must
 * be a CJK ideograph, an ASCII letter, a digit, an underscore, a hyphen, "@" or ",".
 */
package com.huawei.us.kcms.common.base.validation.validator;

import com.huawei.us.kcms.common.base.validation.annotation.Secure;
import com.huawei.us.kcms.common.base.validation.utils.RegExpExecutor;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * 英文,中文,数字,中划线,下划线,@和,的校验
 * 
 *
 */
public class SecureValidator implements ConstraintValidator<Secure, String> {

    @Override
    public void initialize(Secure constraintAnnotation) {
    }
    
    /**
     * 英文,中文,数字,中划线,下划线,@和,的校验
     * @return true：表示校验通过；false：表示校验未通过
     */
    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        if (value == null) {
            return true;
        }
        // Because of the star quantifier, "" passes, "ab-1@x" passes, and "a b" fails on the
        // space.
        return RegExpExecutor.validate("[\\u4e00-\\u9fa5_a-zA-Z0-9\\-\\@\\,]*", true, value, false);
    }
}
