package com.huawei.mateinfo.ipa.common.legacy.authentication.impl;

import com.huawei.mateinfo.ipa.common.legacy.authentication.HMACSHA256;
import com.huawei.mateinfo.sdk.crypto.mac.impl.HmacSha256;

/**
 * HMAC-SHA256: {@link #getKey} gives the 32-byte MAC of the data under the key, and
 * {@link #validatePassword} compares a stored MAC in constant time.
 */
public class HmacSha256Auth implements HMACSHA256 {
    private final HmacSha256 hmac = new HmacSha256();

    @Override
    public byte[] getKey(byte[] password, byte[] salt) {
        // The password and salt are passed through in this order.
        return hmac.mac(password, salt);
    }

    @Override
    public boolean validatePassword(byte[] originalPassword, byte[] storedPassword, byte[] salt) {
        // HmacSha256.validate takes the stored MAC last, unlike this method's parameter order.
        return hmac.validate(originalPassword, salt, storedPassword);
    }
}
