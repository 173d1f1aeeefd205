/*
 * Immutable base that holds a key with its algorithm config and status. getSecretKey returns null
 * instead of the key once the key is absent or destroyed.
 */
package com.huawei.us.kms.key;

import com.huawei.us.kms.api.enumeration.WorkingKeyStatusEnum;
import com.huawei.us.kms.api.model.config.CryptoAlgConfig;

import javax.crypto.SecretKey;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
@AllArgsConstructor
public abstract class KmsCoreKeyBase implements IKey {
    private final CryptoAlgConfig cryptoAlgConfig;
    private final WorkingKeyStatusEnum keyStatus;
    private final SecretKey secretKey;

    /**
     * A null key counts as unavailable, the same as a destroyed one.
     */
    boolean isKeyAvailable() {
        return !(secretKey == null || secretKey.isDestroyed());
    }

    @Override
    public SecretKey getSecretKey() {
        return isKeyAvailable() ? secretKey : null;
    }
}
