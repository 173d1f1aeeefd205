/*
 * Manages alarm threshold rules on a remote AMS service over HTTPS. Each request is authenticated
 * with a cached token that is fetched from the IAM host using the configured access key and secret
 * key. Add and update first resolve an inventory id from the threshold's inventory type and
 * application name. They then find the named metric in that inventory, copy its namespace and
 * dimensions onto the threshold, and send it by POST or PUT. Listing and deleting call the service
 * directly. Every public operation calls getToken first. A retryable add or update failure
 * refreshes the token and hands the request to a background resend task instead of retrying
 * inline.
 */
package com.huawei.gtscloud.alarmsdk.threshold;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.gtscloud.alarmsdk.entity.CommonConfig;
import com.huawei.gtscloud.alarmsdk.entity.MetricBean;
import com.huawei.gtscloud.alarmsdk.entity.RetryInfo;
import com.huawei.gtscloud.alarmsdk.entity.Threshold;
import com.huawei.gtscloud.alarmsdk.entity.ThresholdEnum;
import com.huawei.gtscloud.alarmsdk.entity.ThresholdUrl;
import com.huawei.gtscloud.alarmsdk.entity.UserKey;
import com.huawei.gtscloud.alarmsdk.task.ResendThresholdTask;
import com.huawei.gtscloud.alarmsdk.util.AlarmConstants;
import com.huawei.gtscloud.alarmsdk.util.AlmSdkException;
import com.huawei.gtscloud.alarmsdk.util.BusinessTools;
import com.huawei.gtscloud.alarmsdk.util.HttpClientToolV2;
import com.huawei.gtscloud.alarmsdk.util.HttpResponseDAO;
import com.huawei.gtscloud.alarmsdk.util.SendAlarmThreadPoolManager;
import com.huawei.gtscloud.alarmsdk.util.SignerTool;
import com.huawei.gtscloud.alarmsdk.util.ThresholdUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 类功能描述 阈值管理业务类
 *
 */
public class AMSThresholdImpl implements AMSThreshold {
    private static final Logger LOGGER = LoggerFactory.getLogger(AMSThresholdImpl.class);

    /**
     * Shared configuration object; the constructor writes its defaults into this same instance, so
     * the caller's object is changed too.
     */
    private ThresholdConfig thresholdConfig;

    /**
     * Built once from the configured SSL context and used for every request, including the IAM
     * token call and the background resend task.
     */
    private HttpClientToolV2 HTTP_CLIENT_TOOL_V2;

    /**
     * Last non-empty token returned by IAM. It stays null until a refresh succeeds, so getToken
     * goes back to IAM on every call until then.
     */
    private String globalToken = null;

    /**
     * Epoch milliseconds of the last successful refresh. The value 0 is never compared against the
     * clock, because getToken checks for a null token first.
     */
    private long lastRefreshMillis = 0L;

    /**
     * An empty IAM host or an empty AMS host is replaced by the same in-cluster address, and an
     * empty project name becomes kube-system. Later reads through thresholdConfig therefore see
     * these defaults.
     */
    public AMSThresholdImpl(ThresholdConfig thresholdConfig) throws AlmSdkException {
        this.thresholdConfig = thresholdConfig;
        CommonConfig commonConfig = thresholdConfig.getCommonConfig();

        ThresholdUrl thresholdUrl = this.thresholdConfig.getThresholdUrl();
        if (StringUtils.isEmpty(commonConfig.getIamHost())) {
            this.thresholdConfig.getCommonConfig().setIamHost("iam.kube-system.svc.cluster.local:31943");
        }
        if (StringUtils.isEmpty(thresholdUrl.getAmsHost())) {
            this.thresholdConfig.getThresholdUrl().setAmsHost("iam.kube-system.svc.cluster.local:31943");
        }
        String projectName = commonConfig.getProjectName();
        if (StringUtils.isEmpty(projectName)) {
            this.thresholdConfig.getCommonConfig().setProjectName("kube-system");
        }
        this.HTTP_CLIENT_TOOL_V2 = HttpClientToolV2.getInstance(commonConfig.getSslContext());
    }

