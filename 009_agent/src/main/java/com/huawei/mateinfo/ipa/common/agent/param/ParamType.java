/*
 * Names each parameter type, gives it a numeric code, and attaches a validator that checks a
 * string value of that type. Validators return true on success and throw InvalidParamException
 * with a message key otherwise; REFERENCE and COMBINED accept anything. The entry point is
 * validate(value, type, required). It handles empty and required input, caps length at 65535,
 * finds the type by code and delegates to that type's validator. A required credential goes
 * through a stricter overload instead. Two lookup maps, keyed by name and by code, are filled once
 * in a static block.
 */
package com.huawei.mateinfo.ipa.common.agent.param;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.mateinfo.ipa.common.agent.dto.ParamCredentialValue;
import com.huawei.mateinfo.ipa.common.service.encrypt.EncryptUtils;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public enum ParamType {
    /**
     * 数字
     */
    NUMBER(0, "number", ParamType::validateNumber),

    /**
     * 字符串
     */
    STRING(1, "string", ParamType::validateString),

    /**
     * 敏感字符串
     */
    SENSITIVE(2, "sensitive", ParamType::validateSensitive),

    /**
     * 对象
     */
    OBJECT(3, "object", ParamType::validateObjectType),

    /**
     * 引用
     */
    REFERENCE(4, "reference"),

    /**
     * 附件
     */
    ATTACHMENT(5, "attachment", ParamType::validateAttachment),

    /**
     * 布尔
     */
    BOOLEAN(6, "boolean", ParamType::validateBoolean),

    /**
     * 数组
     */
    ARRAY(7, "array", ParamType::validateArray),

    /**
     * 凭证
     */
    CREDENTIAL(8, "credential", ParamType::validateCredentialType),

    /**
     * 组合
     */
    COMBINED(50, "combined");

    /**
     * Keys are the lowercase names. getByName lowercases its argument first, but isValid(String)
     * and isNameOrTypeValid do not, so "NUMBER" resolves yet is reported invalid.
     */
    private static Map<String, ParamType> settingsTypeNameMap = new HashMap<>();

    private static Map<Integer, ParamType> settingsTypeMap = new HashMap<>();

    static {
        for (ParamType paramType : ParamType.values()) {
            settingsTypeNameMap.put(paramType.getName(), paramType);
            settingsTypeMap.put(paramType.getType(), paramType);
        }
    }

    private Integer type;

    private String name;

    private ParamValidator validator;

    ParamType(Integer type, String name) {
        this.type = type;
        this.name = name;
        // The default validator accepts every value; REFERENCE and COMBINED use it.
        this.validator = (value) -> true;
    }

    ParamType(Integer type, String name, ParamValidator validator) {
        this.type = type;
        this.name = name;
        this.validator = validator;
    }

    public Integer getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public ParamValidator getValidator() {
        return validator;
    }


    private static boolean validateCredentialType(String value) {
        return validateCredentialType(value, false);
    }

    /**
     * The JSON object check runs first, so text that is not an object fails with the object-format
     * key before any parse. Empty username or password is allowed only when required is false.
     */
    private static boolean validateCredentialType(String value, boolean required) {
        ParamType.validateObjectType(value);

        ParamCredentialValue credential = JsonUtils.parseObject(value, ParamCredentialValue.class);
        if (Objects.isNull(credential)) {
            throw new InvalidParamException("error.param.invalid.credentialFormat");
        }

        String username = credential.getUsername();
        String password = credential.getPassword();
        if (required && (StringUtils.isEmpty(username) || StringUtils.isEmpty(password))) {
            throw new InvalidParamException("error.param.invalid.credentialValue.notEmpty");
        }

        validateCredentialUsername(username);
        validCredentialPassword(password);

        return true;
    }

    private static void validateCredentialUsername(String username) {
        if (StringUtils.isEmpty(username)) {
            return;
        }
        // Length is counted in chars: 256 passes and 257 throws. An empty username is never
        // length-checked.
        if (username.length() > 256) {
            throw new InvalidParamException("error.param.invalid.credentialValue.usernameLength", 256);
        }
    }

    private static void validCredentialPassword(String password) {
        if (StringUtils.isEmpty(password)) {
            return;
        }
        // A password of up to 100 chars is accepted unchecked. A longer one is decrypted and the
        // plaintext is limited to 2048 chars: a 150-char value that decrypts to 3000 chars throws.
        // A decrypt failure raising IllegalStateException is reported as the same length error.
        if (password.length() <= 100) {
            return;
        }
        try {
            String decryptPassword = EncryptUtils.getInstance().decrypt(password);
            if (decryptPassword.length() > 2048) {
                throw new InvalidParamException("error.param.invalid.credentialValue.passwordLength", 2048);
            }
        } catch (IllegalStateException e) {
            throw new InvalidParamException("error.param.invalid.credentialValue.passwordLength", 2048);
        }
    }

    private static boolean validateObjectType(String value) {
        // The value must be non-null; validate returns or throws before reaching here on null or
        // empty input. Trimming is applied only to the brace check, and the untrimmed text is what
        // gets parsed.
        String trimValue = value.trim();
        // For example, "[1]" fails here, while "{a}" passes the brace check but fails the parse
        // below.
        if (!StringUtils.startsWith(trimValue, "{") || !StringUtils.endsWith(trimValue, "}")) {
            throw new InvalidParamException("error.param.invalid.jsonObjectFormat");
        }
        ObjectMapper mapper = new ObjectMapper();
        try {
            mapper.readTree(value);
        } catch (JsonProcessingException e) {
            throw new InvalidParamException("error.param.invalid.jsonObjectFormat");
        }
        return true;
    }

    private static boolean validateAttachment(String value) {
        return true;
    }

    private static boolean validateArray(String value) {
        String trimValue = value.trim();
        // Same two-step check as for objects, but with square brackets: "[1,2]" passes and "{}"
        // fails.
        if (!StringUtils.startsWith(trimValue, "[") || !StringUtils.endsWith(trimValue, "]")) {
            throw new InvalidParamException("error.param.invalid.jsonArrayFormat");
        }

        ObjectMapper mapper = new ObjectMapper();
        try {
            mapper.readTree(value);
        } catch (JsonProcessingException e) {
            throw new InvalidParamException("error.param.invalid.jsonArrayFormat");
        }
        return true;
    }

    private static boolean validateBoolean(String value) {
        // Only these exact spellings are accepted, so "TRUE" or "1" throws. An empty string is
        // also accepted, although validate never passes one in.
        if (value.equals("") || value.equals("True") || value.equals("true") || value.equals("False") || value.equals("false")) {
            return true;
        }
        throw new InvalidParamException("error.param.invalid.booleanValue");
    }

    private static boolean validateSensitive(String value) {
        // Values up to 2048 chars are accepted as they are. Longer ones are taken as ciphertext
        // and decrypted, and the plaintext must also fit in 2048 chars.
        if (value.length() <= 2048) {
            return true;
        }

        try {
            String decryptValue = EncryptUtils.getInstance().decrypt(value);
            if (decryptValue.length() > 2048) {
                throw new InvalidParamException("error.param.invalid.sensitiveLength", 2048);
            }
        } catch (IllegalStateException e) {
            throw new InvalidParamException("error.param.invalid.sensitiveLength", 2048);
        }
        return true;
    }

    private static boolean validateNumber(String value) {
        // The length cap comes before the pattern, so a 40-digit string fails with the length key
        // rather than the format key.
        if (value.length() > 32) {
            throw new InvalidParamException("error.param.invalid.numberLength", 32);
        }
        if (!isNumeric(value)) {
            throw new InvalidParamException("error.param.invalid.numberFormat");
        }
        try {
            Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new InvalidParamException("error.param.invalid.numberFormat");
        }

        return true;
    }

    private static boolean isNumeric(String str) {
        // The pattern is compiled on every call. It accepts an optional sign, then zero or a
        // number without a leading zero, then an optional fraction: "-0.5" and "12" match, while
        // "01", ".5" and "1e3" do not.
        Pattern pattern = Pattern.compile("^[+-]?(0|([1-9]\\d*))(\\.\\d+)?$");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    public static ParamType getByName(String name) {
        // Lowercases with Locale.US, so "Credential" gives CREDENTIAL. A null name throws
        // NullPointerException.
        return settingsTypeNameMap.get(name.toLowerCase(Locale.US));
    }

    public static ParamType getByType(Integer type) {
        return settingsTypeMap.get(type);
    }

    /**
     * Blank or null counts as valid, and the match is case-sensitive against the lowercase names.
     */
    public static boolean isValid(String name) {
        if (StringUtils.isBlank(name)) {
            return true;
        }
        return settingsTypeNameMap.containsKey(name);
    }

    /**
     * A null code counts as valid.
     */
    public static boolean isValid(Integer type) {
        if (Objects.isNull(type)) {
            return true;
        }
        return settingsTypeMap.containsKey(type);
    }

    public static boolean isNameOrTypeValid(String value) {
        if (StringUtils.isBlank(value)) {
            return true;
        }
        if (settingsTypeNameMap.containsKey(value)) {
            return true;
        }
        // StringUtils.isNumeric accepts digits only, with no sign, so "8" maps to CREDENTIAL and
        // "-1" returns false. A digit string beyond int range makes parseInt throw
        // NumberFormatException.
        if (StringUtils.isNumeric(value)) {
            return settingsTypeMap.containsKey(Integer.parseInt(value));
        }
        return false;
    }

    private static boolean validateString(String value) {
        if (value.length() > 65535) {
            throw new InvalidParamException("error.param.invalid.valueLength");
        }
        return true;
    }

    public static boolean validate(String value, Integer type) {
        return validate(value, type, false);
    }

    /**
     * Trace: required false with "" returns true; required true with null throws. A 70000-char
     * value throws whatever its type. Code 99 finds no type and returns true. Code 8 with required
     * true takes the credential overload, so an empty username is rejected.
     */
    public static boolean validate(String value, Integer type, boolean required) {
        if (!required && StringUtils.isEmpty(value)) {
            return true;
        }

        // 必填且为空，直接抛异常
        if (required && StringUtils.isEmpty(value)) {
            throw new InvalidParamException("error.param.invalid.valueNotNull");
        }


        if (value.length() > 65535) {
            throw new InvalidParamException("error.param.invalid.valueLength");
        }

        ParamType paramType = ParamType.getByType(type);
        if (Objects.nonNull(paramType)) {
            // Only credentials have a required-aware check; every other validator ignores
            // required.
            if (required && ParamType.CREDENTIAL.getType().equals(type)) {
                return validateCredentialType(value, required);
            }
            return paramType.getValidator().validate(value);
        }
        return true;
    }
}
