package com.huawei.us.kms.sdk.dek;

import com.huawei.us.kms.api.model.ciphertext.AbstractDataEncKey;
import com.huawei.us.kms.api.model.workingkey.request.WorkingKeyIdWithVersion;

/**
 * One implementation per data encryption key format, selected by GenericDekResolver from the key's
 * class.
 */
public interface IDataEncKeyResolver<T extends AbstractDataEncKey> {

  /**
   * Get data encryption key according to data encryption key.
   *
   * @param workingKeyIdWithVersion working key id with required version
   * @param dataEncKey data encryption key
   * @return data encryption key content
   */
  String getKeyContent(WorkingKeyIdWithVersion workingKeyIdWithVersion, T dataEncKey);
}
