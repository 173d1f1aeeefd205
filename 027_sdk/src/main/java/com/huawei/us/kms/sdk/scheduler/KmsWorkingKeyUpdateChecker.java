/*
 * Periodically finds working keys whose version has risen and reports them to the callback
 * registered under "KMS". Loading the class schedules checkWorkingKey at a fixed rate, and
 * initChecker seeds the shared watch map. Each run reloads the metadata file and compares recorded
 * with latest versions. It then fires the callback and, on success, records the new versions so
 * each rise is reported once.
 */
package com.huawei.us.kms.sdk.scheduler;

import com.huawei.us.kms.sdk.key.DefaultWorkingKeyUtil;
import com.huawei.us.kms.util.KmsCoreCommonUtil;
import com.huawei.us.sdk.common.config.SdkConfig;
import com.huawei.us.sdk.common.utils.CallbackUtil;
import com.huawei.us.sdk.common.utils.ExecutorServicePoolUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * description: KmsWorkingKeyUpdateChecker
 */
public class KmsWorkingKeyUpdateChecker {
    private static final Logger log = LoggerFactory.getLogger(KmsWorkingKeyUpdateChecker.class);
    /**
     * Seconds between runs, read from configuration with 120 as default; a non-numeric value makes
     * Long.parseLong throw during class initialization.
     */
    private static final long KMS_UPDATE_CHECK_RATE =
            Long.parseLong(SdkConfig.getStringValueByName("kms.update.check.rate", "120"));

    /**
     * Maps each watched alias to the version last acknowledged, where -1 marks an alias whose
     * version was unknown when added; initChecker writes it on the caller's thread and the
     * scheduled task writes it too.
     */
    private static final Map<String, Integer> TO_CHECK_WORKING_KEY_ALIAS_MAP = new ConcurrentHashMap<>();

    static {
        ExecutorServicePoolUtil.setTaskWithFixedRate(
                KmsWorkingKeyUpdateChecker::checkWorkingKey, KMS_UPDATE_CHECK_RATE, TimeUnit.SECONDS);
    }

    private KmsWorkingKeyUpdateChecker() {
    }

    public static void initChecker(String[] aliasArray) {
        log.debug("add default working key into watchlist");

        // An empty or null array returns before anything is watched, kms_default included.
        if (ArrayUtils.isEmpty(aliasArray)) {
            log.warn("alias array is empty");
            return;
        }

        // Aliases are trimmed, blanks dropped and duplicates collapsed; calling again overwrites
        // the recorded version of an alias already watched.
        Arrays.stream(aliasArray)
                .map(StringUtils::trimToEmpty)
                .filter(StringUtils::isNotEmpty)
                .distinct()
                .forEach(alias -> {
                    int version = KmsWorkingKeyMetaInfoLoader.getLatestVersionByAlias(alias);
                    if (version == -1) {
                        log.debug("working key {} version not found in cache", alias);
                    }

                    TO_CHECK_WORKING_KEY_ALIAS_MAP.put(alias, version);
                });

        // kms_default is added when absent but never overwrites a version already recorded for it.
        TO_CHECK_WORKING_KEY_ALIAS_MAP.putIfAbsent("kms_default",
                KmsWorkingKeyMetaInfoLoader.getLatestVersionByAlias("kms_default"));
    }

    private static void checkWorkingKey() {
        log.debug("start to check working key version");
        // Reloading first makes the comparisons below use the file as it is now.
        KmsWorkingKeyMetaInfoLoader.doLoad();

        if (TO_CHECK_WORKING_KEY_ALIAS_MAP.isEmpty()) {
            log.debug("no working key need to check");
            return;
        }

        List<String> needUpdateKeyAliasList = getNeedUpdateWorkingKeyList();
        if (CollectionUtils.isEmpty(needUpdateKeyAliasList)) {
            log.debug("all working keys are up to date");
            return;
        }

        log.debug("working keys \"{}\" is out of date, need to update",
                String.join(",", needUpdateKeyAliasList));

        // If the callback fails the recorded versions stay unchanged, so the same aliases are
        // reported again on the next run.
        if (!CallbackUtil.doCallback("KMS",
                Collections.singletonMap("KEY_ALIASES", needUpdateKeyAliasList))) {
            log.error("do update key version callback function failed");
            return;
        }

        for (String keyAlias : needUpdateKeyAliasList) {
            TO_CHECK_WORKING_KEY_ALIAS_MAP.put(keyAlias,
                    KmsWorkingKeyMetaInfoLoader.getLatestVersionByAlias(keyAlias));
        }

        log.debug("update key version finished");
    }

    private static List<String> getNeedUpdateWorkingKeyList() {
        List<String> needUpdateKeyAliasList = new ArrayList<>();
        Map<String, Integer> nonExistedBeforeWorkingKeyMap = new HashMap<>(10);

        for (Map.Entry<String, Integer> entry : TO_CHECK_WORKING_KEY_ALIAS_MAP.entrySet()) {
            String keyAlias = entry.getKey();
            int latestVersion = KmsWorkingKeyMetaInfoLoader.getLatestVersionByAlias(keyAlias);
            // Aliases missing from the metadata keep their recorded version and are not reported.
            if (latestVersion < 0) {
                log.debug("cannot find latest version working key {}, probably is disabled/deleted or just " +
                        "created but not updated in secret yet.", keyAlias);
                continue;
            }

            if (entry.getValue() < latestVersion) {
                // The default working key is reloaded whenever its version rises, including from
                // -1.
                if (KmsCoreCommonUtil.isDefaultWorkingKey(keyAlias)) {
                    DefaultWorkingKeyUtil.loadDefaultWorkingKey();
                }

                // Example: recorded 2 with latest 3 is reported; recorded -1 with latest 1 is
                // stored as 1 without a callback, so only later rises are reported.
                if (entry.getValue() == -1) {
                    nonExistedBeforeWorkingKeyMap.put(entry.getKey(), latestVersion);
                } else {
                    needUpdateKeyAliasList.add(keyAlias);
                }
            }
        }

        if (!nonExistedBeforeWorkingKeyMap.isEmpty()) {
            log.debug("cannot find working keys {} in local cache, add them and will not invoke callbacks",
                    Arrays.toString(nonExistedBeforeWorkingKeyMap.keySet().toArray()));
            TO_CHECK_WORKING_KEY_ALIAS_MAP.putAll(nonExistedBeforeWorkingKeyMap);
        }

        return needUpdateKeyAliasList;
    }
}
