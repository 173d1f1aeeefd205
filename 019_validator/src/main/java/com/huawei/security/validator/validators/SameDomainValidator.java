/*
 * Passes an input only when it parses as a URI whose host matches the configured "domain" after
 * both are reduced to their last two dot-separated labels and lowercased. A null input, a missing
 * domain entry, a URI that cannot be parsed or has no host, and a mismatch each return a failed
 * result coded SAME_DOMAIN_VALIDATOR.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.validator.bean.ValidatorEnum;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.ValidatorUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.Locale;

import org.slf4j.Logger;

/**
 * SameDomainValidator is a implement of Validator interface. <br>
 *
 */
public class SameDomainValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey,
            String errorMessage) {
        boolean validateSuccess = true;
        if (inputValidate == null) {
        	LOG.error("[WSF-ParamValidate] Input validate parameter value is null.");
			String errorCode = ValidatorEnum.SAME_DOMAIN_VALIDATOR.name();
			return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false);
        }
        if (validateRuleMap == null || validateRuleMap.get("domain") == null) {
       		LOG.error("[WSF-ParamValidate] SameDomainValidator:attribute domain config error, so the result is false.");
			String errorCode = ValidatorEnum.SAME_DOMAIN_VALIDATOR.name();
			return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false);
        }
        String confDomain = validateRuleMap.get("domain");
        // Any object is accepted and converted to its string form before parsing.
        String inputValue = String.valueOf(inputValidate);
        URI uri;
        try {
            // URI.create reports syntax errors as IllegalArgumentException, which is caught below
            // and treated as a failure.
            uri = URI.create(inputValue);
        } catch (IllegalArgumentException e) {
            LOG.error("[WSF-ParamValidate] SAME_DOMAIN_VALIDATOR validate fail.");
            String errorCode = ValidatorEnum.SAME_DOMAIN_VALIDATOR.name();
            return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false);
        }
        String domain = uri.getHost();
        if (domain != null) {
            domain = domain.replaceAll(".*\\.(?=.*\\.)", "").toLowerCase(Locale.ENGLISH);
            String serverDomain = confDomain.replaceAll(".*\\.(?=.*\\.)", "").toLowerCase(Locale.ENGLISH);
            if (!domain.equals(serverDomain)) {
            	validateSuccess = false;
            }
        } else {
        	// Relative inputs such as "/path" have no host, so they fail here.
        	validateSuccess = false;
        }
        if (!validateSuccess) {
        	LOG.error("[WSF-ParamValidate] SAME_DOMAIN_VALIDATOR validate fail.");
			String errorCode = ValidatorEnum.SAME_DOMAIN_VALIDATOR.name();
			return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false);
        }
        return new ValidatorResult(true);
    }
}
