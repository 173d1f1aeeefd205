/*
 * Lists the storage folders the file service accepts. Each entry carries its folder name string,
 * the file extensions allowed in it, the name of the file service bean that handles it, and a size
 * limit. A static map built from values() resolves a name to its constant by exact match,
 * splitting comma-joined names so the older task folders answer to either part. isFolderName, by
 * contrast, matches whole names and ignores case. Defaults fill the gaps: three extensions, the
 * bean fileServiceImpl and 1 GiB.
 */
package com.huawei.mateinfo.ipa.common.service.file.constants;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 路径和文件类型对应关系
 */
public enum Folder {

    /**
     * 空间内文件
     */
    COMMON_FOLDER("common"),
    /**
     * agent打包文件
     */
    AGENT_PACK_FOLDER("agent"),
    /**
     * robot上传文件
     */
    ROBOT_FOLDER("robot"),
    /**
     * 商店
     */
    ASC_FOLDER("asc"),

    /**
     * RPA规则
     */
    PROCEDURE_FOLDER("procedure"),

    /**
     * RPA流程
     */
    PROCESS_FOLDER("process"),

    /**
     * license
     */
    LICENSE_FOLDER("license"),

    /**
     * Certificate
     */
    CERTIFICATE_FOLDER("certificate"),

    /**
     * CRL
     */
    CRL_FOLDER("Certificate"),

    /**
     * 任务
     */
    JOB_FOLDER("job"),

    /**
     * file param
     */
    FILE_PARAM_FOLDER("file_param", Sets.newHashSet(), "fileParamServiceImpl", 20 * 1024 * 1024),

    /**
     * task本地文件路径,任务参数文件
     */
    TASK_FOLDER("task"),

    /**
     * 旧版任务附件
     */
    OLD_TASK_FOLDER("ipa_attachment,ipa_task"),

    /**
     * 旧版任务临时文件
     */
    OLD_TASK_FOLDER1("ipa_task,ipa_attachment"),

    /**
     * workstation shared files
     */
    WORKSTATION_FOLDER("workstation"),

    /**
     * file
     */
    FILE_FOLDER("file"),

    /**
     * BPMN文件存储目录
     */
    BPMN_FOLDER("bpmn"),

    /**
     * rpa studio process
     */
    STUDIO_PROCESS_FOLDER("rpa-studio-process"),

    /**
     * rpa studio procedure
     */
    STUDIO_PROCEDURE_FOLDER("rpa-studio-procedure"),

    /**
     * rpa studio project
     */
    STUDIO_PROJECT_FOLDER("rpa-studio-project"),

    /**
     * 本地文件
     */

    DOWNLOAD_LOCALFILE_FOLDER("localFile"),

    /**
     * action
     */
    ACTION_FOLDER("action"),

    /**
     * 队列管理CSV文件
     */
    QUEUE_FOLDER("queue",Sets.newHashSet(".csv")),

    /**
     * 文件存储
     */
    FILE_STORAGE_FOLDER("file_storage", new HashSet<>(), "fileStorageFileServiceImpl");
    /**
     * This is an instance field, so each constant built with the one-argument constructor gets its
     * own set of .zip, .asc and .gdk. Field initialisers run before the constructor body, so the
     * set is ready when it is copied into supportTypes.
     */
    private final Set<String> DEFAULT_SUPPORT_TYPES = Sets.newHashSet(".zip", ".asc", ".gdk");

    private String folderName;

    private Set<String> supportTypes;

    private String fileServiceName;

    private long maxFileSize;

    private static final Map<String, Folder> FOLDER_NAME_MAP;

    private static final String DEFAULT_FILE_SERVICE_NAME = "fileServiceImpl";

    static {
        FOLDER_NAME_MAP = initFolderNameMap();
    }