    /**
     * Runs the lookups in a fixed order: token check, then inventory id, then metric. It returns
     * FAILURE at the first step that yields nothing. Only on SUCCESS does it overwrite the
     * threshold's namespace and dimensions, which the request body sent afterwards relies on.
     */
    private ThresholdEnum preDeal(Threshold threshold, String token) {
        if (StringUtils.isEmpty(token)) {
            LOGGER.error("Get token failed! please check...");
            return ThresholdEnum.FAILURE;
        }

        // 获取inventory info
        String inventoryId = getInventoryId(threshold, token);
        if (StringUtils.isEmpty(inventoryId)) {
            LOGGER.error("can not get inventory by inventoryType : {}, applicationName : {}",
                threshold.getInventoryType(), threshold.getApplicationName());
            return ThresholdEnum.FAILURE;
        }
        LOGGER.info("get inventory by inventoryType : {}, applicationName : {} is : {}",
            threshold.getInventoryType(), threshold.getApplicationName(), inventoryId);

        // 获取metrics info
        MetricBean metricInfo = getMetricInfo(inventoryId, threshold.getMetricName(), token);
        if (null == metricInfo) {
            LOGGER.error("can not get metrics by inventoryId : {}", inventoryId);
            return ThresholdEnum.FAILURE;
        }
        LOGGER.info("get metrics info by inventoryId : {} is : {}",
            inventoryId, new Gson().toJson(metricInfo));
        threshold.setNamespace(metricInfo.getNamespace());
        threshold.setDimensions(metricInfo.getDimensions());
        return ThresholdEnum.SUCCESS;
    }

    @Override
    public ThresholdEnum addThreshold(Threshold threshold) {
        String token = getToken();

        ThresholdEnum thresholdEnum = preDeal(threshold, token);
        if (ThresholdEnum.SUCCESS != thresholdEnum) {
            return thresholdEnum;
        }

        // Type 1 makes doAddOrUpdateThreshold send a POST.
        return doAddOrUpdateThreshold(threshold, token, 1);
    }

    @Override
    public ThresholdEnum updateThreshold(Threshold threshold) {
        String token = getToken();

        ThresholdEnum thresholdEnum = preDeal(threshold, token);
        if (ThresholdEnum.SUCCESS != thresholdEnum) {
            return thresholdEnum;
        }

        // Type 2, like any value other than 1, makes doAddOrUpdateThreshold send a PUT to the same
        // URL with the same body as an add.
        return doAddOrUpdateThreshold(threshold, token, 2);
    }

    @Override
    public String getThresholdList(int start, int limit) {
        String token = getToken();

        // 请求头
        Map<String, String> headers = BusinessTools.getHeaderMap(token);
        String amsHost = thresholdConfig.getThresholdUrl().getAmsHost();
        String thresholdPathUrl = thresholdConfig.getThresholdUrl().getThresholdPathUrl();
        // Only a limit of 0 is replaced. For example, start=0 with limit=0 produces the query
        // ?start=0&limit=1000, while any other limit, negatives included, is sent unchanged.
        if (0 == limit) {
            limit = 1000;
        }
        String url = "https://" + amsHost + thresholdPathUrl + "?start=" + start + "&limit=" + limit;
        LOGGER.info("get threshold url : {}", url);
        try {
            HttpResponseDAO httpResponseDAO = HTTP_CLIENT_TOOL_V2.get(url, headers);
            int httpCode = httpResponseDAO.getHttpCode();
            String responseBody = httpResponseDAO.getResponseBody();
            // The raw body is returned only for HTTP 200 with errorCode SVCSTG.AMS.2000. Any other
            // status, any other errorCode, or an IOException returns {"thresholds":[]}, which has
            // the same shape as a genuinely empty result.
            if (200 == httpCode) {
                JsonObject object = new Gson().fromJson(responseBody, JsonObject.class);
                String errorCode = object.get("errorCode").getAsString();
                if ("SVCSTG.AMS.2000".equals(errorCode)) {
                    return responseBody;
                }
            }
            LOGGER.error("get threshold info failure. because http code is {}, response is {}", httpCode,
                responseBody);
        } catch (IOException e) {
            LOGGER.error("get threshold error.");
        }
        return new Gson().toJson(emptyThresholdList());
    }

