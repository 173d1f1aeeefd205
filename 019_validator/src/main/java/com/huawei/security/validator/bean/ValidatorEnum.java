/*
 * Maps validator type names to the fully qualified class names of built-in validators.
 * getEnumFromString turns a configured type string into a constant, and getClassName gives the
 * class to load. Anything it cannot match becomes USER_DEFINED_VALIDATOR, whose class name is the
 * empty string.
 */
package com.huawei.security.validator.bean;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 每个数据型的校验器,自定义校验器名字设置为空字符串
 *
 */
public enum ValidatorEnum {
    ALPHA_VALIDATOR("com.huawei.security.validator.validators.AlphaValidator"),

    CREADITCARD_VALIDATOR("com.huawei.security.validator.validators.CreditCardValidator"),

    DIGITS_VALIDATOR("com.huawei.security.validator.validators.DigitsValidator"),

    /**
     * EAMIL_VALIDATOR and EMAIL_VALIDATOR name the same class, so either spelling resolves to the
     * email validator.
     */
    EAMIL_VALIDATOR("com.huawei.security.validator.validators.EmailValidator"),

    EMAIL_VALIDATOR("com.huawei.security.validator.validators.EmailValidator"),

    IP_VALIDATOR("com.huawei.security.validator.validators.IPValidator"),

    MAX_LENGTH_VALIDATOR("com.huawei.security.validator.validators.MaxLengthValidator"),

    MIN_LENGTH_VALIDATOR("com.huawei.security.validator.validators.MinLengthValidator"),

    RANGE_LENGTH_VALIDATOR("com.huawei.security.validator.validators.RangeLengthValidator"),

    MAX_VALIDATOR("com.huawei.security.validator.validators.MaxValidator"),

    MIN_VALIDATOR("com.huawei.security.validator.validators.MinValidator"),

    RANGE_VALIDATOR("com.huawei.security.validator.validators.RangeValidator"),

    REGEXP_VALIDATOR("com.huawei.security.validator.validators.RegExpValidator"),

    EMPTY_VALIDATOR("com.huawei.security.validator.validators.EmptyValidator"),

    PASSWORD_COMPLEX_VALIDATOR("com.huawei.security.validator.validators.PasswdComplexValidator"),

    SQL_ATTACK_VALIDATOR("com.huawei.security.validator.validators.SQLValidator"),

    XSS_ATTACK_VALIDATOR("com.huawei.security.validator.validators.XSSValidator"),

    CHARACTER_WHITE_VALIDATOR("com.huawei.security.validator.validators.CharacterWhiteValidator"),

    BLACK_VALIDATOR("com.huawei.security.validator.validators.BlackValidator"),

    INJECTION_ATTACK_VALIDATOR("com.huawei.security.validator.validators.InjectionAttackValidator"),

    SAME_DOMAIN_VALIDATOR("com.huawei.security.validator.validators.SameDomainValidator"),

    /**
     * The empty class name marks a validator that does not map to any built-in class.
     */
    USER_DEFINED_VALIDATOR("");

    /**
     *  日志对象
     */
    private static final Logger LOG = LoggerFactory.getLogger(ValidatorEnum.class);
    
    /** 校验器类的全路径 **/
    private String value;

    ValidatorEnum(String value) {
        this.value = value;
    }

    /**
     * Matches against constant names, not class names: "max_validator" becomes MAX_VALIDATOR,
     * while "com.huawei.security.validator.validators.MaxValidator" or "max" falls to
     * USER_DEFINED_VALIDATOR.
     */
    public static ValidatorEnum getEnumFromString(String validatorType) {
        if (validatorType == null) {
            return USER_DEFINED_VALIDATOR;
        }
        try {
            return ValidatorEnum.valueOf(validatorType.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            LOG.error("[WSF-ParamValidate] Failing recognition for validator's class type.");
            return ValidatorEnum.USER_DEFINED_VALIDATOR;
        }
    }

    /**
     * 用于返回Enum对应的全路径
     * @return 校验器类的全路径
     */
    public String getClassName() {
        return this.value;
    }

}
