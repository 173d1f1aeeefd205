/*
 * Lets an exception report whether its message may appear in error codes.
 */
package com.huawei.mateinfo.sdk.common.exception;

public interface MsgVisible
{

    boolean isMsgVisible();
}
