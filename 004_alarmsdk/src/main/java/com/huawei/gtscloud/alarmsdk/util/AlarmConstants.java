/*
 * Holds the fixed values shared by the alarm SDK: default network-element identity strings,
 * host:port names for the IAM, alarm receiver and metric services, REST paths, retry and
 * token-refresh defaults, and the names of environment variables that BusinessTools reads. Each
 * kube-system host is built by putting DEFAULT_PROJECT_NAME between a service prefix and the
 * cluster-local suffix, so changing that one constant moves all of them; the fst-manage variants
 * are literal strings. Paths that contain {projectId} need that placeholder replaced before use,
 * and the threshold delete path ends in a query parameter that expects the project id appended.
 * MILLIS_IN_ONE_HOUR is 60 × 60 × 1000.
 */
package com.huawei.gtscloud.alarmsdk.util;

/*
 * 常量类
 */
public final class AlarmConstants {

    public static final int PAAS_APP_ALARM_GROUP_ID = 10000;

    /**
     * ne Dn默认为固定值
     */
    public static final String NE_DN_DEFAULT_VALUE = "PAAS=1";
    /**
     * ne Name默认为固定值
     */
    public static final String NE_NAME_DEFAULT_VALUE = "PAAS";

    /**
     * NE类型 固定为service
     */
    public static final String NE_TYPE_DEFAULT_VALUE = "service";

    /**
     * 告警对象类 固定为service,告警构造过程中，objectInstance为具体告警对象
     */
    public static final String OBJECT_CLASS_DEFAULT_VALUE = "service";

    /**
     * 默认项目名称
     */
    public static final String DEFAULT_PROJECT_NAME = "kube-system";

    /**
     * IAM地址 kube-system
     */
    public static final String DEFAULT_IAM_HOST = "iam" + "." + DEFAULT_PROJECT_NAME + ".svc.cluster.local:31943";

    /**
     * 告警上报地址 kube-system
     */
    public static final String DEFAULT_ALARM_CENTER = "alm-almreceiver" + "." + DEFAULT_PROJECT_NAME + ".svc.cluster.local:8065";

    /**
     * 告警上报地址 fst-manage
     */
    public static final String DEFAULT_FST_MANAGE_ALARM_CENTER = "alm-almreceiver.fst-manage.svc.cluster.local:8065";

    /**
     * 告警阈值内容上报地址 kube-system
     */
    public static final String DEFAULT_AMS_CENTER = "ams-metric" + "." + DEFAULT_PROJECT_NAME + ".svc.cluster.local:8045";

    /**
     * 告警阈值内容上报地址 fst-manage
     */
    public static final String DEFAULT_FST_MANAGE_AMS_CENTER = "ams-metric.fst-manage.svc.cluster.local:8045";

    /**
     * IAM地址 kube-system
     */
    public static final String DEFAULT_AMS_METRIC_CENTER_URL = "iam" + "." + DEFAULT_PROJECT_NAME + ".svc.cluster.local:31943";

    /**
     * 获取Token接口路径
     */
    public static final String DEFAULT_TOKEN_URL_PATH = "/v3/auth/tokens";

    /**
     * 告警上报接口路径
     */
    public static final String DEFAULT_ALARM_URL_PATH = "/rest/plat/fmrecv/v2/alarms";

    /**
     * 告警帮助上传接口路径
     */
    public static final String DEFAULT_ALARM_HELP_URL_PATH = "/rest/plat/fmsvc/v1/alarm/help/upload";

    /**
     * 资产包上传接口路径
     */
    public static final String DEFAULT_ASSET_PACKAGE_URL_PATH = "/rest/omassistservice/v1/assets/upload";

    /**
     * This is the same base path as DEFAULT_ASSET_PACKAGE_URL_PATH without the trailing /upload
     * segment, so both constants must change together if the asset service prefix moves.
     */
    public static final String DELETE_ASSET_PACKAGE_URL_PATH = "/rest/omassistservice/v1/assets";
    /**
     * 资源类告警上报URL路径
     */
    public static final String DEFAULT_INVENTORIES_URL_PATH = "/v1/{projectId}/inv/inventories";


    /**
     * 性能告警上报URL路径
     */
    public static final String DEFAULT_METRICS_URL_PATH = "/v1/{projectId}/ams/metrics";

    /**
     * 分发阈值内容上报URL路径
     */
    public static final String DEFAULT_THRESHOLD_URL_PATH = "/v1/{projectId}/ams/alarms";

    /**
     * 删除阈值内容上报URL路径
     */
    public static final String DEFAULT_DELETE_THRESHOLD_URL_PATH = "/rest/amsconsole/v1/alarmrule?urlProjectid=";

    /**
     * 默认失败重试间隔
     */
    public static final int DEFAULT_RETRY_INTERVAL = 10;

    /**
     * 默认失败重试次数
     */
    public static final int DEFAULT_RETRY_TIMES = 3;

    /**
     * 连续认证失败最大重试间隔
     */
    public static final int DEFAULT_MAX_RETRY_INTERVAL = 60;

    /**
     * 连续认证失败最大重试次数
     */
    public static final int DEFAULT_MAX_RETRY_TIMES = 10;

    /**
     * 一小时的毫秒数
     */
    public static final long MILLIS_IN_ONE_HOUR = 3600000;

    /**
     * 默认token刷新时间6小时
     */
    public static final int DEFAULT_REFRESH_INTERVAL = 6;

    /**
     * token最大刷新时间12小时
     */
    public static final int MAX_REFRESH_INTERVAL = 12;

    /** APM_CONFIG_PATH:环境变量 */
    public static final String ENV_APM_CONFIG_PATH = "APM_CONFIG_PATH";

    /** APM_OPR_KEY_SECRET_PATH:环境变量 */
    public static final String ENV_APM_OPR_KEY_SECRET_PATH = "APM_OPR_KEY_SECRET_PATH";

    /** XMS_WORKSPACE_DIR:环境变量 */
    public static final String ENV_XMS_WORKSPACE_DIR = "XMS_WORKSPACE_DIR";

    /** CIPHER_KEY_SECRET:环境变量 */
    public static final String ENV_CIPHER_KEY_SECRET = "CIPHER_KEY_SECRET";
    
    /** ALM_REPORT_ADDRESS:环境变量 */
    public static final String ENV_ALM_REPORT_ADDRESS = "ALM_REPORT_ADDRESS";

    /** AMS_ASSET_PACKAGE_ADDRESS:环境变量 */
    public static final String ENV_AMS_ASSET_PACKAGE_ADDRESS = "AMS_ASSET_PACKAGE_ADDRESS";

    /** IAM_ADDRESS:环境变量 */
    public static final String ENV_IAM_ADDRESS = "IAM_ADDRESS";

    /** XMS_CRL_PATH:环境变量 */
    public static final String XMS_CRL_PATH = "XMS_CRL_PATH";
}
