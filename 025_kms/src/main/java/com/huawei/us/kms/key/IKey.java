/*
 * Contract for objects that expose their key as a JCE SecretKey.
 */
package com.huawei.us.kms.key;

import javax.crypto.SecretKey;

public interface  IKey {
    SecretKey getSecretKey();
}
