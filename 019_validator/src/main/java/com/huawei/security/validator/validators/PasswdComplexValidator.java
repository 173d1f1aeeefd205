/*
 * Judges password strength from the value's string form. It checks length, then a character-class
 * mix, then runs of one repeated character. Any failure returns an error result with the
 * PASSWORD_COMPLEX_VALIDATOR code and no bound details. The rule map must not be empty, although
 * its only entry read is specialUser, which raises the minimum length.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.validator.bean.ValidatorEnum;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.ValidatorUtil;

import java.util.HashMap;

import org.slf4j.Logger;

public class PasswdComplexValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey,
                                         String errorMessage) {
        ValidatorResult result = new ValidatorResult();
        String errorCode = ValidatorEnum.PASSWORD_COMPLEX_VALIDATOR.name();
        // Null input and an empty rule map fail before the value is turned into text.
        if (inputValidate == null) {
            LOG.error("[WSF-ParamValidate] Input validate parameter value is null, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, errorCode);
            return result;
        }
        if (EmptyUtils.isEmpty(validateRuleMap)) {
            LOG.error("[WSF-ParamValidate] PasswdComplexValidator config error, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, errorCode);
            return result;
        }
        String valueString = String.valueOf(inputValidate);
        // String.valueOf never returns null here because the input is non-null, so only an empty
        // string can stop here.
        if (EmptyUtils.isEmpty(valueString)) {
            LOG.error("[WSF-ParamValidate] PASSWORD_COMPLEX_VALIDATOR validate fail.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, errorCode);
            return result;
        }
        // 是否需要特殊处理内置用户(10~128位)
        String specialUser = validateRuleMap.get("specialUser");
        // Only specialUser equal to true, in any case, moves the lower limit from 8 to 10. Any
        // other value, or none, keeps 8. Both upper limits are 128 and all limits are inclusive,
        // counted in UTF-16 units.
        if ("true".equalsIgnoreCase(specialUser)) {
            if (valueString.length() < 10 || valueString.length() > 128) {
                LOG.error("[WSF-ParamValidate] PASSWORD_COMPLEX_VALIDATOR validate fail.");
                ValidatorUtil.setErrorResult(result, errorKey, errorMessage, errorCode);
                return result;
            }
        } else { // 8~128位
            if (valueString.length() < 8 || valueString.length() > 128) {
                LOG.error("[WSF-ParamValidate] PASSWORD_COMPLEX_VALIDATOR validate fail.");
                ValidatorUtil.setErrorResult(result, errorKey, errorMessage, errorCode);
                return result;
            }
        }
        // 组合
        if (!combinatPasswd(valueString)) {
            // The mix test runs before the repeat test, and both failures give the same error
            // code.
            LOG.error("[WSF-ParamValidate] PASSWORD_COMPLEX_VALIDATOR validate fail.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, errorCode);
            return result;
        }
        // 连续字符
        if (!continuationChar(valueString)) {
            LOG.error("[WSF-ParamValidate] PASSWORD_COMPLEX_VALIDATOR validate fail.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, errorCode);
            return result;
        }
        return result;
    }

    /**
     * Returns false as soon as three neighbouring characters are the same. Abc111xyz fails at 111,
     * while Ab11c1 and rising runs such as abc pass.
     */
    private boolean continuationChar(String valueString) {
        char[] charArray = valueString.toCharArray();
        // i + 2 < length keeps each three-character window inside the array. A string shorter than
        // 3 passes, but the length checks have already ruled that out.
        for (int i = 0; i + 2 < charArray.length; i++) {
            if (charArray[i] == charArray[i + 1] && charArray[i + 1] == charArray[i + 2]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Puts each character in exactly one of four sets: lowercase, uppercase, digits or the listed
     * ASCII symbols. Each class only adds 1 to the total, however often it appears.
     */
    private boolean combinatPasswd(String valueString) {
        String lowCaseChar = "abcdefghijklmnopqrstuvwxyz";
        String topCaseChar = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String digitalChar = "0123456789";
        // The symbol set includes the space character. Tabs and non-ASCII letters are in no set,
        // so they fail at once below.
        String specialChar = "`~!@#$%^&*()-_=+\\|[{}];:'\",<.>/? ";
        int hasLowCase = 0;
        int hasTopCase = 0;
        int hasDigital = 0;
        int hasSpecial = 0;
        char[] valueCharArray = valueString.toCharArray();
        for (char valueChar : valueCharArray) {
            if (lowCaseChar.indexOf(valueChar) != -1) {
                hasLowCase = 1;
            } else if (topCaseChar.indexOf(valueChar) != -1) {
                hasTopCase = 1;
            } else if (digitalChar.indexOf(valueChar) != -1) {
                hasDigital = 1;
            } else if (specialChar.indexOf(valueChar) != -1) {
                hasSpecial = 1;
            } else {
                LOG.error("[WSF-ParamValidate] The value contains other char.");
                return false;
            }
        }
        // At least three of the four classes are needed: abcDEF123 scores 3 and passes, abcdefgh1
        // scores 2 and fails.
        return hasLowCase + hasTopCase + hasDigital + hasSpecial >= 3;
    }
}
