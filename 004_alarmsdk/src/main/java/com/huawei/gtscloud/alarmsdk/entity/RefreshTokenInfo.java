package com.huawei.gtscloud.alarmsdk.entity;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * <p>RefreshTokenInfo</p>
 * Token refresh policy: the token is fetched again once it is older than interval hours.
 */
@AllArgsConstructor
@Getter
@Setter
public class RefreshTokenInfo
{
    /**
     * Refresh interval in hours.
     */
    private int interval;

    /**
     * Whether the token is refreshed ahead of use.
     */
    private boolean autoRefresh;
}
