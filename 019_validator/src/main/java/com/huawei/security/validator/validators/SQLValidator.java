package com.huawei.security.validator.validators;

import com.huawei.security.checkengine.RuleEngineManager;
import com.huawei.security.checkengine.bean.CheckInputDetail;
import com.huawei.security.checkengine.bean.CheckResult;
import com.huawei.security.checkengine.exception.RuleLoadingException;
import com.huawei.security.checkengine.util.CheckTypeEnum;
import com.huawei.security.validator.bean.ValidatorEnum;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.ValidatorUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * SQL_ATTACK_VALIDATOR: hands the value to the check engine as a request parameter and fails it
 * when the engine's SQL injection rules match. A value the engine cannot check fails too.
 */
public class SQLValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    private static final String KEY_PARAMETER_NAME = "SQLAttack";

    private static final CheckTypeEnum[] CHECK_TYPES = {CheckTypeEnum.SQL_INJECTION};

    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap,
            String errorKey, String errorMessage) {
        ValidatorResult result = new ValidatorResult();
        String errorCode = ValidatorEnum.SQL_ATTACK_VALIDATOR.name();
        // instanceof is false for null, so null and non-string values fail here and never reach
        // the engine.
        if (!(inputValidate instanceof String)) {
            LOG.error("[WSF-ParamValidate] Input validate parameter value is not a string, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, errorCode);
            return result;
        }
        CheckInputDetail input = new CheckInputDetail();
        // The engine checks request parameters, so the value goes in as a one-element array under
        // a fixed parameter name.
        Map<String, String[]> valueMap = new HashMap<>(1);
        valueMap.put(KEY_PARAMETER_NAME, new String[] {(String) inputValidate});
        input.setParameterMap(valueMap);
        try {
            // The engine gets a copy, so nothing it does to the array reaches the shared constant.
            CheckResult checkResult = RuleEngineManager.maliciousDataCheck(input, CHECK_TYPES.clone());
            // A false result means an SQL injection rule matched the value.
            if (!checkResult.isValidateResule()) {
                LOG.error("[WSF-ParamValidate] SQL_ATTACK_VALIDATOR validate fail.");
                ValidatorUtil.setErrorResult(result, errorKey, errorMessage, errorCode);
            }
        } catch (RuleLoadingException e) {
            // Rules that are not loaded leave the value unchecked, and an unchecked value fails
            // rather than passes.
            LOG.error("[WSF-ParamValidate] Check engine rules are not loaded, {}", e.getMessage());
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, errorCode);
        }
        return result;
    }
}
