package com.huawei.mateinfo.ipa.exception;

/**
 * 参数校验失败结果, carried by {@link IPAArgumentInvalidException}.
 */
public class InvalidArgResult {
}
