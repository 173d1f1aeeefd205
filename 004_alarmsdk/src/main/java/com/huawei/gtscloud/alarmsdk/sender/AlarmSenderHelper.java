/*
 * Process-wide singleton facade over the alarm, help-file and asset-package senders, all of which
 * share one AlarmConfig. Each public operation builds its sender on first use. If no config has
 * been set, that first use builds one from the environment and keeps it for all three senders.
 * setAlarmConfig drops the cached senders so the next calls rebuild them from the new config. Host
 * resolution tries an explicit value first, then an environment variable, then a fixed in-cluster
 * default.
 */
package com.huawei.gtscloud.alarmsdk.sender;

import com.huawei.gtscloud.alarmsdk.entity.AlarmConfig;
import com.huawei.gtscloud.alarmsdk.entity.AlarmUrl;
import com.huawei.gtscloud.alarmsdk.entity.AssetVersions;
import com.huawei.gtscloud.alarmsdk.entity.CommonConfig;
import com.huawei.gtscloud.alarmsdk.entity.FstAlarm;
import com.huawei.gtscloud.alarmsdk.entity.ResultInfo;
import com.huawei.gtscloud.alarmsdk.entity.RetryInfo;
import com.huawei.gtscloud.alarmsdk.entity.UserKey;
import com.huawei.gtscloud.alarmsdk.util.AlmSdkException;
import com.huawei.gtscloud.alarmsdk.util.BusinessTools;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmSenderHelper
{
    private static final Logger LOGGER = LoggerFactory.getLogger(AlarmSenderHelper.class);

    /**
     * Stays null until the first sendFstAlarm, or again after setAlarmConfig.
     */
    private AlarmSender alarmSender = null;

    /**
     * Stays null until setAlarmConfig or the first init call fills it from the environment.
     */
    private AlarmConfig alarmConfig = null;

    /**
     * volatile is needed so double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private volatile static AlarmSenderHelper alarmSenderHelper = null;

    private AlarmHelpSender alarmHelpSender = null;

    private AssetPackageRelease assetPackageRelease = null;

    private AlarmSenderHelper()
    {
    }

    /**
     * The first check avoids locking once the instance exists, and the second check inside the
     * lock stops two threads from each creating one.
     */
    public static AlarmSenderHelper getInstance()
    {
        if (alarmSenderHelper == null)
        {
            synchronized (AlarmSenderHelper.class)
            {
                if (alarmSenderHelper == null)
                {
                    alarmSenderHelper = new AlarmSenderHelper();
                }
            }
        }
        return alarmSenderHelper;
    }

    /**
     * Building the config here stores it in the shared field, so the other two senders later reuse
     * the same environment-derived config.
     */
    private AlarmHelpSender initAlarmHelpSender() throws AlmSdkException
    {
        if (null == alarmConfig)
        {
            alarmConfig = createConfigFromEnv(null, null);
        }

        return AlarmSenderFactory.createAlarmHelpSenderWithSSL(getDefaultSenderConfig(), alarmConfig);
    }

    private AssetPackageRelease initAssetPackageRelease() throws AlmSdkException
    {
        if (null == alarmConfig)
        {
            alarmConfig = createConfigFromEnv(null, null);
        }

        return AlarmSenderFactory.createAssetPackageReleaseWithSSL(getDefaultSenderConfig(), alarmConfig);
    }

    private AlarmSender initAlarmSender() throws AlmSdkException
    {
        if (null == alarmConfig)
        {
            alarmConfig = createConfigFromEnv(null, null);
        }

        return AlarmSenderFactory.createWithSSL(getDefaultSenderConfig(), alarmConfig);
    }

    /**
     * Requires alarmConfig to be non-null, which the init methods guarantee. A new SenderConfig is
     * built on every call, so each sender gets its own copy.
     */
    private SenderConfig getDefaultSenderConfig()
    {
        SenderConfig senderConfig = new SenderConfig();
        final CommonConfig commonConfig = alarmConfig.getCommonConfig();

        senderConfig.setUserKey(new UserKey(commonConfig.getAccessKey(), commonConfig.getSecretKey()));

        senderConfig.setAlarmUrl(new AlarmUrl(commonConfig.getIamHost(),
                alarmConfig.getAlmHost(),
                alarmConfig.getAlarmReportUrlPath(),
                alarmConfig.getAlarmHelpUrlPath(),
                alarmConfig.getAmsHost(),
                alarmConfig.getAssetPackageHelpUrlPath(),
                alarmConfig.getDeleteAssetPackageUrlPath()));

        senderConfig.setProjectName(commonConfig.getProjectName());

        // Interval comes first and times second; AlarmHelpSenderImpl treats zero times as no
        // resend after an I/O failure.
        senderConfig.setRetryInfo(new RetryInfo(commonConfig.getFailRetryInterval(), commonConfig.getFailRetryTimes()));

        return senderConfig;
    }

    /**
     * 从环境变量获取告警服务配置
     */
    public static AlarmConfig createConfigFromEnv(String iamHost, String almHost) throws AlmSdkException
    {
        // Public entry that passes no CRL file path.
        return createConfigFromEnv(iamHost, almHost, null);
    }

    /**
     * 从环境变量获取告警服务配置
     */
    private static AlarmConfig createConfigFromEnv(String iamHost, String almHost, String crlFilePath) throws AlmSdkException
    {
        AlarmConfig alarmConfig = new AlarmConfig();

        // The iamHost and CRL path go to BusinessTools; the project name it returns also drives
        // the default alarm host chosen below.
        final CommonConfig commonConfig = BusinessTools.getCommonConfig(iamHost, crlFilePath);
        alarmConfig.setCommonConfig(commonConfig);

        alarmConfig.setAlmHost(getAlmHost(almHost, commonConfig.getProjectName()));
        alarmConfig.setAlarmReportUrlPath("/rest/plat/fmrecv/v2/alarms");
        alarmConfig.setAlarmHelpUrlPath("/rest/plat/fmsvc/v1/alarm/help/upload");
        // The AMS host is resolved on its own, so a caller-supplied alarm host does not
        // redirect asset package requests.
        alarmConfig.setAmsHost(getAmsHost(null));
        alarmConfig.setAssetPackageHelpUrlPath("/rest/omassistservice/v1/assets/upload");
        alarmConfig.setDeleteAssetPackageUrlPath("/rest/omassistservice/v1/assets");
        return alarmConfig;
    }

    /**
     * 更新一些配置项
     */
    public void setAlarmConfig(AlarmConfig alarmConfig)
    {
        // The old senders are discarded rather than updated, so each one is rebuilt lazily against
        // the new config.
        alarmSender = null;
        alarmHelpSender = null;
        assetPackageRelease = null;
        this.alarmConfig = alarmConfig;
    }

    /**
     * 获取配置
     */
    public AlarmConfig getAlarmConfig()
    {
        return alarmConfig;
    }

    /**
     * 发送一条FstAlarm格式告警
     */
    public boolean sendFstAlarm(FstAlarm alarm) throws AlmSdkException
    {
        // The sender is built once and then reused until setAlarmConfig clears it.
        if (alarmSender == null)
        {
            alarmSender = initAlarmSender();
        }

        return alarmSender.sendFstAlarm(alarm);
    }

    /**
     * 发送一个告警帮助压缩包
     */
    public boolean sendHelpFile(String fileName) throws AlmSdkException
    {
        // Initialization failures propagate as AlmSdkException, and the field stays null so the
        // next call retries.
        if (alarmHelpSender == null)
        {
            alarmHelpSender = initAlarmHelpSender();
        }

        return alarmHelpSender.sendHelpFile(fileName);
    }

    /**
     * 发布一个zip形式的资产包
     */
    public ResultInfo uploadAssetPackageZip(String zipFileName, String projectId) throws AlmSdkException
    {
        // Shares one AssetPackageRelease with the other asset methods below.
        if (assetPackageRelease == null)
        {
            assetPackageRelease = initAssetPackageRelease();
        }

        return assetPackageRelease.uploadAssetPackage(zipFileName, projectId);
    }

    /**
     * 发布资产包
     */
    public ResultInfo uploadAssetPackage(String sceneFile, String itemFile, String projectId)
            throws AlmSdkException
    {
        // Creates the shared asset sender if none exists yet, then uploads the scene and item
        // files.
        if (assetPackageRelease == null)
        {
            assetPackageRelease = initAssetPackageRelease();
        }

        return assetPackageRelease.uploadAssetPackage(sceneFile, itemFile, projectId);
    }

    /**
     * 删除一个zip形式的资产包
     */
    public ResultInfo deleteAssetPackage(String zipFileName, String projectId) throws AlmSdkException
    {
        // Creates the shared asset sender if none exists yet, then deletes by zip file name and
        // project id.
        if (assetPackageRelease == null)
        {
            assetPackageRelease = initAssetPackageRelease();
        }

        return assetPackageRelease.deleteAssetPackage(zipFileName,projectId);
    }

    /**
     * 删除一个资产包
     */
    public ResultInfo deleteAssetPackage(AssetVersions assetVersions) throws AlmSdkException
    {
        // Creates the shared asset sender if none exists yet, then deletes by version descriptor.
        if (assetPackageRelease == null)
        {
            assetPackageRelease = initAssetPackageRelease();
        }

        return assetPackageRelease.deleteAssetPackage(assetVersions);
    }

    /**
     * Precedence runs from the argument to ALM_REPORT_ADDRESS to a default; each value is trimmed
     * and passed through removeEmptyChar first. For example, with a null argument, an unset
     * variable and project "FST-Manage", the match ignores case and returns the fst-manage
     * address. Any other project gets the kube-system address.
     */
    private static String getAlmHost(String almHost, String projectName)
    {
        String tmpAlmHost = BusinessTools.removeEmptyChar(StringUtils.trimToEmpty(almHost));
        if (!StringUtils.isEmpty(tmpAlmHost))
        {
            return tmpAlmHost;
        }

        tmpAlmHost = System.getenv("ALM_REPORT_ADDRESS");
        tmpAlmHost = BusinessTools.removeEmptyChar(StringUtils.trimToEmpty(tmpAlmHost));
        if (!StringUtils.isEmpty(tmpAlmHost))
        {
            return tmpAlmHost;
        }

        LOGGER.info("try to get alm host from env failed...");
        if ("fst-manage".equalsIgnoreCase(projectName))
        {
            tmpAlmHost = "alm-almreceiver.fst-manage.svc.cluster.local:8065";
            LOGGER.warn("project name is fst-manage, so set ALARM_CENTER is:{}", tmpAlmHost);
            return tmpAlmHost;
        }

        tmpAlmHost = "alm-almreceiver.kube-system.svc.cluster.local:8065";
        LOGGER.warn("project name is {}, so set ALARM_CENTER is:{}", projectName, tmpAlmHost);
        return tmpAlmHost;
    }

    /**
     * createConfigFromEnv always passes null here, so in practice the value comes from
     * AMS_ASSET_PACKAGE_ADDRESS or falls back to the fixed address regardless of project.
     */
    private static String getAmsHost(String amsHost)
    {
        String tmpAmsHost = BusinessTools.removeEmptyChar(StringUtils.trimToEmpty(amsHost));
        if (!StringUtils.isEmpty(tmpAmsHost))
        {
            return tmpAmsHost;
        }

        tmpAmsHost = System.getenv("AMS_ASSET_PACKAGE_ADDRESS");
        tmpAmsHost = BusinessTools.removeEmptyChar(StringUtils.trimToEmpty(tmpAmsHost));
        if (!StringUtils.isEmpty(tmpAmsHost))
        {
            return tmpAmsHost;
        }

        LOGGER.info("try to get alm host from env failed...");
        tmpAmsHost = "ams-metric.fst-manage.svc.cluster.local:8045";
        LOGGER.warn("project name is fst-manage, so set ALARM_CENTER is:{}", tmpAmsHost);
        return tmpAmsHost;
    }

}
