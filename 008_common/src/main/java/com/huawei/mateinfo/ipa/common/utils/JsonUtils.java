package com.huawei.mateinfo.ipa.common.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON (de)serialisation with Jackson. Unknown fields are ignored when reading; bad input is
 * logged and gives null (objects) or an empty collection (maps, lists) instead of an exception.
 */
public final class JsonUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(JsonUtils.class);

    /**
     * Shared by all threads; Jackson mappers are thread-safe only while their configuration is
     * left unchanged after first use.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * A copy, so the naming strategy stays off MAPPER while the ignoring of unknown fields carries
     * over.
     */
    private static final ObjectMapper SNAKE_CASE_MAPPER = MAPPER.copy()
            .setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE);

    private JsonUtils() {
    }

    /**
     * @param object object to write
     * @return its JSON, or null when it cannot be written
     */
    public static String toString(Object object) {
        return toJsonString(object);
    }

    /**
     * Writes an object as JSON.
     *
     * @param object object to write
     * @param views  JSON views ({@code @JsonView}); when given, only the properties of the first
     *               view (and those without a view) are written
     * @return its JSON, or null when it cannot be written
     */
    public static String toJsonString(Object object, Class<?>... views) {
        try {
            // Views after the first are ignored.
            if (views != null && views.length > 0) {
                return MAPPER.writerWithView(views[0]).writeValueAsString(object);
            }
            // A null object is written as the text "null", not returned as null.
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            LOGGER.error("Failed to write object as json.", e);
            return null;
        }
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return read(MAPPER, json, MAPPER.constructType(clazz));
    }

    /**
     * TypeReference keeps generic arguments, e.g. List<Plugin>, which a Class cannot carry.
     */
    public static <T> T parseObject(String json, TypeReference<T> typeReference) {
        return read(MAPPER, json, MAPPER.constructType(typeReference));
    }

    /**
     * Reads JSON whose field names are snake_case (e.g. "task_uid" into taskUid).
     */
    public static <T> T parseSnakeCase(String json, Class<T> clazz) {
        return read(SNAKE_CASE_MAPPER, json, SNAKE_CASE_MAPPER.constructType(clazz));
    }

    /**
     * @return the JSON object as a mutable map; empty when the input is blank or not an object
     */
    public static Map<String, Object> parseToMap(String json) {
        // A JSON array, a bad text or the literal null all end in an empty map.
        Map<String, Object> map = parseObject(json, new TypeReference<LinkedHashMap<String, Object>>() {
        });
        return map == null ? new LinkedHashMap<>() : map;
    }

    /**
     * Reads a JSON array.
     *
     * @param json             JSON array
     * @param elementClass     element class
     * @param parameterClasses type parameters of a generic element class, if any
     * @return the elements; empty when the input is blank or bad
     */
    public static <T> List<T> parseToList(String json, Class<T> elementClass, Class<?>... parameterClasses) {
        TypeFactory factory = MAPPER.getTypeFactory();
        // parseToList(json, Wrapper.class, Item.class) reads elements as Wrapper<Item>; without
        // parameter classes nested values come back as maps.
        JavaType elementType = parameterClasses == null || parameterClasses.length == 0
                ? factory.constructType(elementClass)
                : factory.constructParametricType(elementClass, parameterClasses);
        // ArrayList, so the result is mutable like the empty fallback.
        List<T> list = read(MAPPER, json, factory.constructCollectionType(ArrayList.class, elementType));
        return list == null ? new ArrayList<>() : list;
    }

    private static <T> T read(ObjectMapper mapper, String json, JavaType type) {
        // Null, empty and whitespace-only input all give null without calling Jackson.
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return mapper.readValue(json, type);
        } catch (JsonProcessingException e) {
            // Only the target type is logged, neither the exception nor the input text.
            LOGGER.error("Failed to parse json to {}.", type);
            return null;
        }
    }
}
