package com.huawei.mateinfo.ipa.common.legacy.digest.impl;

import com.huawei.mateinfo.sdk.crypto.digest.impl.Sha256;
import com.huawei.mateinfo.sdk.crypto.utils.EncoderUtils;

import java.nio.charset.StandardCharsets;

/**
 * SHA-256 of the information followed by the seed (both UTF-8), as lowercase hex.
 */
public class SHA256 extends DigestHelper {
    @Override
    public String digest(String information, String seed) {
        // Null information or seed throws a NullPointerException from getBytes.
        return EncoderUtils.encodeHexString(new Sha256().digest(information.getBytes(StandardCharsets.UTF_8),
                seed.getBytes(StandardCharsets.UTF_8)));
    }
}
