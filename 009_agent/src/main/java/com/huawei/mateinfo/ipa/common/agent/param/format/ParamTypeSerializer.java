/*
 * Jackson serializer that writes an integer parameter type code as the name of its ParamType, the
 * inverse of ParamTypeDeserializer. A code with no matching ParamType throws InvalidParamException
 * instead of writing a raw number.
 */
package com.huawei.mateinfo.ipa.common.agent.param.format;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.huawei.mateinfo.ipa.common.agent.param.InvalidParamException;
import com.huawei.mateinfo.ipa.common.agent.param.ParamType;

import java.io.IOException;
import java.util.Objects;

/**
 * ParamTypeSerializer
 *
 */
public class ParamTypeSerializer extends JsonSerializer<Integer> {
    /**
     * 序列化
     *
     * @param type               type
     * @param jsonGenerator      jsonGenerator
     * @param serializerProvider serializerProvider
     * @throws IOException IO异常
     */
    @Override
    public void serialize(final Integer type, final JsonGenerator jsonGenerator,
                          final SerializerProvider serializerProvider) throws IOException {
        // A null code returns early and writes nothing for the value.
        if (Objects.isNull(type)) {
            return;
        }
        ParamType paramType = ParamType.getByType(type);
        // An unmapped code is refused rather than written as-is, keeping output readable by the
        // deserializer.
        if (Objects.isNull(paramType)) {
            throw new InvalidParamException("error.param.invalid.type");
        }
        jsonGenerator.writeString(paramType.getName());
    }
}
