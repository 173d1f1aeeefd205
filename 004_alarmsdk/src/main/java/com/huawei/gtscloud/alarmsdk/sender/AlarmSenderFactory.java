/*
 * Static factory for the alarm, help-file and asset-package senders. Each method rejects a null
 * SenderConfig. When refresh-token info is absent, each sets a default RefreshTokenInfo(6, false)
 * on the caller's own config object before building the sender.
 */
package com.huawei.gtscloud.alarmsdk.sender;

import com.huawei.gtscloud.alarmsdk.entity.AlarmConfig;
import com.huawei.gtscloud.alarmsdk.entity.RefreshTokenInfo;
import com.huawei.gtscloud.alarmsdk.util.AlmSdkException;

public class AlarmSenderFactory
{
    /**
     * Private because the class holds only static factory methods.
     */
    private AlarmSenderFactory()
    {

    }

    public static AlarmSender createWithSSL(SenderConfig senderConfig, AlarmConfig alarmConfig)
            throws AlmSdkException
    {
        // A missing config fails fast with AlmSdkException instead of failing inside the sender
        // constructor.
        if (null == senderConfig)
        {
            throw new AlmSdkException("SenderConfig is null!");
        }

        if (null == senderConfig.getRefreshTokenInfo())
        {
            // This mutates the caller's SenderConfig, so the default remains on it after the call.
            senderConfig.setRefreshTokenInfo(new RefreshTokenInfo(6, false));
        }

        return new AlarmSenderImplV2(senderConfig, alarmConfig);
    }

    /**
     * Follows the same checks as createWithSSL but builds the help-file uploader.
     */
    public static AlarmHelpSender createAlarmHelpSenderWithSSL(SenderConfig senderConfig, AlarmConfig alarmConfig)
            throws AlmSdkException
    {
        if (null == senderConfig)
        {
            throw new AlmSdkException("SenderConfig is null!");
        }

        if (null == senderConfig.getRefreshTokenInfo())
        {
            senderConfig.setRefreshTokenInfo(new RefreshTokenInfo(6, false));
        }

        return new AlarmHelpSenderImpl(senderConfig, alarmConfig);
    }

    /**
     * Follows the same checks as createWithSSL but builds the asset package sender.
     */
    public static AssetPackageRelease createAssetPackageReleaseWithSSL(SenderConfig senderConfig, AlarmConfig alarmConfig)
            throws AlmSdkException
    {
        if (null == senderConfig)
        {
            throw new AlmSdkException("SenderConfig is null!");
        }

        if (null == senderConfig.getRefreshTokenInfo())
        {
            senderConfig.setRefreshTokenInfo(new RefreshTokenInfo(6, false));
        }

        return new AssetPackageReleaseImpl(senderConfig, alarmConfig);
    }
}
