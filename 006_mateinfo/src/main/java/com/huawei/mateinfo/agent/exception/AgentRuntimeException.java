/*
 * General unchecked agent exception built on I18nRuntimeException; the plain message constructors
 * reuse one string as both key and message, while the four-argument form sets the key and the
 * message separately.
 */
package com.huawei.mateinfo.agent.exception;

import com.huawei.mateinfo.agent.service.ResponseMessage;
import com.huawei.mateinfo.ipa.exception.I18nRuntimeException;

public class AgentRuntimeException extends I18nRuntimeException {
    static final long serialVersionUID = -5926897190745765322L;

    public AgentRuntimeException() {
        super();
    }

    public AgentRuntimeException(String message, Object... params) {
        super(message, message, params);
    }

    public AgentRuntimeException(String message, Throwable throwable, Object... params) {
        super(message, message, throwable, params);
    }

    public AgentRuntimeException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Copies key, message and params from a failed ResponseMessage; getParams never returns null,
     * so the parent always receives an array.
     */
    public AgentRuntimeException(ResponseMessage<?> rm) {
        super(rm.getI18nKey(), rm.getMessage(), rm.getParams());
    }

    public AgentRuntimeException(String i18nKey, String msg, Throwable throwable, Object... params) {
        super(i18nKey, msg, throwable, params);
    }
}
