package com.huawei.us.kcms.common.base.validation.validator;

import com.huawei.us.kcms.common.base.validation.annotation.Base64;
import com.huawei.us.kcms.common.base.validation.utils.RegExpExecutor;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * Base64 文本校验 (标准字母表, 带填充)
 */
public class Base64Validator implements ConstraintValidator<Base64, String> {

    @Override
    public void initialize(Base64 constraintAnnotation) {
    }

    /**
     * Base64 文本校验
     * @return true：表示校验通过；false：表示校验未通过
     */
    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        // Null passes, so a required value needs @NotNull as well.
        if (value == null) {
            return true;
        }
        // Only whole four-character groups, then at most one padded group: "QUI=" passes, "QUI"
        // fails, and the empty string passes.
        return RegExpExecutor.validate("^(?:[A-Za-z0-9+/]{4})*(?:[A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?$",
            true, value, false);
    }
}
