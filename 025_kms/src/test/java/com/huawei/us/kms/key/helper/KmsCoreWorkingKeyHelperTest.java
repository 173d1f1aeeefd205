package com.huawei.us.kms.key.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.huawei.us.kms.adapter.KmsCoreAdapter;
import com.huawei.us.kms.api.enumeration.WorkingKeyStatusEnum;
import com.huawei.us.kms.api.model.config.CryptoAlgConfig;
import com.huawei.us.kms.api.model.rootkey.RootKey;
import com.huawei.us.kms.api.model.workingkey.WorkingKey;
import com.huawei.us.kms.api.model.workingkey.WorkingKeyVersion;
import com.huawei.us.kms.key.factory.RootKeyFactory;
import com.huawei.us.kms.key.factory.WorkingKeyFactory;
import com.huawei.us.kms.util.KmsCoreConfigUtil;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * Root key rotation: every working key version is re-wrapped under the new root key and keeps its
 * plain content.
 */
class KmsCoreWorkingKeyHelperTest {

    @Test
    void refreshAllWorkingKeysKeepsPlainKey() {
        RootKey oldRoot = RootKeyFactory.createDefault();
        CryptoAlgConfig config = KmsCoreConfigUtil.getDefaultCryptoAlgConfig();
        WorkingKeyVersion version = WorkingKeyVersion.builder().version(1).keyStatus(WorkingKeyStatusEnum.FULL_ACTIVE)
            .keyContent(WorkingKeyFactory.createInstance(oldRoot, config)).build();
        // Capture the plain key under the old root first. After the refresh the content is wrapped
        // under the new root only.
        String plainKey = KmsCoreAdapter.getBase64EncodedPlainKey(version, config, oldRoot);
        String oldCipher = version.getKeyContent();

        RootKey newRoot = RootKeyFactory.recreateInstance(oldRoot);
        // The refresh must change the same version object in place, because the assertions read
        // that object afterwards.
        KmsCoreWorkingKeyHelper.refreshAllWorkingKeys(oldRoot, newRoot, Collections.singletonList(
            WorkingKey.builder().workingKeyVersionList(Collections.singletonList(version)).build()));

        // A changed ciphertext shows the key was rewrapped, not left as it was.
        assertNotEquals(oldCipher, version.getKeyContent());
        // Unwrapping with the new root must give back the plain key from before the rotation.
        assertEquals(plainKey, KmsCoreAdapter.getBase64EncodedPlainKey(version, config, newRoot));
    }
}
