/*
 * Checks the input, turned into text with String.valueOf, against the regular expression in the
 * system setting US.CONFIGURABLE.VALIDATOR.WHITE.LIST. A pass carries no error, and a failure
 * carries the caller's error key and message.
 */
package com.huawei.us.wsf.validator;

import com.huawei.security.validator.bean.ErrorMessage;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.us.common.resource.SystemConfigUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class UsConfigurableValidator implements Validator {

	@Override
	public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey, String errorMessage) {
		String input = String.valueOf(inputValidate);
		boolean validateResule;
		ValidatorResult result = new ValidatorResult();
		// If the setting is empty or absent, every input fails. A null input is checked as the
		// text "null".
		if(StringUtils.isNotEmpty(SystemConfigUtil.getStringValueByName("US.CONFIGURABLE.VALIDATOR.WHITE.LIST", ""))) {
			Pattern pattern = Pattern.compile(SystemConfigUtil.getStringValueByName("US.CONFIGURABLE.VALIDATOR.WHITE.LIST", ""),
					Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(input);
			// matches() needs the whole string to fit and the case is ignored, so "[a-z]+" accepts
			// "ABC" but rejects "abc1".
			validateResule = matcher.matches();
		} else {
			validateResule = false;
		}
		if (validateResule) {
			result.setValidateResule(true);
		} else {
			result.setValidateResule(false);
			ErrorMessage em = new ErrorMessage();
			em.setErrorKey(errorKey);
			em.setErrorMessage(errorMessage);
			result.setErrorMessageParams(em);
		}
		return result;
	}

}
