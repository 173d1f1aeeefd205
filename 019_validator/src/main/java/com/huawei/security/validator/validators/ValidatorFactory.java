package com.huawei.security.validator.validators;

import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.outerinterface.ParameterSetNameInterface;
import com.huawei.security.validator.outerinterface.ValidateErrorHandler;
import com.huawei.security.validator.outerinterface.Validator;

/**
 * The factory of Validator, ValidateErrorHandler, ParameterSetNameInterface instance.
 *
 */
public final class ValidatorFactory {
    /**
     * Static helpers only; never instantiated.
     */
    private ValidatorFactory() {

    }

    /**
     * get the Validator instance.
     *
     * @param classPath the class path of Validator instance.
     * @return the Validator instance is built using reflection.
     * @throws ValidateException
     */
    public static Validator getValidator(String classPath) throws ValidateException {
        // Class.forName initializes the named class, and newInstance needs an accessible
        // no-argument constructor. Each call builds a new instance and nothing is cached.
        Object instance;
        try {
            instance = Class.forName(classPath).newInstance();
            // The instance is created before the type check, so the constructor and static
            // initializer run even when the class does not implement Validator.
            if (!(instance instanceof Validator)) {
                throw new ValidateException("The " + classPath + " should implement Validator interface.");
            }
            return (Validator) instance;
        } catch (ClassNotFoundException e) {
            throw new ValidateException("Class not found: " + classPath + ".", e);
        } catch (InstantiationException e) {
            throw new ValidateException("Instantiation class fail, class path: " + classPath + ".", e);
        } catch (IllegalAccessException e) {
            throw new ValidateException("IllegalAccess to class: " + classPath + ".", e);
        }
    }
    
    /**
     * get the ValidateErrorHandler instance.
     *
     * @param classPath the class path of ValidateErrorHandler instance.
     * @return the ValidateErrorHandler instance is built using reflection.
     * @throws ValidateException
     */
    public static ValidateErrorHandler getValidateHandler(String classPath) throws ValidateException {
        // Same steps as getValidator: a new instance per call, built through the no-argument
        // constructor before its type is checked.
        Object instance;
        try {
            instance = Class.forName(classPath).newInstance();
            if (!(instance instanceof ValidateErrorHandler)) {
                throw new ValidateException("The " + classPath + " should implement ValidateErrorHandler interface.");
            }
            return (ValidateErrorHandler) instance;
        } catch (ClassNotFoundException e) {
            throw new ValidateException("Class not found: " + classPath + ".", e);
        } catch (InstantiationException e) {
            throw new ValidateException("Instantiation class fail, class path: " + classPath + ".", e);
        } catch (IllegalAccessException e) {
            throw new ValidateException("IllegalAccess to class: " + classPath + ".", e);
        }
    }

    /**
     * get the ParameterSetNameInterface instance.
     *
     * @param classPath the class path of ParameterSetNameInterface instance.
     * @return the ParameterSetNameInterface instance is built using reflection.
     * @throws ValidateException
     */
    public static ParameterSetNameInterface getParameterSetNameInterface(String classPath) throws ValidateException {
        // Same steps as getValidator: a new instance per call, built through the no-argument
        // constructor before its type is checked.
        Object instance;
        try {
            instance = Class.forName(classPath).newInstance();
            if (!(instance instanceof ParameterSetNameInterface)) {
                throw new ValidateException("The " + classPath
                        + " should implement ParameterSetNameInterface interface.");
            }
            return (ParameterSetNameInterface) instance;
        } catch (ClassNotFoundException e) {
            throw new ValidateException("Class not found: " + classPath + ".", e);
        } catch (InstantiationException e) {
            throw new ValidateException("Instantiation class fail, class path: " + classPath + ".", e);
        } catch (IllegalAccessException e) {
            throw new ValidateException("IllegalAccess to class: " + classPath + ".", e);
        }
    }
}
