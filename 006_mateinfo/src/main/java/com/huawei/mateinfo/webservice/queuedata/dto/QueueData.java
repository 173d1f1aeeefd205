/*
 * Bean for one queue entry, used as the element type when batchAddQueueData parses its array. Its
 * property names are the JSON keys the batch accepts. All numeric fields use wrapper types, so a
 * key missing from the JSON stays null rather than becoming zero.
 */
package com.huawei.mateinfo.webservice.queuedata.dto;

/**
 * 队列数据
 */
public class QueueData {
    private String queueName;
    /**
     * The three time fields are Long values that are passed through as given, with no conversion
     * or range check here.
     */
    private Long createTime;
    private Long expectStartTime;
    private Long expectEndTime;
    /**
     * status and priority are plain Integers and get no validation in this class.
     */
    private Integer status;
    private Integer priority;
    private String tag;
    /**
     * inputJsonData is a String, so any JSON it holds travels as an escaped string value, not a
     * nested object.
     */
    private String inputJsonData;
    private String description;

    public String getQueueName() {
        return queueName;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getExpectStartTime() {
        return expectStartTime;
    }

    public void setExpectStartTime(Long expectStartTime) {
        this.expectStartTime = expectStartTime;
    }

    public Long getExpectEndTime() {
        return expectEndTime;
    }

    public void setExpectEndTime(Long expectEndTime) {
        this.expectEndTime = expectEndTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getInputJsonData() {
        return inputJsonData;
    }

    public void setInputJsonData(String inputJsonData) {
        this.inputJsonData = inputJsonData;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
