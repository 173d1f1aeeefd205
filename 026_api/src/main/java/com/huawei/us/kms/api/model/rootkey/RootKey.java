/*
 * Mutable holder of a root key's namespace, id, validity times, derivation parameters, usage and
 * secret material, with Lombok-generated accessors and value equality.
 */
package com.huawei.us.kms.api.model.rootkey;

import com.huawei.us.kms.api.enumeration.RootKeyUsageEnum;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.time.LocalDateTime;

@Getter
@Setter
@EqualsAndHashCode
@ToString(exclude = {"keyMaterial", "keySalt"})
public class RootKey {
    private String namespace;

    private String id;

    private LocalDateTime createdTime;

    private LocalDateTime expiredTime;

    private String derivationAlg;

    private Integer iterationCount;

    private Integer keyLength;

    private RootKeyUsageEnum rootKeyUsage;

    private String keyMaterial;

    private String keySalt;
}
