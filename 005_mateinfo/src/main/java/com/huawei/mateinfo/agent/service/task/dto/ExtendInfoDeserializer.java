/*
 * Turns a task-extension field that arrives as a JSON string into a TaskExtendInfo object during
 * Jackson deserialization; fields use it through the StringToExtendInfo annotation.
 */
package com.huawei.mateinfo.agent.service.task.dto;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.huawei.mateinfo.ipa.common.agent.dto.TaskExtendInfo;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能描述
 *String到Object的jackson公共转化器
 *
 */
public class ExtendInfoDeserializer extends JsonDeserializer<TaskExtendInfo> {
    @Override
    public TaskExtendInfo deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // Jackson gives text for string and scalar tokens, but null for objects, arrays and JSON
        // null, so the field must arrive as an encoded string.
        String value = p.getValueAsString();
        TaskExtendInfo result = null;
        // A null or empty value leaves the result null instead of parsing empty text.
        if (StringUtils.isNotEmpty(value)) {
            result = JsonUtils.parseObject(value, TaskExtendInfo.class);
        }
        return result;
    }
}
