/*
 * AgentRuntimeException subtype whose message constructor uses the string as both key and message,
 * with no format parameters.
 */
package com.huawei.mateinfo.agent.exception;

public class LoginRepeatException extends AgentRuntimeException {
    private static final long serialVersionUID = -4142265663200087511L;

    public LoginRepeatException() {
        super();
    }

    public LoginRepeatException(String message) {
        super(message);
    }
}
