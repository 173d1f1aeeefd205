/*
 * Unchecked, internationalised agent exception: the message constructors pass the same string to
 * the parent as both the i18n key and the message, followed by optional format parameters and an
 * optional cause.
 */
package com.huawei.mateinfo.agent.exception;

import com.huawei.mateinfo.ipa.exception.I18nRuntimeException;

public class AgentInfoException extends I18nRuntimeException {
    static final long serialVersionUID = -5926897190745765322L;

    public AgentInfoException() {
        super();
    }

    public AgentInfoException(String message, Object... params) {
        super(message, message, params);
    }

    public AgentInfoException(String message, Throwable throwable, Object... params) {
        super(message, message, throwable, params);
    }

    public AgentInfoException(Throwable throwable) {
        super(throwable);
    }
}
