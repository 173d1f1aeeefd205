/*
 * Holds alarm settings as a mutable bean: two host strings, a project name and id, four URL path
 * strings, three int retry and refresh values, and a nested CommonConfig. Each field is read and
 * written only through its plain getter and setter, with no checks, so an unset String stays null
 * and an unset int stays 0. Project name, project id and the three int values also exist on
 * CommonConfig. Nothing here copies them between the two objects, so each copy must be set on its
 * own.
 */
package com.huawei.gtscloud.alarmsdk.entity;

/**
 * <p>AlarmConfig</p>
 *
 */
public class AlarmConfig
{

    /**
     * Stored exactly as given; no scheme, port or trailing slash is added or checked.
     */
    private String almHost;

    private String amsHost;

    private String projectName;

    private String projectId;

    /**
     * The four path fields are kept apart from the hosts; nothing in this class joins a path to
     * almHost or amsHost.
     */
    private String alarmReportUrlPath;

    private String alarmHelpUrlPath;

    private String assetPackageHelpUrlPath;

    private String deleteAssetPackageUrlPath;

    /**
     * Plain ints with no range check, so zero or negative values are accepted and kept; this class
     * fixes no unit.
     */
    private int failRetryInterval;

    private int failRetryTimes;

    private int refreshInterval;

    /**
     * Holds a reference to a separate CommonConfig object, not a copy of its values.
     */
    private CommonConfig commonConfig;

    /**
     * <p>getAlmHost</p>
     * 
     * @return String
     */
    public String getAlmHost()
    {
        return almHost;
    }

    /**
     * <p>getAmsHost</p>
     * 
     * @return String
     */
    public String getAmsHost()
    {
        return amsHost;
    }

    /**
     * <p>getProjectName</p>
     * 
     * @return String
     */
    public String getProjectName()
    {
        return projectName;
    }

    /**
     * <p>getProjectId</p>
     * 
     * @return String
     */
    public String getProjectId()
    {
        return projectId;
    }

    /**
     * <p>getAlarmReportUrlPath</p>
     * 
     * @return String
     */
    public String getAlarmReportUrlPath()
    {
        return alarmReportUrlPath;
    }

    /**
     * <p>getAlarmHelpUrlPath</p>
     * 
     * @return String
     */
    public String getAlarmHelpUrlPath()
    {
        return alarmHelpUrlPath;
    }

    /**
     * <p>getAssetPackageHelpUrlPath</p>
     * 
     * @return String
     */
    public String getAssetPackageHelpUrlPath()
    {
        return assetPackageHelpUrlPath;
    }

    /**
     * <p>getDeleteAssetPackageUrlPath</p>
     * 
     * @return String
     */
    public String getDeleteAssetPackageUrlPath()
    {
        return deleteAssetPackageUrlPath;
    }

    /**
     * <p>getFailRetryInterval</p>
     * 
     * @return int
     */
    public int getFailRetryInterval()
    {
        return failRetryInterval;
    }

    /**
     * <p>getFailRetryTimes</p>
     * 
     * @return int
     */
    public int getFailRetryTimes()
    {
        return failRetryTimes;
    }

    /**
     * <p>getRefreshInterval</p>
     * 
     * @return int
     */
    public int getRefreshInterval()
    {
        return refreshInterval;
    }

    /**
     * <p>getCommonConfig</p>
     * 
     * @return CommonConfig
     */
    public CommonConfig getCommonConfig()
    {
        // Returns the shared instance, so changes made through the result are also seen by this
        // config.
        return commonConfig;
    }

    /**
     * <p>setAlmHost</p>
     * 
     * @param almHost almHost
     */
    public void setAlmHost(String almHost)
    {
        this.almHost = almHost;
    }

    /**
     * <p>setAmsHost</p>
     * 
     * @param amsHost amsHost
     */
    public void setAmsHost(String amsHost)
    {
        this.amsHost = amsHost;
    }

    /**
     * <p>setProjectName</p>
     * 
     * @param projectName projectName
     */
    public void setProjectName(String projectName)
    {
        this.projectName = projectName;
    }

    /**
     * <p>setProjectId</p>
     * 
     * @param projectId projectId
     */
    public void setProjectId(String projectId)
    {
        this.projectId = projectId;
    }

    /**
     * <p>setAlarmReportUrlPath</p>
     * 
     * @param alarmReportUrlPath alarmReportUrlPath
     */
    public void setAlarmReportUrlPath(String alarmReportUrlPath)
    {
        this.alarmReportUrlPath = alarmReportUrlPath;
    }

    /**
     * <p>setAlarmHelpUrlPath</p>
     * 
     * @param alarmHelpUrlPath alarmHelpUrlPath
     */
    public void setAlarmHelpUrlPath(String alarmHelpUrlPath)
    {
        this.alarmHelpUrlPath = alarmHelpUrlPath;
    }

    /**
     * <p>setAssetPackageHelpUrlPath</p>
     * 
     * @param assetPackageHelpUrlPath assetPackageHelpUrlPath
     */
    public void setAssetPackageHelpUrlPath(String assetPackageHelpUrlPath)
    {
        this.assetPackageHelpUrlPath = assetPackageHelpUrlPath;
    }

    /**
     * <p>setDeleteAssetPackageUrlPath</p>
     * 
     * @param deleteAssetPackageUrlPath deleteAssetPackageUrlPath
     */
    public void setDeleteAssetPackageUrlPath(String deleteAssetPackageUrlPath)
    {
        this.deleteAssetPackageUrlPath = deleteAssetPackageUrlPath;
    }

    /**
     * <p>setFailRetryInterval</p>
     * 
     * @param failRetryInterval failRetryInterval
     */
    public void setFailRetryInterval(int failRetryInterval)
    {
        // Overwrites the earlier value with no lower bound; for example, passing -1 stores -1.
        this.failRetryInterval = failRetryInterval;
    }

    /**
     * <p>setFailRetryTimes</p>
     * 
     * @param failRetryTimes failRetryTimes
     */
    public void setFailRetryTimes(int failRetryTimes)
    {
        this.failRetryTimes = failRetryTimes;
    }

    /**
     * <p>setRefreshInterval</p>
     * 
     * @param refreshInterval refreshInterval
     */
    public void setRefreshInterval(int refreshInterval)
    {
        this.refreshInterval = refreshInterval;
    }

    /**
     * <p>setCommonConfig</p>
     * 
     * @param commonConfig commonConfig
     */
    public void setCommonConfig(CommonConfig commonConfig)
    {
        // Stores the reference itself; passing null clears it, and getCommonConfig then returns
        // null.
        this.commonConfig = commonConfig;
    }
}
