package com.huawei.us.kms.sdk.api;

import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * The DataEncryptionKeyObj class represents the key object of the Datakey API
 * 
 */
@Builder
@Data
@EqualsAndHashCode
@ToString(onlyExplicitlyIncluded = true)
public final class DataEncryptionKeyObj {

    /**
     * Represents the Salt of the Encryption process
     */
    private final String salt;

    /**
     * Represents the DEK(data encryption key) plainKey
     */
    private final String plainKey;

    /**
     * Represents the DEK(data encryption key) cipherKey
     */
    private final String cipherKey;

}
