/*
 * A string-keyed JSON object that keeps its entries in insertion order and converts values on the
 * way in. fromObject builds one either from JSON text or from any other object, by writing the
 * object to JSON and reading it back as a Map. put and putAll store single values, turning Maps,
 * Collections and JSON-looking strings into nested JSONObject or JSONArray. Map queries and views
 * delegate to the backing LinkedHashMap, and toString writes that map with the shared mapper.
 */
package com.huawei.security.validator.util.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.security.validator.log.WSFValidatorLog;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * JSON object backed by Jackson.
 */
public class JSONObject implements Map<String, Object>, Serializable {

    private static final long serialVersionUID = -54719329954411374L;

    private static final Logger LOG = WSFValidatorLog.getLogger();

    private static ObjectMapper defaultObjMapper = new ObjectMapper();

    static {
        // This mapper ignores unknown properties, accepts single quotes and writes type defaults
        // for null bean properties. For example, a null String field of a bean passed to
        // fromObject comes back as "".
        defaultObjMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        defaultObjMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
        CustomSerializerProvider sp = new CustomSerializerProvider();
        defaultObjMapper.setSerializerProvider(sp);
    }

    /**
     * LinkedHashMap keeps insertion order, so toString and iteration list keys in the order they
     * were added or parsed.
     */
    private final Map<String, Object> properties = new LinkedHashMap<>();

    /**
     * Create JSONObject instance based on the provided JavaBean.
     *
     * @param obj JavaBean
     * @return JSONObject
     * @throws JSONException json exception.
     */
    public static <T> JSONObject fromObject(T obj) throws JSONException {
        if (obj == null) {
            return new JSONObject();
        }
        if (obj instanceof JSONObject) {
            return (JSONObject) obj;
        }

        JSONObject json = new JSONObject();
        try {
            // The text "null" reads as a null map, which the check below turns into an empty
            // object. Text that is not a JSON object, such as "[1]", fails and is rethrown as
            // JSONException.
            Map<String, Object> ret = null;
            if (obj instanceof String) {
                ret = defaultObjMapper.readValue(obj.toString(), new TypeReference<Map<String, Object>>() {
                });
            } else {
                // A bean becomes a map of its serialized properties. An object that serializes to
                // a scalar or an array, such as an Integer, cannot be read as a map and raises
                // JSONException.
                String jsonString = defaultObjMapper.writeValueAsString(obj);
                ret = defaultObjMapper.readValue(jsonString, new TypeReference<Map<String, Object>>() {
                });
            }
            if (ret != null) {
                convertProperty(json, ret, null);
            }
        } catch (IOException e) {
            LOG.error("[WSF-ParamValidate] Gets JSONObject from object failed.");
            throw new JSONException("Gets JSONObject from object failed.", e);
        }
        return json;
    }

    @SuppressWarnings("unchecked")
    private static void convertProperty(JSONObject json, Map<String, Object> ret, Set<String> ignoreProperties) {
        for (Entry<String, Object> entry : ret.entrySet()) {
            String key = entry.getKey();
            if (ignoreProperties != null && ignoreProperties.contains(key)) {
                continue;
            }
            json.properties.put(key, transformValueToJson(entry.getValue()));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> Object transformValueToJson(T value) {
        // Nested values are converted recursively, but strings are left as they are, unlike in
        // put: fromObject("{'a':'[1]'}") keeps "[1]" as text.
        if ((value instanceof Map) && !(value instanceof JSONObject)) {
            return fromObject(value);
        }
        if ((value instanceof Collection) && !(value instanceof JSONArray)) {
            return JSONArray.fromObject((Collection) value);
        }
        return value;
    }

    @Override
    public String toString() throws JSONException {
        try {
            return defaultObjMapper.writeValueAsString(properties);
        } catch (JsonProcessingException e) {
            LOG.error("[WSF-ParamValidate] Convert JSONObject to string failed.");
            throw new JSONException("Convert JSONObject to string failed.", e);
        }
    }

    @Override
    public void clear() {
        properties.clear();
    }

    @Override
    public boolean containsKey(Object key) {
        return properties.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return properties.containsValue(value);
    }

    @Override
    public Set<Entry<String, Object>> entrySet() {
        return properties.entrySet();
    }

    @Override
    public Object get(Object key) {
        return properties.get(key);
    }

    @Override
    public boolean isEmpty() {
        return properties.isEmpty();
    }

    @Override
    public Set<String> keySet() {
        return properties.keySet();
    }

    /**
     * A null key is rejected with JSONException. A null value is not stored, and any existing
     * entry for that key stays in place.
     */
    @Override
    public Object put(String key, Object value) throws JSONException {
        if (key == null) {
            LOG.error("[WSF-ParamValidate] The key for putting to JSONObject is empty.");
            throw new JSONException("Json error, The key for putting to JSONObject is empty.");
        }
        if (value == null) {
            LOG.info("[WSF-ParamValidate] The value for putting to JSONObject is empty.");
            return this;
        }
        Object tempValue = null;
        // Values are normalized before storage. put("a", "{\"b\":1}") stores a JSONObject with
        // b=1, a List becomes a JSONArray, and other values such as numbers are stored unchanged.
        if (value instanceof String) {
            tempValue = convertStr2Json((String) value);
        } else if ((value instanceof Map) && !(value instanceof JSONObject)) {
            tempValue = fromObject(value);
        } else if ((value instanceof Collection) && !(value instanceof JSONArray)) {
            tempValue = JSONArray.fromObject(value);
        } else {
            tempValue = value;
        }
        return properties.put(key, tempValue);
    }

    @Override
    public void putAll(Map<? extends String, ? extends Object> map) throws JSONException {
        if (map == null) {
            LOG.error("[WSF-ParamValidate] The map for adding to json is null.");
            throw new JSONException("Json error, The map for adding to json is null.");
        }
        // Each entry goes through put, so the same conversions and the same skipping of null
        // values apply. A null key in the map stops the loop with JSONException after the earlier
        // entries have been stored.
        for (Entry<? extends String, ? extends Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            put(key, value);
        }
    }

    @Override
    public Object remove(Object key) {
        return properties.remove(key);
    }

    @Override
    public int size() {
        return properties.size();
    }

    @Override
    public Collection<Object> values() {
        return properties.values();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Equality delegates to the LinkedHashMap, so any Map with the same entries compares
        // equal, whatever their order.
        return properties.equals(obj);
    }

    @Override
    public int hashCode() {
        return properties.hashCode();
    }

    private Object convertStr2Json(String value) {
        try {
            // Only strings that begin and end with braces or brackets are parsed. A parse failure
            // is logged and the original string is kept, so put("a", "{oops}") stores the text.
            if (value.startsWith("{") && value.endsWith("}")) {
                return fromObject(value);
            }
            if (value.startsWith("[") && value.endsWith("]")) {
                return JSONArray.fromObject(value);
            }
        } catch (JSONException e) {
            LOG.error("[WSF-ParamValidate] Can't convert string to JSON Object: {}.", value);
        }
        return value;
    }
}
