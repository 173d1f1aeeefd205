package com.huawei.mateinfo.agent.service.encrypt;

import com.huawei.mateinfo.ipa.common.utils.PasswordUtil;
import com.huawei.mateinfo.ipa.runtime.spi.encrypt.EncryptService;

import org.springframework.stereotype.Component;

/**
 * Encryption of sensitive values with the agent's local key store; the key alias, where given, is
 * the key store's directory.
 */
@Component
public class AgentEncryptService implements EncryptService {
    @Override
    public String encrypt(String str) {
        return PasswordUtil.encrypt(str);
    }

    @Override
    public String encrypt(String str, String encryptKeyAlias) {
        return PasswordUtil.encrypt(str, encryptKeyAlias);
    }

    @Override
    public String decrypt(String str) {
        return PasswordUtil.decrypt(str);
    }

    @Override
    public String decrypt(String str, String encryptKeyAlias) {
        return PasswordUtil.decrypt(str, encryptKeyAlias);
    }
}
