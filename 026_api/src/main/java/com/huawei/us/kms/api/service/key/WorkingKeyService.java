package com.huawei.us.kms.api.service.key;

import com.huawei.us.kcms.common.base.util.PageBean;
import com.huawei.us.kms.api.enumeration.WorkingKeyStatusOperCodeEnum;
import com.huawei.us.kms.api.model.workingkey.WorkingKey;
import com.huawei.us.kms.api.model.workingkey.WorkingKeyIdentifier;
import com.huawei.us.kms.api.model.workingkey.WorkingKeyVersion;
import com.huawei.us.kms.api.model.workingkey.request.WorkingKeyIdWithVersion;
import com.huawei.us.kms.api.model.workingkey.request.WorkingKeyModifyRequest;
import com.huawei.us.kms.api.model.workingkey.request.WorkingKeyRegisterRequest;
import com.huawei.us.kms.api.model.workingkey.request.WorkingKeyVersionsRequestWithOffset;
import com.huawei.us.kms.api.model.workingkey.request.WorkingKeysRequestWithOffset;

/**
 * 工作密钥的增删改查
 *
 */
public interface WorkingKeyService {

  /**
   * 创建工作密钥
   *
   * @param request
   */
  String createWorkingKey(WorkingKeyRegisterRequest request);

  /**
   * 创建默认的工作密钥
   *
   * @param namespace
   * @return
   */
  String createDefaultWorkingKey(String namespace);

  /**
   * 查找单个工作密钥
   *
   * @param idWithVersion 工作密钥编号
   * @return
   */
  WorkingKey findWorkingKey(WorkingKeyIdWithVersion idWithVersion);

  /**
   * 根据范围获取工作密钥版本号
   *
   * @param request
   * @return
   */
  PageBean<WorkingKeyVersion> findWorkingKeyVersionsByRange(
    WorkingKeyVersionsRequestWithOffset request);

  /**
   * 检索workingKeys
   *
   * @param request
   * @return
   */
  PageBean<WorkingKey> findWorkingKeysByRange(WorkingKeysRequestWithOffset request);

  /**
   * 刷新工作密钥
   *
   * @param identifier
   * @param force
   */
  String refreshWorkingKey(WorkingKeyIdentifier identifier, boolean force);

  /**
   * 工作密钥版本的状态修改
   *
   * @param idWithVersion
   * @param code
   */
  void modifyWorkingKeyVersionStatus(WorkingKeyIdWithVersion idWithVersion,
                                     WorkingKeyStatusOperCodeEnum code);


  /**
   * 修改工作密钥的状态
   *
   * @param identifier
   * @param code
   */
  void modifyWorkingKeyStatus(WorkingKeyIdentifier identifier, WorkingKeyStatusOperCodeEnum code);

  /**
   * 更新工作密钥配置
   * @param modifyRequest
   */
  void updateWorkingKeyConfig(WorkingKeyModifyRequest modifyRequest);

}
