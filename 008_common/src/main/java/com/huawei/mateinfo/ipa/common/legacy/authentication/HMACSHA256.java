package com.huawei.mateinfo.ipa.common.legacy.authentication;

/**
 * HMACSHA256 Interface
 */
public interface HMACSHA256 extends Authentication {

}
