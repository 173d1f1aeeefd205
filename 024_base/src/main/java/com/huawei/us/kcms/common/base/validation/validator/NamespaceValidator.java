package com.huawei.us.kcms.common.base.validation.validator;

import com.huawei.us.kcms.common.base.validation.annotation.Namespace;
import com.huawei.us.kcms.common.base.validation.utils.RegExpExecutor;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * 命名空间校验: Kubernetes 命名空间名 (RFC 1123 标签, 小写字母数字和中划线, 最长 63 位)
 */
public class NamespaceValidator implements ConstraintValidator<Namespace, String> {

    private static final int MAX_LENGTH = 63;

    @Override
    public void initialize(Namespace constraintAnnotation) {
    }

    /**
     * 命名空间校验
     * @return true：表示校验通过；false：表示校验未通过
     */
    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        // Null passes, so a namespace stays optional unless @NotNull is added.
        if (value == null) {
            return true;
        }
        // The length is checked before the pattern. The value must start and end with a lowercase
        // letter or digit: "kube-system" passes, "a-" and the empty string fail.
        return value.length() <= MAX_LENGTH
            && RegExpExecutor.validate("^[a-z0-9]([-a-z0-9]*[a-z0-9])?$", true, value, false);
    }
}
