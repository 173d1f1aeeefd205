/*
 * Mutable aggregate of a working key's identifier, configurable and immutable attribute groups,
 * and version list; Lombok generates accessors, both constructors, a builder and value equality.
 */
package com.huawei.us.kms.api.model.workingkey;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class WorkingKey {
    private WorkingKeyIdentifier workingKeyIdentifier;

    private WorkingKeyConfigurable workingKeyConfigurable;

    private WorkingKeyImmutable workingKeyImmutable;

    private List<WorkingKeyVersion> workingKeyVersionList;
}
