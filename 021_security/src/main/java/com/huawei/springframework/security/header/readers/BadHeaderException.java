/*
 * Access-denied exception that RequestMatcherHeaderCheckReader throws for an invalid header and
 * that HeaderReaderFilter catches.
 */
package com.huawei.springframework.security.header.readers;

import org.springframework.security.access.AccessDeniedException;

public class BadHeaderException extends AccessDeniedException {
    private static final long serialVersionUID = -3873867921461925317L;

    public BadHeaderException(final String msg) {
		super(msg);
	}
}
