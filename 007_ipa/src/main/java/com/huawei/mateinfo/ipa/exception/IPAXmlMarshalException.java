/*
 * Unchecked exception with only the default constructor, so it has no message or cause.
 */
package com.huawei.mateinfo.ipa.exception;

public class IPAXmlMarshalException extends RuntimeException {
	private static final long serialVersionUID = -4532409541983545188L;
}
