/*
 * Jackson deserializer that turns a parameter type written in JSON as its name into the integer
 * code of the matching ParamType. ParamTypeSerializer does the reverse, and the
 * ParamTypeJsonFormat annotation attaches both to a field or getter. An unknown name fails the
 * whole read with InvalidParamException rather than yielding null.
 */
package com.huawei.mateinfo.ipa.common.agent.param.format;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.huawei.mateinfo.ipa.common.agent.param.InvalidParamException;
import com.huawei.mateinfo.ipa.common.agent.param.ParamType;

import java.io.IOException;
import java.util.Objects;

/**
 * ParamTypeDeserializer
 */
public class ParamTypeDeserializer extends JsonDeserializer<Integer> {
    /**
     * 反序列化
     *
     * @param jsonParser             jsonParser
     * @param deserializationContext deserializationContext
     * @return 参数类型
     * @throws IOException IO异常
     * @throws JsonProcessingException JSON处理异常
     */
    @Override
    public Integer deserialize(final JsonParser jsonParser, final DeserializationContext deserializationContext)
            throws IOException, JsonProcessingException {
        // Reads the current token as text, so the JSON value is expected to be the type's name
        // rather than its numeric code.
        final String paramName = jsonParser.getValueAsString();
        ParamType paramType = ParamType.getByName(paramName);
        // A name with no matching ParamType is rejected here, so the bound field never receives a
        // code that getByType could not map back.
        if (Objects.isNull(paramType)) {
            throw new InvalidParamException("error.param.invalid.type");
        }
        return paramType.getType();
    }
}
