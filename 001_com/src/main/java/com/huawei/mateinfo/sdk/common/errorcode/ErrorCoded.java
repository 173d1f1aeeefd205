/*
 * Contract for objects that carry an ErrorCode which can be read and replaced.
 */
package com.huawei.mateinfo.sdk.common.errorcode;

public interface ErrorCoded {

  ErrorCode getErrorCode();

  void setErrorCode(final ErrorCode code);
}