    private static Map<String, Folder> initFolderNameMap() {
        Map<String, Folder> initMap = new HashMap<>();
        for (Folder folder : Folder.values()) {
            String folderNames = folder.getFolderName();
            // Keys are case-sensitive, and later constants overwrite earlier ones. "certificate"
            // maps to CERTIFICATE_FOLDER and "Certificate" to CRL_FOLDER. "ipa_attachment" and
            // "ipa_task" both end up on OLD_TASK_FOLDER1 because it follows OLD_TASK_FOLDER in
            // values().
            for (String folderName : folderNames.split(",")) {
                initMap.put(folderName, folder);
            }
        }
        return initMap;
    }

    /**
     * Leaves fileServiceName null and maxFileSize 0, which the getters turn into their defaults.
     */
    Folder(String folder) {
        this.folderName = folder;
        this.supportTypes = DEFAULT_SUPPORT_TYPES;
    }

    Folder(String folder, Set<String> supportTypes) {
        this.folderName = folder;
        this.supportTypes = supportTypes;
    }

    Folder(String folder, Set<String> supportTypes, String fileServiceName) {
        this.folderName = folder;
        this.supportTypes = supportTypes;
        this.fileServiceName = fileServiceName;
    }

    Folder(String folder, Set<String> supportTypes, String fileServiceName, long maxFileSize) {
        this(folder, supportTypes, fileServiceName);
        this.maxFileSize = maxFileSize;
    }

    /**
     * 获取文件空间限制，0表示使用默认空间大小
     * @return 空间大小
     */
    public long getMaxFileSize() {
        if (maxFileSize == 0) {
            // 1024 * 1024 * 1024 is 1073741824 bytes (1 GiB), still inside int range.
            // FILE_PARAM_FOLDER instead returns its own 20971520 bytes.
            return 1024 * 1024 * 1024;
        }
        return maxFileSize;
    }

    public Set<String> getSupportTypes() {
        return supportTypes;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFileServiceName() {
        // A null or empty name falls back to fileServiceImpl, as it does for every constant built
        // without a bean name.
        if (StringUtils.isEmpty(this.fileServiceName)) {
            return DEFAULT_FILE_SERVICE_NAME;
        }
        return fileServiceName;
    }

    public static boolean isFolderName(String name) {
        // The negated allMatch of not-equal is true as soon as one whole folderName equals name,
        // ignoring case. So "ROBOT" is accepted, but a single part of a comma-joined name is not.
        return !Arrays.stream(Folder.values())
                .allMatch(folderEnum -> {
                    return !StringUtils.equalsIgnoreCase(folderEnum.getFolderName(), name);
                });
    }

    public static boolean supportType(String folder, String fileType) {
        // The lookup is exact and case-sensitive. A name that is not in the map yields null, and
        // getSupportTypes then throws NullPointerException.
        final Folder folderEnum = Folder.getByFolderName(folder);
        Set<String> supportTypes = folderEnum.getSupportTypes();
        // An empty set, as for FILE_PARAM_FOLDER and FILE_STORAGE_FOLDER, accepts any type.
        // Otherwise fileType must match exactly, dot included, so ".csv" passes for queue but
        // "csv" and ".CSV" do not.
        if (CollectionUtils.isEmpty(supportTypes)) {
            return true;
        }
        return supportTypes.contains(fileType);
    }

    public static Folder getByFolderName(String folder) {
        return FOLDER_NAME_MAP.get(folder);
    }

    public static boolean isFileRenameFolder(String folderName) {
        // Uses plain equals, so the case must match exactly.
        return FILE_PARAM_FOLDER.getFolderName().equals(folderName) || TASK_FOLDER.getFolderName().equals(folderName)
                || FILE_STORAGE_FOLDER.getFolderName().equals(folderName);
    }

    /**
     * 判断文件模块是否在规则或action下
     * @param folderName folderName
     */
    public static boolean isAssetFolder(String folderName) {
        return PROCEDURE_FOLDER.getFolderName().equals(folderName) || ACTION_FOLDER.getFolderName().equals(folderName);
    }
}
