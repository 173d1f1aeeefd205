/*
 * Checks a card number: the input must match the digits pattern and must then pass the Luhn
 * checksum computed in validateCreditCard. A null input or a failure of either check puts the
 * error on the result.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.validator.bean.ValidatorEnum;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.RegExpExecutor;
import com.huawei.security.validator.util.ValidatorUtil;

import java.util.HashMap;

import org.slf4j.Logger;

/**
 * CreditCardValidator validate value as a credit card number with the Luhn checksum
 */
public class CreditCardValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    private static final String CREDIT_CARD_REGEXP = "[0-9]+";

    /**
     * inputValidate
     *
     * @param inputValidate
     * @param validateRuleMap
     * @param errorKey
     * @param errorMessage
     * @return result
     */
    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey,
            String errorMessage) {
        ValidatorResult result = new ValidatorResult();
        if (inputValidate == null) {
            LOG.error("[WSF-ParamValidate] Input validate parameter value is null, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage,
                    ValidatorEnum.CREADITCARD_VALIDATOR.name());
            return result;
        }
        boolean validateResult = validateCreditCard(inputValidate);
        if (!validateResult) {
            LOG.error("[WSF-ParamValidate] CREADITCARD_VALIDATOR validate fail.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage,
                    ValidatorEnum.CREADITCARD_VALIDATOR.name());
        }
        return result;
    }

    private <T> boolean validateCreditCard(T value) {
        boolean validateResult = RegExpExecutor.validate(CREDIT_CARD_REGEXP, true, value, false);
        if (!validateResult) {
            return false;
        }
        int nCheck = 0;
        // bEven starts false, so the rightmost digit, the check digit, is added without doubling.
        boolean bEven = false;
        String creditCard = String.valueOf(value);
        // Stripping non-digits means each character handed to Integer.parseInt below is 0 to 9.
        creditCard = creditCard.replaceAll("\\D", "");
        // Walks from the rightmost digit and doubles every second one; subtracting 9 from a
        // doubled value above 9 equals summing its two digits. Example 79927398713: the sum comes
        // to 70, and 70 % 10 == 0, so it passes.
        for (int n = creditCard.length() - 1; n >= 0; n--) {
            int digitInt = Integer.parseInt(Character.toString(creditCard.charAt(n)));
            if (bEven) {
                digitInt *= 2;
                if (digitInt > 9) {
                    digitInt -= 9;
                }
            }
            nCheck += digitInt;
            bEven = !bEven;
        }
        return (nCheck % 10) == 0;
    }

}
