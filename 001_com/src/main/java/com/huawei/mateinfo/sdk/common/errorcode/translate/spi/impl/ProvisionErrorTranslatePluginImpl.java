/*
 * Catch-all translation plugin: accept returns true for every ErrorCode. Translate fills message
 * and solution from the errorcode bundle using the keys source.code.message and
 * source.code.solution with the code's args. It then sends any causedBy back through
 * ErrorCodeTranslator.
 */
package com.huawei.mateinfo.sdk.common.errorcode.translate.spi.impl;

import com.huawei.mateinfo.sdk.common.errorcode.ErrorCode;
import com.huawei.mateinfo.sdk.common.errorcode.translate.ErrorCodeTranslator;
import com.huawei.mateinfo.sdk.common.errorcode.translate.spi.Constants;
import com.huawei.mateinfo.sdk.common.errorcode.translate.spi.ErrorTranslatePlugin;
import com.huawei.mateinfo.sdk.common.i18n.I18nManager;
import com.huawei.mateinfo.sdk.common.spi.api.MateInfoSpi;

import org.apache.commons.lang3.StringUtils;

/**
 * The priority value places this plugin in the loader's ordering. Because it accepts every code
 * and the translator stops at the first acceptor, any plugin ordered after it is never reached.
 */
@MateInfoSpi(name = "provision", priority = Integer.MAX_VALUE)
public class ProvisionErrorTranslatePluginImpl implements ErrorTranslatePlugin {

  @Override
  public boolean accept(final ErrorCode errorCode) {
    // Unlike the default plugin, it does not check that a bundle entry exists.
    return true;
  }

  @Override
  public void translate(final ErrorCode errorCode) {
    this.translateSingle(errorCode);

    if (errorCode.getCausedBy() != null) {
      ErrorCodeTranslator.translate(errorCode.getCausedBy());
    }
  }

  private void translateSingle(final ErrorCode errorCode) {
    // A message that is already set is left untouched. When the bundle has no entry, message and
    // solution become whatever I18nManager returns for a missing key.
    if (StringUtils.isEmpty(errorCode.getMessage())) {

      String code = errorCode.getSource() + "." + errorCode.getCode();

      String message =
          I18nManager.getMessage(Constants.ERRORCODE_BUNDLE_NAME, code + ".message", errorCode.getArgs());

      String solution =
          I18nManager.getMessage(Constants.ERRORCODE_BUNDLE_NAME, code + ".solution", errorCode.getArgs());

      errorCode.setMessage(message);
      errorCode.setSolution(solution);
    }
  }
}
