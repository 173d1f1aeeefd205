/*
 * Whitelist check driven by a properties file: the resource named under the "path" key is loaded,
 * every String value in it is taken as a regex, and the input passes if any one of them matches. A
 * null input, a missing path setting, a pattern that does not compile, or no match at all makes
 * the result fail. When the file cannot be read, loadProperties writes the error onto the shared
 * result itself and then returns an empty rule list.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.validator.bean.ValidatorEnum;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.RegExpExecutor;
import com.huawei.security.validator.util.Resources;
import com.huawei.security.validator.util.ValidatorUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;

/**
 * CharacterWhiteValidator
 */

public class CharacterWhiteValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * inputValidate
     *
     * @param inputValidate input data which need to be validate
     * @param validateRuleMap validate rules
     * @param errorKey exception key
     * @param errorMessage exception message
     * @return ValidatorResult
     */
    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey,
            String errorMessage) {
        ValidatorResult result = new ValidatorResult(true);
        String errorCode = ValidatorEnum.CHARACTER_WHITE_VALIDATOR.name();
        if (inputValidate == null) {
            LOG.error("[WSF-ParamValidate] Input validate parameter value is null, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, errorCode);
            return result;
        }
        // check param , ensure path config not null
        if (validateRuleMap == null || validateRuleMap.get("path") == null) {
            LOG.error("[WSF-ParamValidate] CharacterWhiteValidator:attribute path config error, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, errorCode);
            return result;
        }
        String propertiesFilePath = validateRuleMap.get("path");
        // Passing result in lets loadProperties mark a read failure on it; the empty list it then
        // returns leaves validateResult false, so the error is set a second time below.
        List<String> validatorRule = loadProperties(propertiesFilePath, result, errorKey, errorMessage);
        // Starting at false means an empty rule list, from an empty file or a read failure,
        // rejects every input.
        boolean validateResult = false;
        try {
            // the input passes as soon as one rule matches
            for (String validateRule : validatorRule) {
                validateResult = RegExpExecutor.validate(validateRule, true, inputValidate, false);
                if (validateResult) {
                    break;
                }
            }
        } catch (PatternSyntaxException ex) {
            LOG.error("[WSF-ParamValidate] The regexp for CharacterWhiteValidator is wrong. wrong message: {}.",
                    LogUtils.cleanLog(ex.getMessage()));
            // A bad pattern ends the scan at once and returns a new failed result, so rules after
            // it are not tried even if one of them would have matched.
            return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false);
        }
        if (!validateResult) {
            LOG.error("[WSF-ParamValidate] CHARACTER_WHITE_VALIDATOR validate fail.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, errorCode);
        }
        return result;
    }

    /**
     * Loads the file as Properties and keeps only its values, ignoring the keys; only String
     * values become rules, and they come in Properties iteration order, not file order.
     */
    private List<String> loadProperties(String filePath, ValidatorResult result, String errorKey, String errorMessage) {
        LOG.debug("[WSF-ParamValidate] Config path is {}.", filePath);
        try (InputStream in = Resources.getResourceAsStream(filePath)) {
            Properties properties = new Properties();
            properties.load(in);
            List<String> validatorRule = new ArrayList<>(properties.size());
            for (Object value : properties.values()) {
                if (value instanceof String) {
                    validatorRule.add((String) value);
                }
            }
            return validatorRule;
        } catch (IOException e) {
            LOG.error("[WSF-ParamValidate] Cannot Load properties file for character white validator. {}.", e.getMessage());
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage,
                    ValidatorEnum.CHARACTER_WHITE_VALIDATOR.name());
            return new ArrayList<>(0);
        }
    }
}
