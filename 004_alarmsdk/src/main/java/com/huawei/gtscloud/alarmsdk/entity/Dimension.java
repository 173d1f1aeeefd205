package com.huawei.gtscloud.alarmsdk.entity;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * <p>Dimension</p>
 * One name/value pair of a metric, as the AMS metrics answer carries it and a threshold sends it back.
 */
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
public class Dimension
{
    /**
     * Either field may be null: the Lombok constructor and setters add no checks.
     */
    private String name;

    private String value;
}
