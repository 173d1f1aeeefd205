/*
 * Unchecked exception for invalid alarm content; each message gets a fixed alarm-information-error
 * prefix.
 */
package com.huawei.gtscloud.alarmsdk.alarmsender.exception;

public class ParamErrorException extends RuntimeException {
	private static final long serialVersionUID = -881486378476747363L;

	public ParamErrorException(String message) {
		super("[alarm-sender:alarmInfoError] : " + message);
	}
}
