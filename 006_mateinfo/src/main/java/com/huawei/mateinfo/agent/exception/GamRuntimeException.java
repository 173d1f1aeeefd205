package com.huawei.mateinfo.agent.exception;

/**
 * An error answer of the user login service. The service's error code is the i18n key and its
 * description the default text, so callers that catch AgentRuntimeException handle it like any
 * other keyed error.
 */
public class GamRuntimeException extends AgentRuntimeException {
    private static final long serialVersionUID = 2316874459123187352L;

    public GamRuntimeException(String errorCode, String desc) {
        // No cause is attached, and the cast selects the constructor overload whose third
        // parameter is a Throwable.
        super(errorCode, desc, (Throwable) null);
    }
}
