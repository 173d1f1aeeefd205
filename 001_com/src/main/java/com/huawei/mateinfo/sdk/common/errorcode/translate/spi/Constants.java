/*
 * Names the i18n bundle, errorcode, that the translation plugins look up messages and solutions
 * in.
 */
package com.huawei.mateinfo.sdk.common.errorcode.translate.spi;

public interface Constants {

  String ERRORCODE_BUNDLE_NAME = "errorcode";
}
