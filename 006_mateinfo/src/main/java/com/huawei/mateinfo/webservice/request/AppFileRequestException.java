package com.huawei.mateinfo.webservice.request;

/**
 * Thrown when a file request to the management server fails.
 */
public class AppFileRequestException extends Exception {
    /**
     * Fixed serial version, so serialized instances stay compatible while the class fields are
     * unchanged.
     */
    private static final long serialVersionUID = -6034548445755939L;

    public AppFileRequestException() {
        super();
    }

    /**
     * Creates the exception with an error message.
     *
     * @param errMsg error message
     */
    public AppFileRequestException(String errMsg) {
        super(errMsg);
    }
}
