/*
 * Checked exception with no message, cause or fields of its own.
 */
package com.huawei.mateinfo.ipa.exception;

public class IPACertificateInvalidException extends Exception {
	private static final long serialVersionUID = 322142973612617800L;
}
