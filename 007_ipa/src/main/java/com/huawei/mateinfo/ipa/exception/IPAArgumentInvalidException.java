/*
 * Argument-validation exception that adds an InvalidArgResult to the i18n key and params handled
 * by IPARuntimeException.
 */
package com.huawei.mateinfo.ipa.exception;

public class IPAArgumentInvalidException extends IPARuntimeException {
    private static final long serialVersionUID = 2932214969576412011L;
    /**
     * Transient, so it is dropped on serialization and reads back as null.
     */
    private transient InvalidArgResult invalidArgResult;

    public IPAArgumentInvalidException(String messageI18nKey, InvalidArgResult invalidArgResult) {
    	// Resolves to the varargs superclass constructor with no params, so getParams yields an
    	// empty array.
    	super(messageI18nKey);
        this.invalidArgResult = invalidArgResult;
    }

    public IPAArgumentInvalidException(String messageI18nKey, InvalidArgResult invalidArgResult, Object... params) {
        super(messageI18nKey, params);
        this.invalidArgResult = invalidArgResult;
    }

    public InvalidArgResult getInvalidArgResult() {
        return invalidArgResult;
    }

    public void setInvalidArgResult(InvalidArgResult invalidArgResult) {
        this.invalidArgResult = invalidArgResult;
    }
}
