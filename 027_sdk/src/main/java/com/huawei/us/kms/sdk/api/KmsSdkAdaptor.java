/*
 * Static conversions between the SDK-facing key objects and the KMS core request and response
 * models; the class holds no state, and its private constructor keeps it from being instantiated.
 * One method builds a working-key registration request from a caller's WorkingKeyObject, filling
 * the algorithm fields from the core default config. The other two copy root-key derivation fields
 * into a RootKey and turn a stored working key plus its raw bytes into a query result.
 */
package com.huawei.us.kms.sdk.api;

import com.huawei.us.kms.api.enumeration.WorkingKeyStatusEnum;
import com.huawei.us.kms.api.model.config.CryptoAlgConfig;
import com.huawei.us.kms.api.model.rootkey.RootKey;
import com.huawei.us.kms.api.model.workingkey.request.WorkingKeyRegisterRequest;
import com.huawei.us.kms.api.model.workingkey.response.WorkingKeyQueryDto;
import com.huawei.us.kms.api.model.workingkey.secret.DefaultRootKey;
import com.huawei.us.kms.api.model.workingkey.secret.DefaultWorkingKey;
import com.huawei.us.kms.util.EncoderUtil;
import com.huawei.us.kms.util.KmsCoreConfigUtil;
import com.huawei.us.sdk.common.utils.ResourceUtil;

import org.apache.commons.lang3.StringUtils;

public class KmsSdkAdaptor {

    private KmsSdkAdaptor() {
    }

    /**
     * Caller fields are copied unchanged, but algorithm name, mode and padding always come from
     * the default crypto config, so the caller cannot choose them. A null or empty namespace falls
     * back to the local namespace from ResourceUtil.
     */
    public static WorkingKeyRegisterRequest workingKeyObjToWorkingKeyRegRequest(WorkingKeyObject workingKeyObject) {
        CryptoAlgConfig cryptoAlgConfig = KmsCoreConfigUtil.getDefaultCryptoAlgConfig();

        return WorkingKeyRegisterRequest.builder().alias(workingKeyObject.getAlias())
                .keyLength(workingKeyObject.getKeyLength()).keyContent(workingKeyObject.getKeyContent())
                .refreshInterval(workingKeyObject.getRefreshInterval()).description(workingKeyObject.getDescription())
                .tag(workingKeyObject.getTag()).maxAvailableVersion(workingKeyObject.getMaxAvailableVersion())
                .algorithmName(cryptoAlgConfig.getAlgorithmName()).algorithmMode(cryptoAlgConfig.getMode())
                .algorithmPadding(cryptoAlgConfig.getPadding())
                .namespace(StringUtils.isEmpty(workingKeyObject.getNamespace()) ? ResourceUtil.getLocalNamespace()
                        : workingKeyObject.getNamespace())
                .deleteFlag(workingKeyObject.getDeleteFlag()).build();
    }

    /**
     * Copies derivation algorithm, iteration count, key length, material and salt one to one into
     * a new RootKey.
     */
    public static RootKey convertToRootKey(DefaultRootKey defaultRootKey) {
        RootKey rootKey = new RootKey();
        rootKey.setDerivationAlg(defaultRootKey.getDerivationAlgorithm());
        rootKey.setIterationCount(defaultRootKey.getIterationCount());
        rootKey.setKeyLength(defaultRootKey.getKeyLength());
        rootKey.setKeyMaterial(defaultRootKey.getKeyMaterial());
        rootKey.setKeySalt(defaultRootKey.getKeySalt());
        return rootKey;
    }

    /**
     * Key content is the Base64 of keyBytes, not anything read from defaultWorkingKey, and status
     * is always FULL_ACTIVE. Length is reported in bits, so a 32-byte key gives 256. keyBytes must
     * be non-null because its length is read.
     */
    public static WorkingKeyQueryDto convertToWorkingKeyQueryDto(DefaultWorkingKey defaultWorkingKey, byte[] keyBytes) {
        WorkingKeyQueryDto workingKeyQueryDto = new WorkingKeyQueryDto();
        workingKeyQueryDto.setId(defaultWorkingKey.getId());
        workingKeyQueryDto.setAlias(defaultWorkingKey.getAlias());

        workingKeyQueryDto.setKeyContent(EncoderUtil.encodeToBase64(keyBytes));
        workingKeyQueryDto.setVersion(defaultWorkingKey.getVersion());
        workingKeyQueryDto.setKeyStatus(WorkingKeyStatusEnum.FULL_ACTIVE);
        workingKeyQueryDto.setKeyLength(keyBytes.length * 8);

        return workingKeyQueryDto;
    }
}
