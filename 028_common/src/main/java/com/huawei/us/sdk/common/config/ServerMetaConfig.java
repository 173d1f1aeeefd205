/*
 * Fetches the backend service's version once, when the class loads, and keeps it in a concurrent
 * map that getStringValueByName reads with a default fallback. The static initializer runs
 * queryBackendVersion, which does nothing if Retrofit is not on the classpath. The query is
 * wrapped in a Supplier whose true result means no retry is wanted. If the first, synchronous
 * attempt returns false, the same supplier is handed to RetryUtil under the SYSTEM key, so a later
 * successful run writes into the same map.
 */
package com.huawei.us.sdk.common.config;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.us.sdk.common.constant.SdkConst;
import com.huawei.us.sdk.common.httpclient.RetrofitClientUtil;
import com.huawei.us.sdk.common.service.handler.SystemInterfaceSingleton;
import com.huawei.us.sdk.common.utils.RetryUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;

/**
 * config util
 */
public class ServerMetaConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerMetaConfig.class);
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Written by the first attempt and by any later run of the retry supplier while callers read
     * it; ConcurrentHashMap lets these puts and reads overlap without extra locking.
     */
    private static Map<String, String> serverMetaInfo = new ConcurrentHashMap<>();

    static {
        queryBackendVersion();
    }

    private static void queryBackendVersion() {
        try {
            // Probing by class name keeps the code away from SystemInterfaceSingleton and
            // RetrofitClientUtil, which need Retrofit, when it is absent.
            Class.forName("retrofit2.Retrofit");
        } catch (ClassNotFoundException e) {
            LOGGER.debug("class retrofit2 not loaded, probably in OFFLINE mode, skip");
            return;
        }

        // Returns true after storing the version, after a 404 error body, or on
        // IllegalStateException. It returns false only for other IOExceptions, and that false is
        // what schedules a retry.
        Supplier<Boolean> backendVersionSupplier = () -> {
            try {
                Call<ResponseBody> callSync = SystemInterfaceSingleton.getInstance().queryVersion();
                // For a non-200 response, callExecute throws an IOException whose message is the
                // error body text; isPageNotFoundError parses that text below.
                String version = RetrofitClientUtil.callExecute(callSync).string();
                LOGGER.debug("get backend xms service version: {}", version);
                serverMetaInfo.put(SdkConst.BACKEND_VERSION_KEY, version);
                return true;
            } catch (IOException e) {
                LOGGER.error("failed queryVersion ", e);
                // A JSON error body whose status field is "404" counts as done, so no retry is
                // scheduled.
                return isPageNotFoundError(e.getMessage());
            } catch (IllegalStateException e) {
                // Ends the attempt without storing a version and without scheduling a retry.
                return true;
            }
        };

        // Only this first attempt runs inside the class initializer; the retry task receives the
        // same supplier.
        if (!backendVersionSupplier.get()) {
            RetryUtil.setRetryTask(SdkConst.SYSTEM, backendVersionSupplier);
        }
    }

    private static boolean isPageNotFoundError(String errMsg) {
        try {
            // For example, {"status":"404"} gives true. A body with no status field gives "" from
            // path().asText(), so false. Text that is not JSON throws JsonProcessingException,
            // which also gives false.
            JsonNode rootNode = OBJECT_MAPPER.readTree(errMsg);
            return rootNode != null && StringUtils.equals(rootNode.path("status").asText(), "404");
        } catch (JsonProcessingException e) {
            return false;
        }
    }

    /**
     * get string value from properties
     *
     * @param valueName config value name
     * @param defValue default value
     * @return string or default value
     */
    public static String getStringValueByName(String valueName, String defValue) {
        // Returns defValue until a version is stored under BACKEND_VERSION_KEY, for example when
        // Retrofit is absent or every attempt so far has failed.
        return serverMetaInfo.getOrDefault(valueName, defValue);
    }
}
