package com.huawei.us.kms.api.service.key;

import com.huawei.us.kms.api.model.dataenckey.derivedkey.request.WorkingKeyIdWithKeyLen;
import com.huawei.us.kms.api.model.dataenckey.derivedkey.request.WorkingKeyIdWithVersionAndSalt;
import com.huawei.us.kms.api.model.dataenckey.derivedkey.response.DerivedKeyContentDto;
import com.huawei.us.kms.api.model.dataenckey.derivedkey.response.DerivedKeyDto;

/**
 * 基于工作密钥的密钥派生服务
 *
 */
public interface WorkingKeyBasedKeyDerivationService {

  /**
   * 生成新密钥
   * @param idWithKeyLen
   * @return
   */
  DerivedKeyDto generate(WorkingKeyIdWithKeyLen idWithKeyLen);

  /**
   * 派生
   * @param idWithVersionAndSalt
   * @return
   */
  DerivedKeyContentDto derive(WorkingKeyIdWithVersionAndSalt idWithVersionAndSalt);

}
