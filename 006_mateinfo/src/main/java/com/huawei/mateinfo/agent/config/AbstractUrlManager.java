/*
 * Resolves request key names to URL paths for the agent. The constructor builds a common map of
 * Orchestrator paths, merges in whatever the subclass returns from getCustomUrlMap, and builds a
 * separate fixed map of ADC paths. get looks in the merged map first and adds a root prefix to a
 * hit, chosen by login state and agent edition; keys found only in the ADC map are returned
 * without a prefix.
 */
package com.huawei.mateinfo.agent.config;

import com.huawei.mateinfo.agent.spi.RequestUrlManager;
import com.huawei.mateinfo.ipa.common.agent.OrchestratorEdition;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractUrlManager implements RequestUrlManager {
    /**
     * Common paths merged with the subclass's custom paths; getUrlMap hands out this same HashMap
     * instance.
     */
    private Map<String, String> rpaUrlMap;

    private Map<String, String> adcUrlMap;

    public AbstractUrlManager() {
        this.rpaUrlMap = initCommonURLMap();
        this.adcUrlMap = initAdcUrlMap();

        // The custom map is merged last, so a custom entry replaces a common entry with the same
        // key. getCustomUrlMap runs inside this constructor, before the subclass's own field
        // initializers, so implementations must not depend on subclass instance fields.
        rpaUrlMap.putAll(getCustomUrlMap());
    }

    /**
     * 查询对ADC的url
     * 
     * @return url map
     */
    private Map<String, String> initAdcUrlMap() {
        // This map is only consulted when the merged map has no usable value, and its paths never
        // go through handleUrl.
        Map<String, String> urlMap = new HashMap<>();
        urlMap.put("register", "/dspcas/terminal/oauth2.0/register");
        urlMap.put("accessToken", "/dspcas/terminal/oauth2.0/accessToken");
        urlMap.put("logout", "/dspcas/terminal/oauth2.0/logout");

        urlMap.put("uploadAppModelFile", "/app/fileservice/createByForm");
        urlMap.put("downloadAppModelFile", "/app/fileservice/get");
        urlMap.put("uploadApp2File", "/adc-file/web/rest/v1/file/upload");
        urlMap.put("downloadApp2File", "/adc-file/web/rest/v1/file/download");
        urlMap.put("createFileToken", "/adc-file/web/rest/v1/file/token");
        urlMap.put("queryTokenFiles", "/adc-file/web/rest/v1/file/list");

        return urlMap;
    }

    /**
     * 初始化查询对Orchestrator请求的url
     * 
     * @return url map
     */
    private Map<String, String> initCommonURLMap() {
        Map<String, String> urlMap = new HashMap<>();

        // 文件服务的上传和下载
        urlMap.put("upload", "/file/upload");
        urlMap.put("download", "/file/download");
        urlMap.put("addQueueData", "/queue/data/addData");
        urlMap.put("batchAddQueueData", "/queue/data/batchAdd");
        urlMap.put("consumeQueueData", "/queue/data/consumeData");
        urlMap.put("queryQueueData", "/queue/data/queryData");
        urlMap.put("setQueueData", "/queue/data/setData");

        urlMap.put("callAppService", "/appProxy/callAppService");

        urlMap.put("updateGlobalSetting", "/globalSetting/updateByClient");
        urlMap.put("getGlobalSetting", "/globalSetting/getByClient");

        urlMap.put("deleteFile", "/fileStorage/deleteFile");
        urlMap.put("queryFile", "/fileStorage/queryFile");
        urlMap.put("queryFileList", "/fileStorage/list");
        urlMap.put("isAppFileExist", "/file/app/exist");

        urlMap.put("createInteractionTask", "/v1/interaction/createInteractionTask");
        urlMap.put("queryInteractionTask", "/v1/interaction/queryInteractionTask");
        urlMap.put("calAppServiceV2", "/appProxy/v2/callAppService");
        return urlMap;
    }

    @Override
    public Map<String, String> getUrlMap() {
        return this.rpaUrlMap;
    }

    protected abstract Map<String, String> getCustomUrlMap();

    @Override
    public String get(String urlKey) {
        String rpaUrl = this.rpaUrlMap.get(urlKey);
        // isEmpty treats a missing key (null) and an empty mapping alike and falls back to the ADC
        // map; a key in neither map yields null.
        if (StringUtils.isEmpty(rpaUrl)) {
            return this.adcUrlMap.get(urlKey);
        } else {
            return handleUrl(rpaUrl);
        }
    }

    private String handleUrl(String url) {
        // Paths under /app/ or /dspcas/ are returned as they are, for example when a subclass puts
        // such a path in its custom map.
        if (url.startsWith("/app/") || url.startsWith("/dspcas/")) {
            return url;
        } else {
            // The prefix is chosen on every call, so it follows the current login state; for
            // example, "/file/upload" becomes "/adc-rpa/web/rest/file/upload" when the user is
            // logged in.
            if (RPAConfiguration.isUserLogin()) {
                return "/adc-rpa/web/rest" + url;
            } else {
                return getRootUrlByEdition() + url;
            }
        }
    }

    private String getRootUrlByEdition() {
        String agentEdition = RPAConfiguration.getAgentEdition();
        // When not logged in, "/file/upload" becomes "/ipa-runtime/file/upload" on the CLOUD
        // edition and "/ipa-runtime-api/file/upload" on every other edition.
        if (agentEdition.equals(OrchestratorEdition.CLOUD.getKey())) {
            return "/ipa-runtime";
        } else {
            return "/ipa-runtime-api";
        }
    }
}
