/*
 * JAXB binding for the "robot" XML element, holding a process package's name, version, run mode,
 * risk actions and descriptive metadata such as designer, timestamps and Python version. Because
 * access is by field, JAXB reads and writes each non-static, non-transient field directly rather
 * than through the getters and setters. The @XmlElement names give the element names, so runMode
 * and riskActions appear as "run_mode" and "risk_actions" while the other fields keep their field
 * names.
 */
package com.huawei.mateinfo.ipa.common.agent.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 包含"robot"元素的XML片段对象
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "robot")
public class Robot {
    // 属性
    @XmlElement
    private String name; // 流程包名称
    @XmlElement
    private String version; // 流程包版本号
    @XmlElement(name = "run_mode")
    private Integer runMode;
    @XmlElement(name = "risk_actions")
    private String riskActions;
    private boolean obfuscate;
    @XmlElement
    private String pythonVersion;
    @XmlElement
    private String designer;
    /**
     * Creation and modification times are boxed Longs, so they stay null when the element is
     * missing rather than defaulting to zero.
     */
    @XmlElement
    private Long createTime;
    @XmlElement
    private Long lastModified;
    @XmlElement
    private String description;

    /**
     * 默认构造方法
     */
    public Robot() {
    }

    /**
     * 构造方法
     *
     * @param name    流程包名称
     * @param version 流程包版本号
     * @param runMode 流程包模式
     */
    public Robot(String name, String version, Integer runMode, String riskActions) {
        this.name = name;
        this.version = version;
        this.runMode = runMode;
        this.riskActions = riskActions;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getRiskActions() {
        return riskActions;
    }

    public void setRiskActions(String riskActions) {
        this.riskActions = riskActions;
    }

    public String getVersion() {
        return version;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getRunMode() {
        return runMode;
    }

    public void setRunMode(Integer runMode) {
        this.runMode = runMode;
    }

    /**
     * Returns the primitive field, so a robot built without this value reports false rather than
     * null.
     */
    public boolean getObfuscate() {
        return obfuscate;
    }

    public void setObfuscate(boolean obfuscate) {
        this.obfuscate = obfuscate;
    }

    @Override
    public String toString() {
        // Only name and version appear in the text, so two robots that differ in run mode or
        // metadata print the same.
        return "Robot{" + "name='" + name + '\'' + ", version='" + version + '\'' + '}';
    }

    public Long getLastModified() {
        return lastModified;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDesigner() {
        return designer;
    }

    public void setDesigner(String designer) {
        this.designer = designer;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getPythonVersion() {
        return pythonVersion;
    }

    public void setPythonVersion(String pythonVersion) {
        this.pythonVersion = pythonVersion;
    }
}
