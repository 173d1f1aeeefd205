package com.huawei.security.upload.exception;

import org.apache.commons.fileupload.FileUploadException;

/**
 * Thrown when the content check of an uploaded file fails; being a {@link FileUploadException},
 * it makes the upload parsing fail and delete all items.
 */
public class SecureValidatorException extends FileUploadException {
    /**
     * Fixed so serialized instances stay compatible; it differs from ConfigurationException's
     * value.
     */
    private static final long serialVersionUID = -2861371480372547839L;

    /**
     * @param message error message
     */
    public SecureValidatorException(String message) {
        // As a FileUploadException, a refused content check reaches callers through the same catch
        // as other upload failures.
        super(message);
    }

    /**
     * @param message error message
     * @param cause cause
     */
    public SecureValidatorException(String message, Throwable cause) {
        super(message, cause);
    }
}
