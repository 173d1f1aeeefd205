package com.huawei.mateinfo.sdk.common.errorcode.translate.spi;

import com.huawei.mateinfo.sdk.common.errorcode.ErrorCode;

/**
 * Fills in human-readable text for an ErrorCode; the first plugin whose accept returns true
 * handles it.
 */
public interface ErrorTranslatePlugin {

  /**
   * judge if accept the {@link ErrorCode}
   *
   * @param errorCode error
   * @return boolean
   */
  boolean accept(ErrorCode errorCode);

  /**
   * Implementations may recurse into causedBy through ErrorCodeTranslator.
   */
  void translate(ErrorCode errorCode);
}
