/*
 * Exposes the Spring EncryptService bean through a static singleton so code outside the container
 * can encrypt and decrypt strings. Each call fetches the bean again and passes its arguments
 * through unchanged.
 */
package com.huawei.mateinfo.ipa.common.service.encrypt;

import com.huawei.mateinfo.ipa.common.AbstractAdapter;
import com.huawei.mateinfo.ipa.runtime.spi.encrypt.EncryptService;

/**
 * 系统凭据
 * 加解密交由Spring容器中的EncryptService实现
 */
public class EncryptUtils extends AbstractAdapter<EncryptService> implements EncryptService {

    /**
     * Initialised at class load; building it does no Spring lookup, so the class can load before
     * the container is up.
     */
    private static final EncryptUtils INSTANCE = new EncryptUtils();

    public static EncryptUtils getInstance() {
        return INSTANCE;
    }

    public EncryptUtils() {
        super(EncryptService.class);
    }

    @Override
    public String encrypt(String raw) {
        return getAdaptee().encrypt(raw);
    }

    @Override
    public String encrypt(String raw, String keyPath) {
        return getAdaptee().encrypt(raw, keyPath);
    }


    @Override
    public String decrypt(String cipher) {
        return getAdaptee().decrypt(cipher);
    }

    @Override
    public String decrypt(String cipher, String keyPath) {
        return getAdaptee().decrypt(cipher, keyPath);
    }
}