    @Override
    public ThresholdEnum deleteThreshold(String ruleNames) {
        String token = getToken();

        Map<String, String> headers = BusinessTools.getHeaderMap(token);
        String amsHost = thresholdConfig.getThresholdUrl().getAmsHost();
        String thresholdDelPathUrl = thresholdConfig.getThresholdUrl().getThresholdDelPathUrl();
        String url = "https://" + amsHost + thresholdDelPathUrl;
        LOGGER.info("delete threshold url is : {}", url);
        try {
            // The comma-separated names become a JSON array body. For example, "a,b" is sent as
            // ["a","b"].
            HttpResponseDAO httpResponseDAO = HTTP_CLIENT_TOOL_V2.post(url, headers,
                new StringEntity(getDelRuleNames(ruleNames), StandardCharsets.UTF_8));
            int httpCode = httpResponseDAO.getHttpCode();
            String responseBody = httpResponseDAO.getResponseBody();
            if (200 == httpCode) {
                JsonObject object = new Gson().fromJson(responseBody, JsonObject.class);
                String errorCode = object.get("errorCode").getAsString();
                // Delete counts as successful only when errorCode is SVCSTG.AMS.2000000, a
                // different string from the one that list, add and update accept.
                if ("SVCSTG.AMS.2000000".equals(errorCode)) {
                    LOGGER.warn("delete threshold success. response is {}", responseBody);
                    return ThresholdEnum.SUCCESS;
                }
            }
            LOGGER.error("delete threshold failure. because http code is {}, response is {}", httpCode, responseBody);
        } catch (IOException e) {
            LOGGER.error("delete threshold error.");
        }
        return ThresholdEnum.FAILURE;
    }

    /**
     * Builds one URL from the AMS host and the threshold path. The body always comes from
     * ThresholdUtils.getThresholdParam, so add and update differ only in the HTTP method. An
     * IOException during sending yields FAILURE without a retry.
     */
    private ThresholdEnum doAddOrUpdateThreshold(Threshold threshold, String token, int type) {
        // 请求头
        Map<String, String> headers = BusinessTools.getHeaderMap(token);
        String amsHost = thresholdConfig.getThresholdUrl().getAmsHost();
        String thresholdPathUrl = thresholdConfig.getThresholdUrl().getThresholdPathUrl();
        String url = "https://" + amsHost + thresholdPathUrl;
        LOGGER.info("add or update threshold url : {}", url);
        try {
            HttpResponseDAO httpResponseDAO = null;
            if (1 == type) {
                httpResponseDAO =
                    HTTP_CLIENT_TOOL_V2.post(url, headers, new StringEntity(ThresholdUtils.getThresholdParam(threshold),
                        StandardCharsets.UTF_8));
            } else {
                httpResponseDAO =
                    HTTP_CLIENT_TOOL_V2.put(url, headers, new StringEntity(ThresholdUtils.getThresholdParam(threshold),
                        StandardCharsets.UTF_8));
            }

            return checkResponseInfo(httpResponseDAO, threshold, url, headers, type);
        } catch (IOException e) {
            LOGGER.error("do add or update threshold error.");
        }
        return ThresholdEnum.FAILURE;
    }

    /**
     * Maps the status code to a result. Below 400: SUCCESS only for 200 with errorCode
     * SVCSTG.AMS.2000, otherwise FAILURE. 400 and 404: FAILURE. Any other code up to 500 (e.g. 401
     * or 500): refresh the token and schedule a resend, returning RETRY. Above 500 (e.g. 503):
     * FAILURE.
     */
    private ThresholdEnum checkResponseInfo(HttpResponseDAO httpResponseDAO, Threshold threshold, String url,
                                            Map<String, String> headers, int type) {
        int httpCode = httpResponseDAO.getHttpCode();

        // 判断是否成功
        if (httpCode < 400) {
            JsonObject jsonObject = new Gson().fromJson(httpResponseDAO.getResponseBody(), JsonObject.class);
            if (httpCode == 200) {
                LOGGER.info(jsonObject.toString());
                if (jsonObject.has("errorCode")) {
                    String errorCode = jsonObject.get("errorCode").getAsString();

                    // 判断错误码是否成功
                    if ("SVCSTG.AMS.2000".equals(errorCode)) {
                        LOGGER.warn("add or update threshold success. response is {}", httpResponseDAO.getResponseBody());
                        return ThresholdEnum.SUCCESS;
                    }
                }
            }
            LOGGER.error("add or update threshold failed, response is : [{}]", httpResponseDAO.getResponseBody());
        } else if (httpCode == 400 || httpCode == 404) {
            LOGGER.error("ask add or update threshold rest error, response is : [{}]",
                httpResponseDAO.getResponseBody());
        } else if (httpCode <= 500) {
            // 刷新token重新发送 在失败重试之前先刷新token
            LOGGER.error("add or update threshold failed, response is : [{}], " +
                    "try to refresh token and retry to add or update threshold.",
                httpResponseDAO.getResponseBody());
            // If the refresh returns an empty token, no resend task is submitted.
            String newToken = refreshAndGetToken();
            if (StringUtils.isEmpty(newToken)) {
                LOGGER.error("refresh get token error, retry stopped.");
                return ThresholdEnum.FAILURE;
            }

            // 1.设置token
            headers.put("X-Auth-Token", newToken);
            retryToAddThreshold(url, threshold, headers, thresholdConfig.getRetryInfo(), HTTP_CLIENT_TOOL_V2, type);
            // RETRY only means the request was queued; its later outcome is not reported through
            // this return value.
            return ThresholdEnum.RETRY;
        }
        return ThresholdEnum.FAILURE;
    }

