/*
 * Stamps a working key version or root key with the current time and derives an expiry that many
 * days later.
 */
package com.huawei.us.kms.api.util;

import com.huawei.us.kcms.common.base.util.DateTimeUtil;
import com.huawei.us.kms.api.model.rootkey.RootKey;
import com.huawei.us.kms.api.model.workingkey.WorkingKeyVersion;

import java.time.LocalDate;
import java.time.LocalDateTime;

public class CommonTimeUtil {
    private CommonTimeUtil() {
    }

    public static void setCreatedAndExpiredTimestamp(final WorkingKeyVersion workingKeyVersion, final int refreshInterval) {
        final LocalDateTime currentDateTime = DateTimeUtil.now();
        workingKeyVersion.setCreatedTime(currentDateTime);

        // A zero interval gives a null expired date.
        if (refreshInterval == 0) {
            workingKeyVersion.setExpiredDate(null);
            return;
        }

        // Expiry is date only: interval 30 gives creation date plus 30.
        final LocalDate expiredDate = currentDateTime.toLocalDate().plusDays(refreshInterval);
        workingKeyVersion.setExpiredDate(expiredDate);
    }

    public static void setCreatedAndExpiredTimestamp(final RootKey rootKey, final int refreshInterval) {
        final LocalDateTime currentDateTime = DateTimeUtil.now();
        rootKey.setCreatedTime(currentDateTime);

        // Keeps time of day; an interval of 0 makes expiry equal creation time.
        rootKey.setExpiredTime(currentDateTime.plusDays(refreshInterval));
    }
}
