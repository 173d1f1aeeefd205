/*
 * Fills in an ErrorCode's texts by handing it to the first loaded ErrorTranslatePlugin whose
 * accept returns true. The plugins are loaded lazily, only once, on the first call.
 */
package com.huawei.mateinfo.sdk.common.errorcode.translate;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;
import com.huawei.mateinfo.sdk.common.errorcode.ErrorCode;
import com.huawei.mateinfo.sdk.common.errorcode.translate.spi.ErrorTranslatePlugin;
import com.huawei.mateinfo.sdk.common.spi.MateInfoServiceLoader;

import java.util.List;

@CommonAPI
public class ErrorCodeTranslator {

  /**
   * Suppliers.memoize runs the service-loader lookup on the first get only and caches the
   * resulting list. Plugins are then tried in the order the loader returned them.
   */
  private static final Supplier<List<ErrorTranslatePlugin>> CUSTOM_ERROR_TRANSLATOR =
      Suppliers.memoize(() -> MateInfoServiceLoader.load(ErrorTranslatePlugin.class).getAll());

  public static void translate(ErrorCode errorCode) {
    List<ErrorTranslatePlugin> customErrorTranslators = CUSTOM_ERROR_TRANSLATOR.get();
    for (ErrorTranslatePlugin customErrorTranslator : customErrorTranslators) {
      if (customErrorTranslator.accept(errorCode)) {
        customErrorTranslator.translate(errorCode);
        // Only the first accepting plugin runs, and later plugins are never consulted. If no
        // plugin accepts, the ErrorCode is left unchanged.
        break;
      }
    }
  }
}
