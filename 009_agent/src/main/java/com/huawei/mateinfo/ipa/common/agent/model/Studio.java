/*
 * JAXB binding for the "studio" element, carrying a short version and a full version string. The
 * full version is written as "version_full". Field access means JAXB reads and writes both fields
 * directly, and the setters are only for Java callers.
 */
package com.huawei.mateinfo.ipa.common.agent.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * RPA机器人studio版本，包含"studio"元素的XML片段对象
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "studio")
public class Studio {

    @XmlElement
    private String version; // studio版本号

    /**
     * Maps to the "version_full" element; it stays null when built with the one-argument
     * constructor.
     */
    @XmlElement(name = "version_full")
    private String fullVersion; // 完整版version_full信息

    /**
     * 默认构造方法
     */
    public Studio() {
    }

    /**
     * 构造方法
     *
     * @param version studio版本
     */
    public Studio(String version) {
        this.version = version;
    }

    public Studio(String version, String fullVersion) {
        this.version = version;
        this.fullVersion = fullVersion;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFullVersion() {
        return fullVersion;
    }

    public void setFullVersion(String fullVersion) {
        this.fullVersion = fullVersion;
    }

    @Override
    public String toString() {
        // Prints only the short version; fullVersion is left out.
        return "Studio{" + "version='" + version + '\'' + '}';
    }
}
