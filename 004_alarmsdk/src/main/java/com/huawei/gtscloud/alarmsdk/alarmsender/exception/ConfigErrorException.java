/*
 * Unchecked exception for configuration errors; each message gets a fixed configuration-error
 * prefix.
 */
package com.huawei.gtscloud.alarmsdk.alarmsender.exception;

public class ConfigErrorException extends RuntimeException {
	private static final long serialVersionUID = -3409261082980370629L;

	public ConfigErrorException(String message){
		super("[alarm-sender:confError] : " + message);
	}
}
