package com.huawei.mateinfo.sdk.crypto.token.impl;

import com.huawei.mateinfo.sdk.crypto.exception.TokenException;
import com.huawei.mateinfo.sdk.crypto.token.Token;

import java.util.UUID;

/**
 * file token
 */
public class FileToken implements Token {
    /**
     * create file token(UUID)
     * 
     * @return File token
     * @throws TokenException self defined exception
     */
    @Override
    public String createToken() throws TokenException {
        // Random version-4 UUID; the string form is 36 characters, with hyphens.
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }
}
