package com.huawei.mateinfo.ipa.runtime.http;

/**
 * Unchecked failure of an HTTP exchange; carries the HTTP status code (0 when no response was
 * received) and the requested URL when known.
 */
public class HttpRuntimeException extends RuntimeException {
    private static final long serialVersionUID = -4276158624402873217L;

    private final int code;

    private final String url;

    public HttpRuntimeException(final String message) {
        // Code 0 and null url mean no response was received and the URL is not known.
        this(message, 0, null);
    }

    public HttpRuntimeException(final String message, final int code) {
        this(message, code, null);
    }

    public HttpRuntimeException(final String message, final int code, final String url) {
        super(message);
        this.code = code;
        this.url = url;
    }

    public int getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }
}
