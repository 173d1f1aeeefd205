/*
 * Holds alarm definition templates and the value tables their parameters use, in a shape Jackson
 * can fill through setters, the default constructors and the @JsonCreator factories. Lookups scan
 * the collections in order and return the first match or null. append merges another set into this
 * one. The PerceivedSeverity, EventType and NotificationType factories resolve a constant from its
 * label text and throw ConfigErrorException for any label they do not know. ClearedType has no
 * factory, so it goes through Jackson's default handling by constant name.
 */
package com.huawei.gtscloud.alarmsdk.alarmsender.entity;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.huawei.gtscloud.alarmsdk.alarmsender.exception.ConfigErrorException;

import java.util.Collection;
import java.util.LinkedList;

/**
 * 告警定义模版
 */
public class AlarmDefinitions {

    /**
     * Joins the two language labels in I18n.getI18nStr, Chinese first.
     */
    public static final String LANGUAGE_SEPARATOR = "##";

    /**
     * 反序列化的告警定义集合
     */
    private Collection<AlarmDefinition> alarms = new LinkedList<>();

    /**
     * 枚举信息
     */
    private Collection<Enum> enums = new LinkedList<>();

    /**
     * One alarm template. getAlarmDefinition matches it by the numeric value of id.
     */
    public static class AlarmDefinition {
        /** 告警ID */
        private Integer id;

        /** 告警名称 */
        private I18n name;

        /** 告警消息类型 */
        private NotificationType notificationType;

        /** 告警等级 */
        private PerceivedSeverity perceivedSeverity;

        /** 告警EVENT类型 */
        private EventType eventType;

        /** 清除类型 */
        private ClearedType clearedType;

        private I18n source;

        /**
         * Starts as an empty list, so a template without parameters iterates as empty rather than
         * null unless the setter is given null.
         */
        private Collection<Parameter> parameters = new LinkedList<>();

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public I18n getName() {
            return name;
        }

        public void setName(I18n name) {
            this.name = name;
        }

        public NotificationType getNotificationType() {
            return notificationType;
        }

        public void setNotificationType(NotificationType notificationType) {
            this.notificationType = notificationType;
        }

        public PerceivedSeverity getPerceivedSeverity() {
            return perceivedSeverity;
        }

        public void setPerceivedSeverity(PerceivedSeverity perceivedSeverity) {
            this.perceivedSeverity = perceivedSeverity;
        }

        public EventType getEventType() {
            return eventType;
        }

        public void setEventType(EventType eventType) {
            this.eventType = eventType;
        }

        public ClearedType getClearedType() {
            return clearedType;
        }

        public void setClearedType(ClearedType clearedType) {
            this.clearedType = clearedType;
        }

        public I18n getSource() {
            return source;
        }

        public void setSource(I18n source) {
            this.source = source;
        }

        public Collection<Parameter> getParameters() {
            return parameters;
        }

        public void setParameters(Collection<Parameter> parameters) {
            this.parameters = parameters;
        }

    }

    /**
     * Describes one parameter of an alarm template, with type telling whether its values are free
     * text or come from a value table.
     */
    public static class Parameter {

        private I18n name;

        private String shortName;

        private boolean identifier;

        private Type type; // String, Enum

        private String enumId;

        public I18n getName() {
            return name;
        }

        public void setName(I18n name) {
            this.name = name;
        }

        public String getShortName() {
            return shortName;
        }

        public void setShortName(String shortName) {
            this.shortName = shortName;
        }

        public boolean isIdentifier() {
            return identifier;
        }

        public void setIdentifier(boolean identifier) {
            this.identifier = identifier;
        }

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public String getEnumId() {
            return enumId;
        }

        public void setEnumId(String enumId) {
            this.enumId = enumId;
        }

    }

    /**
     * Jackson maps these by constant name, so the source text must read STRING or ENUM.
     */
    public enum Type {
        STRING,
        ENUM;
    }

