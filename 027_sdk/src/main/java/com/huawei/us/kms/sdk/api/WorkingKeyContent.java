package com.huawei.us.kms.sdk.api;

import com.huawei.us.kms.api.enumeration.WorkingKeyStatusEnum;
import com.huawei.us.kms.api.model.workingkey.response.WorkingKeyQueryDto;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.experimental.Delegate;

/**
 * Class to provide details of the working key queried
 *
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public class WorkingKeyContent {

    /**
     * Only the getters listed in FieldsToDisplay are exposed, so other fields of the query result
     * stay hidden from callers.
     */
    @Delegate(types = FieldsToDisplay.class)
    final WorkingKeyQueryDto workingKeyQueryDto;

    /**
     * interface to define fields to be displayed as part of getWorkingKey api response.
     */
    interface FieldsToDisplay {
        String getAlias();

        Integer getVersion();

        Integer getKeyLength();

        WorkingKeyStatusEnum getKeyStatus();

        /**
         * Returns the Base64 key content, so callers see key material through this getter.
         */
        String getKeyContent();
    }
}
