/*
 * Runs Bean Validation constraints on any object through one Validator, which is built from the
 * default factory once when the class loads and then shared by every call. The result comes back
 * as a boolean. Each constraint violation is written to the error log with its property path,
 * rejected value and message. An exception thrown while validating is logged and also counts as a
 * failure, so true means that validation ran and found no violations.
 */
package com.huawei.us.wsf.utils;

import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidateExecutor {
    private static final Logger logger = LoggerFactory.getLogger(ValidateExecutor.class);
    
    private static Validator validator;
    static {
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        validator = factory.getValidator();
    }
    
    /**
     * validate generic object using javax.validation <br>
     * 
     * @param object
     *            the object to validate
     * 
     * @return boolean value of validation result
     */
    public static boolean validate(Object object) {
        assert (validator != null);
        // An empty violation set leaves this true; any single violation is enough to make it
        // false.
        boolean isValid = true;
        try {
            Set<ConstraintViolation<Object>> constraintViolations = validator.validate(object);
            for (ConstraintViolation<Object> violation : constraintViolations) {
                isValid = false;
                logger.error("================================================================");
                logger.error("[Parameter Validate Failed]");
                logger.error("[Attribute Name]: {}", violation.getPropertyPath());
                logger.error("[Invalid Value]: {}", violation.getInvalidValue());
                logger.error("[Detail Message]: {}", violation.getMessage());
                logger.error("================================================================");
            }
        }
        catch (Exception ex) {
            // An exception means validation did not finish, so it is reported as invalid rather
            // than passed on to the caller.
            isValid = false;
            logger.error("param validate execute failed: {}", ex.getLocalizedMessage());
        }
        return isValid;
    }
}