    /**
     * The number kept beside each constant is set explicitly and does not follow the ordinal, so
     * reordering the constants leaves getValue unchanged.
     */
    public enum ClearedType {
        ADAC(1),
        ADMC(2);

        private Integer value;

        ClearedType(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }
    }

    /**
     * 告警级别
     */
    public enum PerceivedSeverity {
        /**
         * 紧急程度
         */
        CRITICAL("紧急", 1),

        /**
         * 重要程度
         */
        MAJOR("重要", 2),

        /**
         * 次要
         */
        MINOR("次要", 3),

        /**
         * 提示程度
         */
        WARNING("提示", 4);

        private String key;

        private int value;

        /**
         * The Integer argument is unboxed into the int field, so getValue returns a new box of the
         * same number.
         */
        PerceivedSeverity(String key, Integer value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Matches on the label text, not the constant name, so source data must carry the label; a
         * null key matches nothing and ends in the exception.
         */
        @JsonCreator
        public static PerceivedSeverity get(String key) {
            for (PerceivedSeverity notificationType : PerceivedSeverity.values()) {
                if (notificationType.getKey().equals(key)) {
                    return notificationType;
                }
            }
            throw new ConfigErrorException("alarm template error , unknow notificationType :" + key);
        }

        public Integer getValue() {
            return this.value;
        }

        public String getKey() {
            return key;
        }

    }

    public enum EventType {
        /**
         * 通信告警
         */
        COMMUNICATIONS_ALARM("通信告警", 1),

        /**
         * 设备告警
         */
        EQUIPMENT_ALARM("设备告警", 2),

        /**
         * 处理错误告警
         */
        PROCESSING_ERROR_ALARM("处理出错告警", 3),

        /**
         * 服务质量告警
         */
        QUALITY_OF_SERVICE_ALARM("业务质量告警", 4),

        /**
         * 环境告警
         */
        ENVIRONMENTAL_ALARM("环境告警", 5),

        /**
         * 完整性告警
         */
        INTEGRITY_VIOLATION("完整性告警", 6),

        /**
         * 操作告警
         */
        OPERATIONAL_VIOLATION("操作告警", 7),

        /**
         * 物理资源告警
         */
        PHYSICAL_VIOLATION("物理资源告警", 8),

        /**
         * 安全告警
         */
        SECURITY_SERVICE_OR_MECHANISM_VIOLATION("安全告警", 9),

        /**
         * 时间域告警
         */
        TIME_DOMAIN_VIOLATION("时间域告警", 10),

        /**
         * 实例属性值变更
         */
        INSTANCE_ATTRIBUTE_VALUE_CHANGE("实例属性值变更", 11),

        /**
         * 实例被创建
         */
        INSTANCE_CREATION("实例被创建", 12),

        /**
         * 实例被删除
         */
        INSTANCE_DELETION("实例被删除", 13),

        /**
         * 实例关系变更
         */
        INSTANCE_RELATIONSHIP_CHANGE("实例关系变更", 14),

        /**
         * 实例状态变更
         */
        INSTANCE_STATUS_CHANGE("实例状态变更", 15),

        /**
         * 保护倒换
         */
        FAILOVER("保护倒换", 16),

        /**
         * 越限
         */
        THRESHOLD_CROSSING("越限", 18),

        /**
         * 文件传输状态
         */
        FILE_TRANSFER_STATUS("文件传输状态", 19),

        /**
         * 备份状态
         */
        BACKUP_STATUS("备份状态", 20),

        /**
         * kubernetes事件
         */
        KUBERNETES_EVENT("KUBERNETES事件", 21),

        ;

        private String key;

        private int value;

