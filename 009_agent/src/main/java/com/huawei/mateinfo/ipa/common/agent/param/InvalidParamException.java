/*
 * Runtime exception for a rejected parameter value, built from a message key and format arguments.
 */
package com.huawei.mateinfo.ipa.common.agent.param;

import com.huawei.mateinfo.ipa.exception.I18nRuntimeException;

public class InvalidParamException extends I18nRuntimeException {
    private static final long serialVersionUID = -6034548445766234L;

    public InvalidParamException(String messageI18nKey, Object... params) {
        // The same key is passed as both arguments of the parent constructor.
        super(messageI18nKey, messageI18nKey, params);
    }
}
