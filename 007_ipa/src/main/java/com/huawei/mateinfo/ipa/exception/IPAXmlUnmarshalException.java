/*
 * Unchecked exception with only the default constructor, so it carries no message.
 */
package com.huawei.mateinfo.ipa.exception;

public class IPAXmlUnmarshalException extends RuntimeException {
	private static final long serialVersionUID = 4737939127623125436L;
}