        /**
         * As in PerceivedSeverity, each label and number is given per constant, and getValue does
         * not come from the ordinal.
         */
        EventType(String key, Integer value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Linear scan over all constants by label, and the first equal label wins; a null or
         * unknown label throws ConfigErrorException.
         */
        @JsonCreator
        public static EventType get(String key) {
            for (EventType notificationType : EventType.values()) {
                if (notificationType.getKey().equals(key)) {
                    return notificationType;
                }
            }
            throw new ConfigErrorException("alarm template error , unknow notificationType :" + key);
        }

        public Integer getValue() {
            return this.value;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * A named table of numbered values with two-language labels. getEnum finds it by its string
     * id.
     */
    public static class Enum {

        private String id;

        private Collection<Value> values = new LinkedList<>();

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Enum() {
            // empty
        }

        public Enum(String id) {
            this();
            this.id = id;
        }

        /**
         * Takes the given collection as it is, so the caller's collection and this table are the
         * same object.
         */
        public Enum(String id, Collection<Value> values) {
            this(id);
            this.values = values;
        }

        /**
         * Pairs an int with English and Chinese labels. Value(int) leaves both labels null.
         */
        public static class Value extends I18n {

            private int value;

            public Value() {
            }

            public Value(int value) {
                this();
                this.value = value;
            }

            public Value(int value, String english, String chinese) {
                super(english, chinese);
                this.value = value;
            }

            public int getValue() {
                return value;
            }

            public void setValue(int value) {
                this.value = value;
            }

        }

        public Collection<Value> getValues() {
            return values;
        }

        public void setValues(Collection<Value> values) {
            this.values = values;
        }

        /**
         * Returns the first entry whose number equals the argument, or null when no entry does;
         * for example, with entries 1 and 2, getValue(3) returns null.
         */
        public Value getValue(int value) {
            for (Value val : values) {
                if (value == val.getValue()) {
                    return val;
                }
            }
            return null;
        }

    }

    /**
     * A pair of English and Chinese strings. The no-argument constructor leaves both null for
     * Jackson to set.
     */
    public static class I18n {
        private String english;

        private String chinese;

        public I18n() {
            // empty
        }

        public I18n(String english, String chinese) {
            this();
            this.english = english;
            this.chinese = chinese;
        }

        public String getEnglish() {
            return english;
        }

        public void setEnglish(String english) {
            this.english = english;
        }

        public String getChinese() {
            return chinese;
        }

        public void setChinese(String chinese) {
            this.chinese = chinese;
        }

        /**
         * Plain string concatenation turns a missing label into the text "null": chinese "A" with
         * english "B" gives "A##B", and an unset english gives "A##null".
         */
        public String getI18nStr() {
            return getChinese() + LANGUAGE_SEPARATOR + getEnglish();
        }

    }

    public Collection<AlarmDefinition> getAlarms() {
        return alarms;
    }

    public void setAlarms(Collection<AlarmDefinition> alarms) {
        this.alarms = alarms;
    }

    public Collection<Enum> getEnums() {
        return enums;
    }

    public void setEnums(Collection<Enum> enums) {
        this.enums = enums;
    }

    /**
     * Adds the other set's entries to this instance's own collections and returns this for
     * chaining. Duplicates are kept, and because lookups return the first match, a definition
     * already here hides an appended one with the same id.
     */
    public AlarmDefinitions append(AlarmDefinitions other) {
        alarms.addAll(other.getAlarms());
        enums.addAll(other.getEnums());
        return this;
    }

    /**
     * Returns null when alarms is null, when alarmId is null, or when no id matches; otherwise it
     * returns the first template whose id has the same int value.
     */
    public AlarmDefinition getAlarmDefinition(Integer alarmId) {
        if (alarms == null) {
            return null;
        } else {
            for (AlarmDefinition alarm : alarms) {
                // Comparing intValue avoids Integer identity, which for boxes outside the cached
                // small range would fail even for equal numbers.
                if (alarmId != null && alarmId.intValue() == alarm.getId().intValue()) {
                    return alarm;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first table with an equal id, or null for a null or unknown id.
     */
    public Enum getEnum(String enumId) {
        for (Enum e : enums) {
            if (enumId != null && enumId.equals(e.getId())) {
                return e;
            }
        }
        return null;
    }

}