    /**
     * Submits the resend to the shared thread pool and returns without waiting for it. The retry
     * count and timing come from the configured RetryInfo.
     */
    private void retryToAddThreshold(String url, Threshold threshold,
                                     Map<String, String> headers, RetryInfo retryInfo,
                                     HttpClientToolV2 httpClientToolV2, int type) {
        SendAlarmThreadPoolManager.submitTask(
            new ResendThresholdTask(url, threshold, headers, retryInfo, httpClientToolV2, type));
    }

    private String getInventoryId(Threshold threshold, String token) {
        // 请求头
        Map<String, String> headers = BusinessTools.getHeaderMap(token);
        String amsHost = thresholdConfig.getThresholdUrl().getAmsHost();
        String inventoriesPathUrl = thresholdConfig.getThresholdUrl().getInventoriesPathUrl();
        // The inventory type is appended to the query exactly as it is. A 200 response is searched
        // for the application name; any other status or an IOException gives null.
        String url = "https://" + amsHost + inventoriesPathUrl + "?type=" + threshold.getInventoryType();
        LOGGER.info("inventory url is : {}", url);
        try {
            HttpResponseDAO httpResponseDAO = HTTP_CLIENT_TOOL_V2.get(url, headers);
            int httpCode = httpResponseDAO.getHttpCode();
            if (httpCode == 200) {
                String responseBody = httpResponseDAO.getResponseBody();
                return dealInventoryInfo(threshold.getApplicationName(), responseBody);
            }
            LOGGER.error("get inventory by type : {}  error.", threshold.getInventoryType());
        } catch (IOException e) {
            LOGGER.error("get inventory info error.");
        }
        return null;
    }

    /**
     * An empty body makes Gson return null, which is handled here. The loop returns the
     * inventoryId of the first entry whose inventoryName equals the application name, so later
     * entries with the same name are ignored.
     */
    private String dealInventoryInfo(String applicationName, String responseBody) {
        JsonObject jsonObject = new Gson().fromJson(responseBody, JsonObject.class);
        if (null == jsonObject) {
            LOGGER.error("get inventory info is empty.");
            return null;
        }
        LOGGER.info("get inventory info is : {}", jsonObject.toString());
        if (jsonObject.has("inventories")) {
            JsonArray inventories = jsonObject.getAsJsonArray("inventories");
            if (null != inventories && inventories.size() > 0) {
                for (int i = 0; i < inventories.size(); i++) {
                    JsonElement jsonElement = inventories.get(i);
                    JsonObject json = new Gson().fromJson(jsonElement, JsonObject.class);
                    String inventoryName = json.get("inventoryName").getAsString();
                    if (applicationName.equals(inventoryName)) {
                        return json.get("inventoryId").getAsString();
                    }
                }
            } else {
                LOGGER.error("inventories info is empty in {}", jsonObject.toString());
            }
        } else {
            LOGGER.error("can not get inventories info from {}", jsonObject.toString());
        }
        return null;
    }


