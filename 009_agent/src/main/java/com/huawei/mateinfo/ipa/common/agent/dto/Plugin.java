package com.huawei.mateinfo.ipa.common.agent.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A plugin a procedure needs: a {@code <plugin>} element of Robot.xml and an entry of a task's
 * plugin list, with the attachment it is downloaded from.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class Plugin {
    @XmlElement
    private String name;

    @XmlElement
    private String version;

    @XmlElement
    private String attachmentId;

    @XmlElement
    private String attachmentName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }
}
