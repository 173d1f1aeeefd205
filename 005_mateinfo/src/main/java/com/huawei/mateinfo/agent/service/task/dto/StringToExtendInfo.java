package com.huawei.mateinfo.agent.service.task.dto;

import com.fasterxml.jackson.annotation.JacksonAnnotationsInside;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 将JSON字符串字段反序列化为TaskExtendInfo
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
@JsonDeserialize(using = ExtendInfoDeserializer.class)
@JacksonAnnotationsInside
@Documented
public @interface StringToExtendInfo {
}
