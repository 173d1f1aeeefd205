/*
 * Singleton front end that checks threshold requests, builds the shared configuration and an
 * AMSThresholdImpl on first use, and then hands add, update, list and delete calls to that
 * implementation, returning each ThresholdEnum result as its int code. The config and the
 * implementation are created once by initHelper from whichever Threshold arrives first. Later
 * calls reuse them, so the hosts, CRL path and projectId of later thresholds have no effect on the
 * connection settings.
 */
package com.huawei.gtscloud.alarmsdk.threshold;

import com.huawei.gtscloud.alarmsdk.entity.CommonConfig;
import com.huawei.gtscloud.alarmsdk.entity.RefreshTokenInfo;
import com.huawei.gtscloud.alarmsdk.entity.RetryInfo;
import com.huawei.gtscloud.alarmsdk.entity.Threshold;
import com.huawei.gtscloud.alarmsdk.entity.ThresholdEnum;
import com.huawei.gtscloud.alarmsdk.entity.ThresholdParamCheck;
import com.huawei.gtscloud.alarmsdk.entity.ThresholdUrl;
import com.huawei.gtscloud.alarmsdk.util.AlmSdkException;
import com.huawei.gtscloud.alarmsdk.util.BusinessTools;
import com.huawei.gtscloud.alarmsdk.util.ThresholdUtils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * the threshold helper.
 *
 */
