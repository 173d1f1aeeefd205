/*
 * Mutable holder for a robot package's name, version, attachment id, batch id and attachment file
 * name, set and read through plain accessors.
 */
package com.huawei.mateinfo.agent.service.robot.dto;

public class RobotInfo {
    private String name;
    private String attachmentId;
    private String batchId;
    private String version;
    /**
     * Defaults to "Robot.zip" until setAttachmentName replaces it, so a caller that never sets a
     * name still gets one.
     */
    private String attachmentName = "Robot.zip";

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getVersion() {
        return version;
    }

    public String getBatchId() {
        return batchId;
    }

    public String getName() {
        return name;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
