package com.huawei.gtscloud.alarmsdk.entity;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * <p>ResultInfo</p>
 * Result of an asset package call: the HTTP-like status code and a description for the caller.
 */
@NoArgsConstructor
@Getter
@Setter
public class ResultInfo
{
    private int code;

    private String desc;

    @Override
    public String toString()
    {
        // A null desc prints as desc='null'; code is 0 when never set.
        return "ResultInfo{code=" + code + ", desc='" + desc + "'}";
    }
}
