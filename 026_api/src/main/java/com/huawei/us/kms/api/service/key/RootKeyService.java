package com.huawei.us.kms.api.service.key;

import com.huawei.us.kms.api.model.rootkey.RootKey;
import com.huawei.us.kms.api.model.workingkey.WorkingKey;

import java.util.List;

/**
 * Root keys are looked up by ID or by namespace; getRootKeyByIdPessReadLock reads under a
 * pessimistic read lock, while getRootKeyById takes no lock, and decryptWorkingKeyContent unwraps
 * a working key's encrypted content with its root key.
 */
public interface RootKeyService {

    /**
     * 根据命名空间检查是否存在根密钥
     * @param namespace  命名空间
     * @return
     */
    boolean isRootKeyExistedByNamespace(String namespace);

    /**
     * 创建根密钥
     * @param namespace 命名空间
     * @return
     */
    RootKey createRootKey(String namespace);

    /**
     * 根据ID查找RootKey
     * @param id
     * @return
     */
    RootKey getRootKeyById(String id);

    /**
     * 以悲观读锁的方式根据ID获取RootKey
     * @param id
     * @return
     */
    RootKey getRootKeyByIdPessReadLock(String id);

    /**
     * 根据命名空间取RootKey
     * @param namespace
     * @return
     */
    RootKey getRootKeyByNamespace(String namespace);

    /**
     * 获取默认根密钥
     * @return
     */
    RootKey getDefaultRootKey();

    /**
     * 刷新根密钥
     * @param rootId 根密钥ID
     * @return
     */
    boolean refreshRootKey(String rootId);

    /**
     * 查找出所有的根密钥
     * @return
     */
    List<RootKey> findAllRootKeys();

    /**
     * 解密工作密钥
     *  @param keyEncAEAD
     *
     *  @param key
     * @return
     */
    String decryptWorkingKeyContent(String keyEncAEAD, WorkingKey key);

    /**
     * 存储rootKey
     *
     * @param rootKey
     */
    void saveRootKey(RootKey rootKey);

}
