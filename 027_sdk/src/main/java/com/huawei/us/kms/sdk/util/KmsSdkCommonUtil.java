/*
 * Decides whether a working key reference names the default working key held locally. Namespace is
 * checked first, then id with version, and only when the id is empty does the alias decide.
 */
package com.huawei.us.kms.sdk.util;

import com.huawei.us.kms.api.model.workingkey.request.WorkingKeyIdWithVersion;
import com.huawei.us.kms.api.model.workingkey.response.WorkingKeyQueryDto;
import com.huawei.us.kms.sdk.common.KmsSdkConst;
import com.huawei.us.kms.sdk.key.DefaultWorkingKeyUtil;
import com.huawei.us.kms.util.KmsCoreCommonUtil;
import com.huawei.us.sdk.common.utils.ResourceUtil;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class KmsSdkCommonUtil {

    private KmsSdkCommonUtil() {}

    /**
     * 判断default工作密钥是否存在于本地
     *
     * @param workingKeyIdWithVersion 工作密钥信息
     * @return default工作密钥是否存在于本地
     */
    public static boolean isLocalDefaultWorkingKeyExisted(WorkingKeyIdWithVersion workingKeyIdWithVersion) {
        // 同域检查
        if (StringUtils.isNotEmpty(workingKeyIdWithVersion.getNamespace())
            && !StringUtils.equals(workingKeyIdWithVersion.getNamespace(), ResourceUtil.getLocalNamespace())) {
            // A non-empty namespace that differs from the local one rules the key out before id or
            // alias are looked at; an empty namespace is treated as local.
            return false;
        }

        // 根据ID判断
        if (StringUtils.isNotEmpty(workingKeyIdWithVersion.getId())) {
            // The constant id at version 1 is accepted without any lookup; the version must be
            // non-null here because intValue() is called on it.
            if (StringUtils.equals(workingKeyIdWithVersion.getId(), KmsSdkConst.DEFAULT_WORKING_KEY_ID)
                && workingKeyIdWithVersion.getVersion().intValue() == 1) {
                return true;
            } else {
                // For any other id, the default key for the requested version is fetched offline;
                // if none is found the empty string is used, so a non-empty id then cannot match.
                String defaultKeyId =
                    Optional.ofNullable(DefaultWorkingKeyUtil.getDefaultWorkingKeyOffline(workingKeyIdWithVersion.getVersion()))
                        .map(WorkingKeyQueryDto::getId)
                        .orElse(StringUtils.EMPTY);
                return StringUtils.equals(workingKeyIdWithVersion.getId(), defaultKeyId);
            }
        }

        // 根据alias判断
        return KmsCoreCommonUtil.isDefaultWorkingKey(workingKeyIdWithVersion.getAlias());
    }
}
