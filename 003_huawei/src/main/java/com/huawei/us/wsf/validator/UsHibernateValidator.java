/*
 * Checks an input given as JSON text. Jackson first binds it to the class named in the rule map's
 * "property" entry, and ValidateExecutor then runs that object's Bean Validation constraints. Any
 * failing step gives a failing result with the caller's error key and message. This covers a
 * missing class name, empty input, an unknown class, JSON that cannot be parsed or bound, or
 * constraint violations. Only an object that binds fully and passes its constraints gives success.
 */
package com.huawei.us.wsf.validator;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.security.validator.bean.ErrorMessage;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.us.wsf.utils.ValidateExecutor;

import java.util.HashMap;

import javax.validation.ValidationException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsHibernateValidator implements Validator {
    private static final Logger logger = LoggerFactory.getLogger(UsHibernateValidator.class);
    
    /**
     * com.fasterxml.jackson.databind.ObjectMapper<br>
     */
    private static ObjectMapper objectMapper = new ObjectMapper();
    
    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey,
            String errorMessage) {
        // A null input becomes the text "null", which is not empty, so it gets past the emptiness
        // check below.
        String input = String.valueOf(inputValidate);
        // The value must be a fully qualified class name, because Class.forName loads it below.
        String pojoClass = validateRuleMap.get("property");
        if (StringUtils.isEmpty(pojoClass)) {
            logger.error("property not set for UsHibernateValidator");
            return getErrorValidatorResult(errorKey, errorMessage);
        }
        if (StringUtils.isEmpty(input)) {
            return getErrorValidatorResult(errorKey, errorMessage);
        }
        
        try {
            // With the mapper's default settings, malformed JSON or a JSON field the class lacks
            // throws JsonProcessingException, which is caught below.
            Object pojo = objectMapper.readValue(input, Class.forName(pojoClass));
            // ValidateExecutor already logs each violation and any exception it meets, so this
            // branch only turns the false into an error result.
            if (!ValidateExecutor.validate(pojo)) {
                return getErrorValidatorResult(errorKey, errorMessage);
            }
        }
        catch (ClassNotFoundException ex) {
            logger.error("pojoClass not found", ex);
            return getErrorValidatorResult(errorKey, errorMessage);
        }
        catch (ValidationException ex) {
            logger.error("some hibernate-validator annotation is missing", ex);
            return getErrorValidatorResult(errorKey, errorMessage);
        }
        catch (JsonProcessingException ex) {
            logger.error("json parse error", ex);
            return getErrorValidatorResult(errorKey, errorMessage);
        }
        
        return getSuccessValidatorResult();
    }
    
    /**
     * Builds a failing result that holds the caller's error key and message for reporting.
     */
    private ValidatorResult getErrorValidatorResult(String errorKey, String errorMessage) {
        ValidatorResult result = new ValidatorResult();
        result.setValidateResule(false);
        ErrorMessage em = new ErrorMessage();
        em.setErrorKey(errorKey);
        em.setErrorMessage(errorMessage);
        result.setErrorMessageParams(em);
        return result;
    }
    
    /**
     * A success result carries no error message.
     */
    private ValidatorResult getSuccessValidatorResult() {
        ValidatorResult result = new ValidatorResult();
        result.setValidateResule(true);
        return result;
    }
}
