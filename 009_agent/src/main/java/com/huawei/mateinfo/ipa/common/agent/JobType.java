/*
 * Enumerates job kinds, each with a numeric type, a lowercase name and a display label. Codes 0–1
 * are run jobs and codes 50 and up are maintenance jobs. The static block indexes every constant
 * by type and by name. It also fixes PROCEDURE and PROCESS as the common list that both isValid
 * overloads accept.
 */
package com.huawei.mateinfo.ipa.common.agent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public enum JobType {
    /* ------------------任务的类型------------------*/

    PROCEDURE(0, "procedure", "Single Robot"),
    PROCESS(1, "process", "Workflow"),

    /* ------------------维护的类型------------------*/

    MAINTENANCE_TYPE(50, "maintenanceType", "Maintenance type"),

    CREATE(51, "create", "Create"),
    LICENSE(52, "license", "License"),
    ESN(53, "esn", "ESN"),
    UPGRADE_AGENT(54, "upgrade", "Upgrade Agent"),
    UPGRADE_ROBOT(55, "upgrade", "Change Robot Package"),
    CERTIFICATE(56, "certificate", "Digital Certificate Dispatch"),
    ONLINE(57, "online", "Online"),
    OFFLINE(58, "offline", "Offline"),

    /**
     * UPGRADE_AGENT, UPGRADE_ROBOT and this constant all share the name "upgrade". Because
     * HashMap.put overwrites, NAME_MAP maps "upgrade" to this last-declared constant.
     */
    UPGRADE_AGENT_PACKAGE(101, "upgrade", "Upgrade Agent Package");

    private int type;
    private String name;
    private String label;

    private static final Map<Integer, JobType> STATUS_MAP = new HashMap<>();
    private static final Map<String, JobType> NAME_MAP = new HashMap<>();
    private static final List<JobType> COMMON_TYPE_LIST = new ArrayList<>();

    static {
        for (JobType jobType : JobType.values()) {
            STATUS_MAP.put(jobType.type, jobType);
            NAME_MAP.put(jobType.name, jobType);
        }
        COMMON_TYPE_LIST.add(PROCEDURE);
        COMMON_TYPE_LIST.add(PROCESS);
    }

    JobType(int type, String name, String label) {
        this.type = type;
        this.name = name;
        this.label = label;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Overloads the built-in valueOf(String) with a lookup by numeric code. It returns null for a
     * code no constant uses, such as 3.
     */
    public static JobType valueOf(int type) {
        return STATUS_MAP.get(type);
    }

    /**
     * Returns the same list object the isValid overloads check membership against, not a copy.
     */
    public static List<JobType> commonJobTypeList() {
        return COMMON_TYPE_LIST;
    }

    /**
     * A blank or null name is valid. Otherwise the name is lowercased and must resolve to a common
     * type. "Procedure" becomes "procedure", maps to PROCEDURE and gives true. "create" resolves
     * to CREATE, which is not in the common list, so it gives false. An unknown name maps to null
     * and also gives false.
     */
    public static boolean isValid(String name) {
        if (StringUtils.isBlank(name)) {
            return true;
        }

        JobType jobType = NAME_MAP.get(name.toLowerCase(Locale.US));
        return commonJobTypeList().contains(jobType);
    }

    /**
     * Null is valid. Otherwise only codes 0 and 1 pass; 51 (CREATE) or an unknown code gives
     * false.
     */
    public static boolean isValid(Integer type) {
        if (Objects.isNull(type)) {
            return true;
        }

        JobType jobType = STATUS_MAP.get(type);
        return commonJobTypeList().contains(jobType);
    }
}
