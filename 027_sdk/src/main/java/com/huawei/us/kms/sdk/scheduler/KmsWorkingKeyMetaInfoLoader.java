/*
 * Keeps an in-memory table of working key metadata, keyed by alias and read from a JSON array file
 * in the directory named by XMS_WORKSPACE_DIR. The table is filled when the class is initialized,
 * and again each time doLoad runs, which the update checker does on its schedule. Lookups by alias
 * return the recorded version or key length, with -1 meaning unknown.
 */
package com.huawei.us.kms.sdk.scheduler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.us.common.file.UsFileLiteUtils;
import com.huawei.us.kms.sdk.api.WorkingKeyUpdateVersionInfo;
import com.huawei.us.kms.util.KmsCoreCommonUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * description: KmsWorkingKeyMetaInfoLoader
 */
public class KmsWorkingKeyMetaInfoLoader {
    private static final Logger log = LoggerFactory.getLogger(KmsWorkingKeyMetaInfoLoader.class);
    private static final String JSON_FILE_NAME = "xms-updateinfo.json";
    /**
     * Maps each alias to its metadata from the reads so far; other threads can query it while the
     * scheduler reloads it.
     */
    private static final Map<String, WorkingKeyUpdateVersionInfo> WORKING_KEY_META_INFO_MAP = new ConcurrentHashMap<>(10);

    static {
        doLoad();
    }

    private KmsWorkingKeyMetaInfoLoader() {
    }

    static void doLoad() {
        // With the variable unset the prefix is empty, so the path becomes the file name after a
        // separator, e.g. "/xms-updateinfo.json" on Unix.
        String workspaceDirPath = Optional.ofNullable(System.getenv("XMS_WORKSPACE_DIR")).orElse(StringUtils.EMPTY);
        String filePath = String.join(File.separator, workspaceDirPath, JSON_FILE_NAME);
        if (StringUtils.isEmpty(filePath)) {
            log.error("no working key update version info json file found");
            return;
        }

        try {
            WorkingKeyUpdateVersionInfo[] workingKeyUpdateVersionInfos =
                    loadJsonObject(WorkingKeyUpdateVersionInfo[].class, UsFileLiteUtils.getFile(filePath));
            // Entries are only added or replaced: a repeated alias overwrites the earlier entry,
            // and an alias missing from a newer read keeps its previous metadata.
            Arrays.stream(workingKeyUpdateVersionInfos).forEach(versionInfo -> {
                WorkingKeyUpdateVersionInfo info = WORKING_KEY_META_INFO_MAP.put(versionInfo.getAlias(), versionInfo);
            });
        } catch (IOException e) {
            // On a read or parse failure the table keeps whatever it held before.
            log.error("load working key update version info json file failed");
        }
    }

    private static <T> T loadJsonObject(Class<T> tClass, File file) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.readValue(file, tClass);
    }

    public static int getLatestVersionByAlias(String alias) {
        if (StringUtils.isEmpty(alias)) {
            return -1;
        }

        WorkingKeyUpdateVersionInfo workingKeyUpdateVersionInfo = WORKING_KEY_META_INFO_MAP.getOrDefault(alias, null);
        return Objects.isNull(workingKeyUpdateVersionInfo) ? -1 : workingKeyUpdateVersionInfo.getVersion();
    }

    public static int getKeyLenByAlias(String alias) {
        if (StringUtils.isEmpty(alias)) {
            return -1;
        }

        // Default working keys report 256 without consulting the table.
        if (KmsCoreCommonUtil.isDefaultWorkingKey(alias)) {
            return 256;
        }

        return Optional.ofNullable(WORKING_KEY_META_INFO_MAP.getOrDefault(alias, null))
                .map(WorkingKeyUpdateVersionInfo::getKeyLength)
                .orElse(-1);
    }
}