public class AMSThresholdHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(AMSThresholdHelper.class);

    /**
     * Volatile is required for the double-checked locking in getInstance, so other threads never
     * see a partly built instance.
     */
    private static volatile AMSThresholdHelper amsThresholdHelper = null;

    /**
     * Null until initHelper runs. After that it is only read, never replaced.
     */
    private AMSThreshold amsThreshold;
    private ThresholdConfig thresholdConfig;

    private AMSThresholdHelper() {
        // private construct method
    }

    /**
     * the helper object is single object.
     *
     * @return the AMSThresholdHelper
     */
    public static AMSThresholdHelper getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both passed the outer check from each creating an instance.
        if (amsThresholdHelper == null) {
            synchronized (AMSThresholdHelper.class) {
                if (amsThresholdHelper == null) {
                    amsThresholdHelper = new AMSThresholdHelper();
                }
            }
        }
        return amsThresholdHelper;
    }

    /**
     * pre check method.
     *
     * @param threshold the threshold info
     * @return ThresholdEnum
     */
    private ThresholdEnum preCheck(Threshold threshold) {
        // 参数校验
        if (null == threshold) {
            LOGGER.error("threshold is null");
            return ThresholdEnum.FAILURE;
        }

        // Any non-SUCCESS result from the field checks becomes the generic FAILURE code for the
        // caller. The specific reason is only written to the log.
        ThresholdParamCheck thresholdParamCheck = ThresholdUtils.thresholdParamCheck(threshold);
        if (ThresholdParamCheck.SUCCESS != thresholdParamCheck) {
            LOGGER.error("add threshold error, because {}.", thresholdParamCheck.getDesc());
            return ThresholdEnum.FAILURE;
        }
        return ThresholdEnum.SUCCESS;
    }

    /**
     * init AMSThresholdHelper.
     *
     * @param threshold the threshold info
     * @throws AlmSdkException ex
     */
    public void initHelper(Threshold threshold) throws AlmSdkException {
        LOGGER.warn("start to init threshold helper.");
        // Each piece is created only when it is missing. An existing config is kept even if this
        // threshold names different hosts or a different projectId.
        if (null == thresholdConfig) {
            thresholdConfig = createConfig(threshold);
        }
        if (null == amsThreshold) {
            amsThreshold = createAmsThresholdWithSSL(thresholdConfig);
        }
    }

    /**
     * to add threshold.
     *
     * @param threshold the threshold
     * @return int
     * @throws AlmSdkException ex
     */
    public int addThreshold(final Threshold threshold) throws AlmSdkException {
        ThresholdEnum check = preCheck(threshold);
        if (ThresholdEnum.SUCCESS != check) {
            return check.getCode();
        }

        // On the first call, the iamHost, crlFilePath, projectId and amsHost of this threshold
        // decide the settings for all later calls.
        if (null == amsThreshold) {
            initHelper(threshold);
        }
        ThresholdEnum thresholdEnum = amsThreshold.addThreshold(threshold);
        return thresholdEnum.getCode();
    }

    /**
     * to update threshold.
     *
     * @param threshold the threshold
     * @return int
     * @throws AlmSdkException ex
     */
    public int updateThreshold(final Threshold threshold) throws AlmSdkException {
        ThresholdEnum check = preCheck(threshold);
        if (ThresholdEnum.SUCCESS != check) {
            return check.getCode();
        }

        if (null == amsThreshold) {
            initHelper(threshold);

        }

        ThresholdEnum thresholdEnum = amsThreshold.updateThreshold(threshold);
        return thresholdEnum.getCode();
    }

    /**
     * get threshold list.
     *
     * @param start threshold number start
     * @param limit max number of thresholds
     * @return the list of threshold
     * @throws AlmSdkException ex
     */
    public String getThresholdList(String start, String limit) throws AlmSdkException {
        // 参数校验
        start = StringUtils.isEmpty(start) ? "0" : start;
        // Empty or null inputs take defaults. For example, start "" and limit "5000" become start
        // "0" and limit "1000" after the cap below.
        limit = StringUtils.isEmpty(limit) ? "1000" : limit;

        try {
            // Parsing start only confirms it is numeric, and the value is discarded. Negative
            // numbers pass both parses unchanged.
            Integer.valueOf(start);
            Integer integer = Integer.valueOf(limit);
            if (integer > 1000) {
                LOGGER.warn("limit is greater then 1000, set value 1000.");
                limit = "1000";
            }
        } catch (NumberFormatException e) {
            LOGGER.error("start or limit can not parse to integer");
            throw new AlmSdkException("start or limit can not parse to integer");
        }

        if (null == amsThreshold) {
            // The built threshold sets only start and limit. If this is the first call, the
            // projectId must therefore come from commonConfig, or setDefaultConfig throws.
            this.initHelper(Threshold.builder().start(start).limit(limit).build());
        }

        return amsThreshold.getThresholdList(Integer.parseInt(start), Integer.parseInt(limit));
    }

    /**
     * to delete threshold.
     *
     * @param ruleNames rule names
     * @return int
     * @throws AlmSdkException ex
     */
    public int deleteThreshold(String ruleNames) throws AlmSdkException {
        // Null and "" are rejected here, but a whitespace-only name is passed on.
        if (StringUtils.isEmpty(ruleNames)) {
            LOGGER.error("rule name is empty, nothing to delete.");
            return ThresholdEnum.FAILURE.getCode();
        }

        if (null == amsThreshold) {
            // As in getThresholdList, only alarmName is set, so initialization here also depends
            // on the projectId that commonConfig supplies.
            this.initHelper(Threshold.builder().alarmName(ruleNames).build());
        }
        ThresholdEnum thresholdEnum = amsThreshold.deleteThreshold(ruleNames);
        return thresholdEnum.getCode();
    }

    /**
     * setDefaultConfig fills in this fresh object and returns it.
     */
    private static ThresholdConfig createConfig(Threshold threshold) throws AlmSdkException {
        ThresholdConfig thresholdConfig = new ThresholdConfig();
        CommonConfig commonConfig = BusinessTools.getCommonConfig(threshold.getIamHost(),
            threshold.getCrlFilePath());
        thresholdConfig = setDefaultConfig(thresholdConfig, commonConfig, threshold);
        return thresholdConfig;
    }

    private static ThresholdConfig setDefaultConfig(ThresholdConfig thresholdConfig, CommonConfig commonConfig,
                                                    Threshold threshold)
        throws AlmSdkException {
        // 优先使用从环境中获取的 projectId，获取不到时使用 threshold 中的 projectId。
        String oprProjectID = commonConfig.getProjectId();

        // A projectId from the environment takes priority. Only the fallback from the threshold is
        // checked, and it must be exactly 32 characters. It is written back into commonConfig so
        // the stored config carries the projectId that was actually used.
        if (StringUtils.isEmpty(commonConfig.getProjectId())) {
            LOGGER.warn("can not get projectId from env, use projectId of threshold, projectId is : {}",
                threshold.getProjectId());
            oprProjectID = threshold.getProjectId();
            if (StringUtils.isEmpty(oprProjectID)) {
                throw new AlmSdkException("projectId is necessary, but can not get it.");
            }
            if (oprProjectID.length() != 32) {
                throw new AlmSdkException("projectId is error, length must be 32.");
            }
            commonConfig.setProjectId(oprProjectID);
        }

        thresholdConfig.setThresholdUrl(configThresholdUrl(threshold, oprProjectID));
        // Fixed retry settings. Every config built here gets the same values.
        thresholdConfig.setRetryInfo(new RetryInfo(10, 3));
        thresholdConfig.setCommonConfig(commonConfig);
        return thresholdConfig;
    }

    private static ThresholdUrl configThresholdUrl(Threshold threshold, String oprProjectID) {
        ThresholdUrl thresholdUrl = new ThresholdUrl();
        thresholdUrl.setAmsHost(getAmsHost(threshold.getAmsHost()));
        // The projectId is substituted into each path template. For example, projectId P yields
        // "/v1/P/inv/inventories". The delete URL instead passes the projectId as a query
        // parameter.
        thresholdUrl.setInventoriesPathUrl("/v1/{projectId}/inv/inventories".replace("{projectId}", oprProjectID));
        thresholdUrl.setMetricsPathUrl("/v1/{projectId}/ams/metrics".replace("{projectId}", oprProjectID));
        thresholdUrl.setThresholdPathUrl("/v1/{projectId}/ams/alarms".replace("{projectId}", oprProjectID));
        thresholdUrl.setThresholdDelPathUrl("/rest/amsconsole/v1/alarmrule?urlProjectid=" + oprProjectID);
        return thresholdUrl;
    }

    /**
     * Throws if no config exists. Otherwise it sets a default RefreshTokenInfo only when none is
     * present, so a value set earlier is kept.
     */
    private static AMSThreshold createAmsThresholdWithSSL(ThresholdConfig thresholdConfig) throws AlmSdkException {
        if (null == thresholdConfig) {
            throw new AlmSdkException("thresholdConfig is null");
        }
        if (null == thresholdConfig.getRefreshTokenInfo()) {
            thresholdConfig.setRefreshTokenInfo(new RefreshTokenInfo(6, false));
        }
        return new AMSThresholdImpl(thresholdConfig);
    }

    public ThresholdConfig getThresholdConfig() {
        return thresholdConfig;
    }

    private static String getAmsHost(String amsHost) {
        // The host is trimmed and passed through removeEmptyChar. A blank result becomes null
        // rather than "", so an unset host is always represented as null.
        String tmpAmsHost = BusinessTools.removeEmptyChar(StringUtils.trimToEmpty(amsHost));
        return StringUtils.isEmpty(tmpAmsHost) ? null : tmpAmsHost;
    }
}
