/*
 * Single-method contract whose implementations report a boolean flag, isCheckCsvInject.
 */
package com.huawei.mateinfo.sdk.security.file.config;

public interface FileCheckConfigAccessor {
    boolean isCheckCsvInject();
}
