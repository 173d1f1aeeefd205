/*
 * Mutable holder for the fields a caller supplies to register a working key, created through the
 * builder or the package-private constructor. keyContent is excluded from the generated toString
 * so the key text is not printed.
 */
package com.huawei.us.kms.sdk.api;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.ToString;

/**
 * Class is to hold details to register a Working Key
 *
 */
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Data
public class WorkingKeyObject {

    String alias;

    @ToString.Exclude
    String keyContent;

    String keyName;

    Integer keyLength;

    Integer refreshInterval;

    String description;

    String tag;

    Integer maxAvailableVersion;

    String deleteFlag;

    String namespace;
}
