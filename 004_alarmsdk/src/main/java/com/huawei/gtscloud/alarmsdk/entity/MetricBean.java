package com.huawei.gtscloud.alarmsdk.entity;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * <p>MetricBean</p>
 * One metric of the AMS metrics answer; its namespace and dimensions are copied onto a threshold.
 */
@NoArgsConstructor
@Getter
@Setter
public class MetricBean
{
    private String metricName;

    private String namespace;

    /**
     * May be null; the getter hands back this same list, so changes show through.
     */
    private List<Dimension> dimensions;
}
