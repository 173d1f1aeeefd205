/*
 * Defines the name of the default configuration resource, which is loaded from the classpath root,
 * and the keys read from it, including the key whose value gives the path of the custom override
 * file.
 */
package com.huawei.mateinfo.sdk.security.internal;

/**
 * 常量类
 * 
 */
public final class CubeConstant
{

    private CubeConstant()
    {
    }

    //系统默认的配置文件
    public static final String CONFIG_FILE = "trustworthy.properties";
    
    /**
     * 配置文件中的可信配置项名称
     */
    public static final String TRUSTWORTHY_CONF_ITEM = "TRUSTWORTHY_CONF";
    
    /**
     * 客户端自定义配置文件
     */
    public static final String CUSTOM_TRUSTWORTHY_CONF_PATH_ITEM = "CUSTOM_TRUSTWORTHY_CONF_PATH";
    
    /**
     * 证书打印日志周期
     */
    public static final String CERT_LOG_PERIOD_ITEM = "CERT_LOG_PERIOD";

}