    /**
     * Queries the metrics endpoint with type=inventory, POSTing a JSON body that contains only the
     * inventory id. A 200 response is searched for the metric name; otherwise the result is null.
     */
    private MetricBean getMetricInfo(String inventoryId, String metricName, String token) {
        // 请求头
        Map<String, String> headers = BusinessTools.getHeaderMap(token);
        String amsHost = thresholdConfig.getThresholdUrl().getAmsHost();
        String metricUrl = thresholdConfig.getThresholdUrl().getMetricsPathUrl();
        String url = "https://" + amsHost + metricUrl + "?type=inventory";
        LOGGER.info("metrics url is : {}", url);
        try {
            // The id is placed into the JSON text by string concatenation, with no escaping.
            String params = "{\"inventoryId\" : \"" + inventoryId + "\"}";
            HttpResponseDAO httpResponseDAO =
                HTTP_CLIENT_TOOL_V2.post(url, headers, new StringEntity(params, StandardCharsets.UTF_8));
            int httpCode = httpResponseDAO.getHttpCode();
            if (httpCode == 200) {
                String responseBody = httpResponseDAO.getResponseBody();
                return dealMetricInfo(metricName, responseBody);
            }
            LOGGER.error("get metrics by inventoryId : {} error.", inventoryId);
        } catch (IOException e) {
            LOGGER.error("get metrics info error.");
        }
        return null;
    }

    /**
     * Deserializes each array element into a MetricBean and returns the first one whose metric
     * name equals the requested name. Returns null when the object, the array, or a match is
     * missing.
     */
    private MetricBean dealMetricInfo(String metricName, String responseBody) {
        JsonObject jsonObject = new Gson().fromJson(responseBody, JsonObject.class);
        if (null == jsonObject) {
            LOGGER.error("get metric info is empty.");
            return null;
        }
        LOGGER.info("get metrics info is : {}", jsonObject.toString());
        if (jsonObject.has("metrics")) {
            JsonArray metrics = jsonObject.getAsJsonArray("metrics");
            if (null != metrics && metrics.size() > 0) {
                for (JsonElement json : metrics) {
                    MetricBean metricBean = new Gson().fromJson(json, MetricBean.class);
                    if (metricName.equals(metricBean.getMetricName())) {
                        return metricBean;
                    }
                }
            } else {
                LOGGER.error("metrics info is empty in {}", jsonObject.toString());
            }
        } else {
            LOGGER.error("can not get metrics info from {}", jsonObject.toString());
        }
        return null;
    }

    /**
     * Synchronized on the instance, like getToken, so concurrent callers do not refresh at the
     * same time. The cache and timestamp change only when IAM returns a non-empty token. On
     * failure the empty result is returned to the caller, not the previously cached token.
     */
    private synchronized String refreshAndGetToken() {
        CommonConfig commonConfig = thresholdConfig.getCommonConfig();
        String accessKey = commonConfig.getAccessKey();
        String secretKey = commonConfig.getSecretKey();
        String projectName = commonConfig.getProjectName();
        String token = SignerTool.getTokenByAksk(
            new UserKey(accessKey, secretKey), commonConfig.getIamHost(), projectName, HTTP_CLIENT_TOOL_V2);
        if (StringUtils.isNotEmpty(token)) {
            globalToken = token;
            lastRefreshMillis = System.currentTimeMillis();
        }
        return token;
    }

    /**
     * Returns the cached token until the configured interval has passed. After that it refreshes.
     * If that refresh fails, callers get the empty result and the next call tries again.
     */
    private synchronized String getToken() {
        if (globalToken == null) {
            return refreshAndGetToken();
        }

        // The cached token is refreshed once the interval, counted in hours, has passed since the
        // last successful refresh. For example, an interval of 2 gives 2 * 3600000 = 7200000 ms.
        // The long constant keeps the product in long arithmetic.
        if (System.currentTimeMillis()
            > lastRefreshMillis + thresholdConfig.getRefreshTokenInfo().getInterval() * AlarmConstants.MILLIS_IN_ONE_HOUR) {
            return refreshAndGetToken();
        }

        return globalToken;
    }

    /**
     * Produces the fallback list response used by getThresholdList; Gson serializes it as
     * {"thresholds":[]}.
     */
    private Map<String, List<String>> emptyThresholdList() {
        Map<String, List<String>> map = new HashMap<>();
        map.put("thresholds", new ArrayList<>());
        return map;
    }

    /**
     * String.split drops trailing empty strings and nothing is trimmed. For example, "a,b," gives
     * ["a","b"], and "a, b" gives ["a"," b"] with the space kept.
     */
    private String getDelRuleNames(String ruleNames) {
        String[] split = ruleNames.split(",");
        List<String> ruleNameList = new ArrayList<>();
        for (int i = 0; i < split.length; i++) {
            ruleNameList.add(split[i]);
        }
        return new Gson().toJson(ruleNameList);
    }
}
