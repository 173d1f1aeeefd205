/*
 * Describes a named asset by project id, domain id and a list of version strings, with Lombok
 * builder, constructors and accessors.
 */
package com.huawei.gtscloud.alarmsdk.entity;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * <p>AssetVersions</p>
 *
 */
@NoArgsConstructor
@AllArgsConstructor
@Setter
@Getter
@Builder
public class AssetVersions
{
    private String projectId;

    private String domainId;

    private String name;

    /**
     * Builder.Default makes objects created by the builder start with an empty ArrayList unless
     * versions is set.
     */
    @Builder.Default
    private List<String> versions = new ArrayList<>();

    @Override
    public String toString()
    {
        // Prints versions through List.toString, for example [1.0, 1.1]; a null field prints as
        // null.
        return new StringBuilder().append("AssetVersions{projectId='").append(projectId).append('\'')
            .append(", domainId='").append(domainId).append('\'')
            .append(", name='").append(name).append('\'')
            .append(", versions=").append(versions)
            .append('}').toString();
    }
}
