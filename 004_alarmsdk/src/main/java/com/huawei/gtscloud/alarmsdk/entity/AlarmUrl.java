/*
 * Groups seven host and URL strings. Lombok generates a builder, an all-arguments constructor,
 * getters and setters, and no no-arguments constructor.
 */
package com.huawei.gtscloud.alarmsdk.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * <p>AlarmUrl</p>
 *
 */
@Builder
@AllArgsConstructor
@Getter
@Setter
public class AlarmUrl
{
    private String iamHost;

    private String alarmCenter;

    private String reportUrl;

    private String helpUrl;

    private String releaseCenter;

    private String assetPackageUrl;

    private String deleteAssetPackageUrl;
}
