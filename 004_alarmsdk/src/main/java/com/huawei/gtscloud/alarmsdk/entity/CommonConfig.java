/*
 * Holds credentials and connection settings: an access key and secret key, an SSLContext, an IAM
 * host, a project name and id, and three int retry and refresh values. Each field has a plain
 * setter and getter with no checks or defaults, so unset Strings and the SSLContext stay null and
 * unset ints stay 0. AlarmConfig keeps its own fields of the same names, separate from these.
 */
package com.huawei.gtscloud.alarmsdk.entity;

import javax.net.ssl.SSLContext;

/**
 * <p>CommonConfig</p>
 *
 */
public class CommonConfig
{
    private String accessKey;

    /**
     * Kept as a plain String and returned as it is by getSecretKey. The class has no toString
     * override, so printing the object shows only the default class name and hash.
     */
    private String secretKey;

    /**
     * The same SSLContext object passed to the setter is returned by the getter, so it is shared,
     * not copied.
     */
    private SSLContext sslContext;

    /**
     * Stored as given, with no scheme or format check.
     */
    private String iamHost;

    private String projectName;

    private String projectId;

    /**
     * The three ints have no range check: zero or negative values are stored unchanged.
     */
    private int failRetryInterval;

    private int failRetryTimes;

    private int refreshInterval;

    /**
     * <p>setAccessKey</p>
     * 
     * @param accessKey accessKey
     */
    public void setAccessKey(String accessKey)
    {
        this.accessKey = accessKey;
    }

    /**
     * <p>setSecretKey</p>
     * 
     * @param secretKey secretKey
     */
    public void setSecretKey(String secretKey)
    {
        this.secretKey = secretKey;
    }

    /**
     * <p>setSslContext</p>
     * 
     * @param sslContext sslContext
     */
    public void setSslContext(SSLContext sslContext)
    {
        this.sslContext = sslContext;
    }

    /**
     * <p>setIamHost</p>
     * 
     * @param iamHost iamHost
     */
    public void setIamHost(String iamHost)
    {
        this.iamHost = iamHost;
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
     * <p>setFailRetryInterval</p>
     * 
     * @param failRetryInterval failRetryInterval
     */
    public void setFailRetryInterval(int failRetryInterval)
    {
        this.failRetryInterval = failRetryInterval;
    }

    /**
     * <p>setFailRetryTimes</p>
     * 
     * @param failRetryTimes failRetryTimes
     */
    public void setFailRetryTimes(int failRetryTimes)
    {
        // Overwrites the earlier value with no lower bound; passing 0 stores 0.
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
     * <p>getAccessKey</p>
     * 
     * @return String
     */
    public String getAccessKey()
    {
        return accessKey;
    }

    /**
     * <p>getSecretKey</p>
     * 
     * @return String
     */
    public String getSecretKey()
    {
        return secretKey;
    }

    /**
     * <p>getSslContext</p>
     * 
     * @return SSLContext
     */
    public SSLContext getSslContext()
    {
        // Returns the stored reference, which is null until setSslContext is called.
        return sslContext;
    }

    /**
     * <p>getIamHost</p>
     * 
     * @return String
     */
    public String getIamHost()
    {
        return iamHost;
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
}
