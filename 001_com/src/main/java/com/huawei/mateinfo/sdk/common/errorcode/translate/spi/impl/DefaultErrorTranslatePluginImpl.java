/*
 * Translation plugin that takes an ErrorCode only when the errorcode bundle resolves a message for
 * it. It fills message and solution from keys built as source.code.message and
 * source.code.solution, formatted with the code's args. It then passes any causedBy back through
 * ErrorCodeTranslator, so each link of the chain goes to whichever plugin accepts it.
 */
package com.huawei.mateinfo.sdk.common.errorcode.translate.spi.impl;

import com.huawei.mateinfo.sdk.common.errorcode.ErrorCode;
import com.huawei.mateinfo.sdk.common.errorcode.translate.ErrorCodeTranslator;
import com.huawei.mateinfo.sdk.common.errorcode.translate.spi.Constants;
import com.huawei.mateinfo.sdk.common.errorcode.translate.spi.ErrorTranslatePlugin;
import com.huawei.mateinfo.sdk.common.i18n.I18nManager;
import com.huawei.mateinfo.sdk.common.spi.api.MateInfoSpi;

import org.apache.commons.lang3.StringUtils;

@MateInfoSpi(name = "default")
public class DefaultErrorTranslatePluginImpl implements ErrorTranslatePlugin {

  @Override
  public boolean accept(final ErrorCode errorCode) {
    String code = errorCode.getSource() + "." + errorCode.getCode() + ".message";
    String message =
        I18nManager.getMessage(Constants.ERRORCODE_BUNDLE_NAME, code, errorCode.getArgs());
    // A lookup result equal to the key itself counts as no entry. For example, source ADC.COMM.SDK
    // with code 01020000 is rejected if the lookup returns ADC.COMM.SDK.01020000.message
    // unchanged.
    return !StringUtils.equals(message, code);
  }

  @Override
  public void translate(final ErrorCode errorCode) {

    this.translateSingle(errorCode);

    if (errorCode.getCausedBy() != null) {
      // Dispatches the cause through the translator rather than calling itself, so the cause can
      // be handled by a different plugin.
      ErrorCodeTranslator.translate(errorCode.getCausedBy());
    }
  }

  private void translateSingle(final ErrorCode errorCode) {

    // Runs only when no message is set yet, so a message supplied upstream, and the solution
    // beside it, is kept as is.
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
