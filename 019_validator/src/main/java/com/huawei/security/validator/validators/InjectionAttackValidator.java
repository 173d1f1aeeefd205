/*
 * Wraps the input in a CheckInputDetail and asks RuleEngineManager.maliciousDataCheck whether it
 * holds malicious data. The result fails when the engine reports a failed check or when its rules
 * cannot be loaded. The rule map may give, under datatype, where the value is placed, and, under
 * checktype, a comma-separated list of check types. With no map, the value is checked as a request
 * parameter and the engine receives a null type array.
 */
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
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.ValidatorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * InjectionAttackValidator
 */
public class InjectionAttackValidator implements Validator {

    private static final String ATTRIBUTE_CHECK_TYPE = "checktype";
    private static final String ATTRIBUTE_DATA_TYPE = "datatype";
    private static final Logger LOG = WSFValidatorLog.getLogger();
    /**
     * The single key under which the value is stored in the header or parameter map.
     */
    private static final String KEY_PARAMETER_NAME = "InjectionAttack";

    /**
     * inputValidate
     *
     * @param inputValidate the Object value which need to be validate.
     * @param validateRuleMap include key-value of attributes.
     * @param errorKey error key.
     * @param errorMessage error message.
     * @return ValidatorResult
     */
    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey,
            String errorMessage) {
        ValidatorResult result = new ValidatorResult();
        if (inputValidate == null) {
            LOG.error("[WSF-ParamValidate] Input validate parameter value is null, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage,
                    ValidatorEnum.INJECTION_ATTACK_VALIDATOR.name());
            return result;
        }
        // A parameter-style detail is built first so one exists even when the map is empty; when
        // there is a map, it is rebuilt using datatype.
        CheckInputDetail badData = setBadData(inputValidate, null);
        List<CheckTypeEnum> typeList = new ArrayList<>(10);
        // Without a rule map, the input is checked as a request parameter.
        if (!EmptyUtils.isEmpty(validateRuleMap)) {
            String checkType = validateRuleMap.get(ATTRIBUTE_CHECK_TYPE);
            String dataType = validateRuleMap.get(ATTRIBUTE_DATA_TYPE);
            badData = setBadData(inputValidate, dataType);

            if (EmptyUtils.hasText(checkType)) {
                // Each comma-separated token is trimmed and looked up through
                // CheckTypeEnum.getEnumFromString, so "a, b" produces two lookups.
                String[] typeArray = checkType.split(",");
                for (String type : typeArray) {
                    typeList.add(CheckTypeEnum.getEnumFromString(type.trim()));
                }
            }
        }
        try {
            CheckTypeEnum[] checkTypeEnum = null;
            // without configured check types null is passed to the engine
            if (!typeList.isEmpty()) {
                checkTypeEnum = typeList.toArray(new CheckTypeEnum[0]);
            }
            CheckResult checkResult = RuleEngineManager.maliciousDataCheck(badData, checkTypeEnum);
            if (!checkResult.isValidateResule()) {
                ValidatorUtil.setErrorResult(result, errorKey, errorMessage,
                        ValidatorEnum.INJECTION_ATTACK_VALIDATOR.name());
            }
        } catch (RuleLoadingException e) {
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage,
                    ValidatorEnum.INJECTION_ATTACK_VALIDATOR.name());
        }
        return result;
    }

    /**
     * Only String inputs are copied into the value; any other type leaves the single array slot
     * null.
     */
    private <T> CheckInputDetail setBadData(T inputValidate, String dataType) {
        String[] value = new String[1];
        if (inputValidate instanceof String) {
            value[0] = (String) inputValidate;
        }
        CheckInputDetail badData = new CheckInputDetail();
        Map<String, String[]> valueMap = new HashMap<>(1);
        valueMap.put(KEY_PARAMETER_NAME, value);
        // A datatype of "head" puts the value in the header map and "direct" uses it as the
        // servlet path; anything else, including null, puts it in the parameter map, and matching
        // ignores case and surrounding spaces.
        if (dataType != null && "head".equalsIgnoreCase(dataType.trim())) {
            badData.setHeaderMap(valueMap);
        } else if (dataType != null && "direct".equalsIgnoreCase(dataType.trim())) {
            badData.setServletPath(value[0]);
        } else {
            badData.setParameterMap(valueMap);
        }
        return badData;
    }
}
