package com.huawei.us.kms.key.helper;

import com.huawei.us.kms.adapter.KmsCoreAdapter;
import com.huawei.us.kms.adapter.KmsCoreCipherTextAdapter;
import com.huawei.us.kms.api.enumeration.WorkingKeyStatusEnum;
import com.huawei.us.kms.api.model.rootkey.RootKey;
import com.huawei.us.kms.api.model.workingkey.WorkingKey;
import com.huawei.us.kms.api.model.workingkey.WorkingKeyVersion;
import com.huawei.us.kms.cipher.KmsCoreCipherText;
import com.huawei.us.kms.crypto.EncryptorFactory;
import com.huawei.us.kms.crypto.IEncryptor;
import com.huawei.us.kms.crypto.impl.AesEncryptorImpl;
import com.huawei.us.kms.key.KmsCoreKeyBase;
import com.huawei.us.kms.key.KmsCoreRootKey;
import com.huawei.us.kms.key.KmsCoreWorkingKey;

import java.util.List;

/**
 * Helpers that unwrap working keys and re-wrap them when the root key changes.
 */
public class KmsCoreWorkingKeyHelper {

    private KmsCoreWorkingKeyHelper() {
    }

    /**
     * decrypt cipher of working key and return
     *
     * @param depKey    must be real key, cannot be cipher of key
     * @param keyCipher the cipher of working key
     * @return bytes of working key
     */
    public static byte[] getPlainKeyBytes(KmsCoreKeyBase depKey, String keyCipher) {
        // depKey must hold the plain key; its config and status decide how the cipher is
        // decrypted.
        IEncryptor workingKeyEncryptor = EncryptorFactory
                .createEncryptor(depKey.getSecretKey(), depKey.getCryptoAlgConfig(), depKey.getKeyStatus());
        KmsCoreCipherText kmsCoreCipherText = KmsCoreCipherTextAdapter.convertFromBase64CoreCipher(keyCipher);
        return workingKeyEncryptor.decrypt(kmsCoreCipherText);
    }

    /**
     * refresh all versions of working key under the old root key
     *
     * @param oldRootKey       the old root key (real version)
     * @param newRootKey       the new root key
     * @param workingKeyList   working key list under the old root key
     */
    public static void refreshAllWorkingKeys(RootKey oldRootKey, RootKey newRootKey,
            List<WorkingKey> workingKeyList) {
        KmsCoreRootKey newKmsCoreRootKey = KmsCoreAdapter.convertToCoreRootKey(newRootKey);
        // The new root key always encrypts with FULL_ACTIVE status, whatever the status of the
        // keys it re-wraps.
        IEncryptor newRootKeyEncryptor = AesEncryptorImpl.builder()
                .cryptoAlgConfig(newKmsCoreRootKey.getCryptoAlgConfig())
                .key(newKmsCoreRootKey.getSecretKey())
                .keyStatus(WorkingKeyStatusEnum.FULL_ACTIVE)
                .build();
        // Every version of every working key is re-wrapped in place, so the list is mutated and
        // nothing is returned. A failure partway leaves some versions under the new key and some
        // under the old.
        workingKeyList.forEach(workingKey -> workingKey.getWorkingKeyVersionList().forEach(workingKeyVersion -> {
            // get plain working key, decrypt by old root key
            KmsCoreWorkingKey kmsCoreWorkingKey = KmsCoreAdapter
                    .convertToCoreWorkingKey(workingKeyVersion, oldRootKey,
                            newKmsCoreRootKey.getCryptoAlgConfig());
            // encrypt plain working key with the new root key
            byte[] rawKeyBytes = kmsCoreWorkingKey.getSecretKey().getEncoded();
            KmsCoreCipherText kmsCoreCipherText = newRootKeyEncryptor.encrypt(rawKeyBytes);
            workingKeyVersion.setKeyContent(KmsCoreCipherTextAdapter.convertToBase64CoreCipher(kmsCoreCipherText));
        }));
    }
}
