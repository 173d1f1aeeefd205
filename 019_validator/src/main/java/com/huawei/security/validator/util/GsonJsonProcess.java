/*
 * Does the same parse-then-flatten work with Gson: getJsonObject turns a body string into a
 * HashMap or ArrayList through custom deserializers, and traverseJsonData walks the result into
 * dataMap, a compound key mapped to its list of values. The custom deserializers keep nested
 * values as raw JsonElement objects, so traversal must handle Java Map and List at the top and
 * Gson JsonObject, JsonArray and JsonPrimitive below it. handleMap, handleJsonObject,
 * handleJsonArray and handleList recurse back into traverseJsonData; object fields extend the key
 * with the "@#9#%*@" separator and array elements keep their parent's key. Leaves are written by
 * the local processJsonValue, which turns the separators into dots.
 */
package com.huawei.security.validator.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.log.WSFValidatorLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class GsonJsonProcess implements JsonParseInterface {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    // 自定义反序列化器,保证是`Map`类型
    private static class MapJsonDeserializer implements JsonDeserializer<Map<String, Object>> {
        @Override
        public Map<String, Object> deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {
            // getAsJsonObject requires a JSON object; each value is stored as the raw JsonElement
            // rather than converted to a Java type, so nested objects, arrays and primitives later
            // reach traverseJsonData as JsonObject, JsonArray and JsonPrimitive.
            JsonObject jsonObject = json.getAsJsonObject();
            // The HashMap is sized to the field count and drops source field order; that changes
            // iteration order only, not which keys and values reach dataMap.
            Map<String, Object> treeMap = new HashMap<>(jsonObject.size());
            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                treeMap.put(entry.getKey(), entry.getValue());
            }
            return treeMap;
        }
    }

    /**
     * Subclassing TypeToken captures Map<String, Object> as a runtime Type, used both to register
     * MapJsonDeserializer and as the fromJson target.
     */
    private static class MapTypeToken extends TypeToken<Map<String, Object>> {
    }

    // 自定义反序列化器,保证是`List`类型
    private static class ListJsonDeserializer implements JsonDeserializer<List<Object>> {
        @Override
        public List<Object> deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {
            JsonArray jsonArray = json.getAsJsonArray();
            List<Object> list = new ArrayList<>(jsonArray.size());
            // Elements stay JsonElement instances, exactly as with the map deserializer.
            for (Object item : jsonArray) {
                list.add(item);
            }
            return list;
        }
    }

    /**
     * Captures List<Object> as a runtime Type for registering ListJsonDeserializer and for
     * fromJson.
     */
    private static class ListTypeToken extends TypeToken<List<Object>> {
    }

    @Override
    public Object getJsonObject(String jsonObjectStr) throws ParseRequestDataException {
        // Absent input is refused before parsing, so the body text is never handed to Gson empty.
        if (EmptyUtils.isEmpty(jsonObjectStr)) {
            LOG.error("[WSF-ParamValidate] The JSONObject String for converting to FastJson is Empty.");
            throw new ParseRequestDataException("Failed to parse JSONObject String.");
        }
        try {
            String trimJsonObjectStr = jsonObjectStr.trim();
            // Only the first non-blank character picks the target: "{" gives a Map and "[" a List;
            // any other start, including a string that was only whitespace, falls to the error
            // below.
            if (trimJsonObjectStr.startsWith("{")) {
                // 注册自定义的反序列化器到`Gson`对象中
                JsonDeserializer<Map<String, Object>> jsonMap = new MapJsonDeserializer();
                Type type = new MapTypeToken().getType();
                // A new Gson is built on every call with the deserializer registered for exactly
                // this Type, so no parser state is kept between requests.
                Gson gson = new GsonBuilder().registerTypeAdapter(type, jsonMap).create();
                return gson.fromJson(trimJsonObjectStr, type);
            }
            if (trimJsonObjectStr.startsWith("[")) {
                // 注册自定义的反序列化器到`Gson`对象中
                JsonDeserializer<List<Object>> jsonList = new ListJsonDeserializer();

                Type type = new ListTypeToken().getType();
                Gson gson = new GsonBuilder().registerTypeAdapter(type, jsonList).create();
                return gson.fromJson(trimJsonObjectStr, type);
            }

            LOG.error("[WSF-ParamValidate] The JSONObject String has not correct Json struct.");
            throw new ParseRequestDataException("Failed to parse JSONObject String.");
        } catch (JsonParseException e) {
            LOG.error("[WSF-ParamValidate] The JSONObject String has not correct Json struct.");
            throw new ParseRequestDataException("Parse json occur exception.", e);
        } catch (ClassCastException e) {
            LOG.error("[WSF-ParamValidate] Traverse json data occur exception.");
            throw new ParseRequestDataException("Failed to parse JSONObject Sting.", e);
        }
    }

    @Override
    public boolean isEmptyJson(Object json) throws ParseRequestDataException {
        // A null tree is treated as an error, not as an empty one.
        if (json == null) {
            throw new ParseRequestDataException("The Json object is null.");
        }

        // 如果是{}对象，返回是Map
        if (json instanceof Map) {
            // Top-level objects from getJsonObject arrive as a Map, so the Map check covers what
            // the parser returns.
            Map<?, ?> jsonObj = (Map<?, ?>) json;
            return jsonObj.isEmpty();
        }

        // 如果是{}对象，返回JsonObject
        if (json instanceof JsonObject) {
            // JsonObject and JsonArray are also accepted, since those are the types nested values
            // keep after parsing.
            JsonObject jsonObj = (JsonObject) json;
            return jsonObj.size() == 0;
        }

        // 如果是[]对象，返回是List
        if (json instanceof List) {
            List<?> jsonObj = (List<?>) json;
            return jsonObj.isEmpty();
        }

        // 如果是[]对象，返回是JsonArray
        if (json instanceof JsonArray) {
            JsonArray jsonArray = (JsonArray) json;
            return jsonArray.size() == 0;
        }

        // Any other value, for example a JsonPrimitive, counts as not empty and is logged.
        LOG.error("[WSF-ParamValidate] The input object is not belong to Json.");
        return false;
    }

    @Override
    public void traverseJsonData(Object json, Map<String, List<String>> dataMap, String completeKey)
        throws ParseRequestDataException {
        try {
            // Checks run Map, JsonObject, JsonArray, List; whatever matches none of them,
            // including null, is a leaf.
            if (json instanceof Map) {
                Map<?, ?> jsonMap = (Map<?, ?>) json;
                handleMap(dataMap, completeKey, jsonMap);
            } else if (json instanceof JsonObject) {
                JsonObject jsonObject = (JsonObject) json;
                handleJsonObject(dataMap, completeKey, jsonObject);
            } else if (json instanceof JsonArray) {
                JsonArray jsonArray = (JsonArray) json;
                handleJsonArray(dataMap, completeKey, jsonArray);
            } else if (json instanceof List) {
                List<?> jsonList = (List<?>) json;
                handleList(dataMap, completeKey, jsonList);
            } else {
                processJsonValue(json, dataMap, completeKey);
            }
        } catch (ClassCastException ex) {
            LOG.error("[WSF-ParamValidate] Traverse json data occur exception.");
            throw new ParseRequestDataException("Traverse json data occur exception.", ex);
        }
    }

    private void handleMap(Map<String, List<String>> dataMap, String completeKey,
        Map<?, ?> jsonMap) throws ParseRequestDataException {
        // completeKeyTmp is reassigned inside the loop, so the caller's completeKey is left
        // unchanged.
        String completeKeyTmp = completeKey;

        // 开启空对象/数组解析时，单独处理空值
        if (COMMON_CONFIG_BEAN.isParseEmptyMapArray() && jsonMap.isEmpty()) {
            JsonUtil.handleEmpty(completeKeyTmp, dataMap);
        }

        for (Map.Entry<?, ?> entry : jsonMap.entrySet()) {
            // String.valueOf turns a null or non-String key into text, such as "null", so key
            // building never fails.
            String key = String.valueOf(entry.getKey());
            JsonElement element = null;
            Object value = entry.getValue();
            // A value that is not a JsonElement stays null and is recorded as a null string under
            // its key; maps made by MapJsonDeserializer hold only JsonElement values.
            if (value instanceof JsonElement) {
                element = (JsonElement) value;
            }
            // Example: prefix "@#9#%*@user" and key "name" give "@#9#%*@user@#9#%*@name"; cutting
            // at the last separator afterwards restores the prefix for the next sibling.
            completeKeyTmp = completeKeyTmp + "@#9#%*@" + key;
            traverseJsonData(element, dataMap, completeKeyTmp);
            completeKeyTmp =
                completeKeyTmp.substring(0, completeKeyTmp.lastIndexOf("@#9#%*@"));
        }
    }

    private void handleJsonObject(Map<String, List<String>> dataMap, String completeKey,
        JsonObject jsonObject) throws ParseRequestDataException {
        String completeKeyTmp = completeKey;

        // 开启空对象/数组解析时，单独处理空值
        if (COMMON_CONFIG_BEAN.isParseEmptyMapArray() && jsonObject.size() == 0) {
            JsonUtil.handleEmpty(completeKeyTmp, dataMap);
        }

        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            String key = entry.getKey();
            JsonElement element = entry.getValue();
            // Same append-then-cut step as in handleMap, so each child sees exactly its parent
            // path plus its own name.
            completeKeyTmp = completeKeyTmp + "@#9#%*@" + key;
            traverseJsonData(element, dataMap, completeKeyTmp);
            completeKeyTmp =
                completeKeyTmp.substring(0, completeKeyTmp.lastIndexOf("@#9#%*@"));
        }
    }

    private void handleJsonArray(Map<String, List<String>> dataMap, String completeKey,
        JsonArray jsonArray) throws ParseRequestDataException {

        // 开启空对象/数组解析时，单独处理空值
        if (COMMON_CONFIG_BEAN.isParseEmptyMapArray() && jsonArray.size() == 0) {
            JsonUtil.handleEmpty(completeKey, dataMap);
        }

        // Elements inherit the array's key with no index, so [1,2] under "ids" adds both values to
        // the list for "ids".
        for (JsonElement element : jsonArray) {
            traverseJsonData(element, dataMap, completeKey);
        }
    }

    private void handleList(Map<String, List<String>> dataMap, String completeKey,
        List<?> jsonList) throws ParseRequestDataException {

        // 开启空对象/数组解析时，单独处理空值
        if (COMMON_CONFIG_BEAN.isParseEmptyMapArray() && jsonList.isEmpty()) {
            JsonUtil.handleEmpty(completeKey, dataMap);
        }

        // Top-level Lists come from ListJsonDeserializer, so each element here is a raw
        // JsonElement sent back through the type dispatch.
        for (Object jsonObject : jsonList) {
            traverseJsonData(jsonObject, dataMap, completeKey);
        }
    }

    private <T> void processJsonValue(T json, Map<String, List<String>> dataMap, String completeKey) {
        // Drops the leading separator and treats any key shorter than it as "":
        // "@#9#%*@user@#9#%*@name" becomes "user@#9#%*@name" and then, after the replace below,
        // "user.name".
        String completeKeySub = completeKey.length() < "@#9#%*@".length() ? ""
                : completeKey.substring("@#9#%*@".length());
        String completeKeyReplaced = completeKeySub.replace("@#9#%*@", ".");
        // Repeated keys append to the existing list, keeping every value seen for a path in
        // traversal order.
        if (dataMap.containsKey(completeKeyReplaced)) {
            dataMap.get(completeKeyReplaced).add(getAsString(json));
        } else {
            // The first value for a key creates its list.
            List<String> valueList = new ArrayList<>(10);
            valueList.add(getAsString(json));
            dataMap.put(completeKeyReplaced, valueList);
        }
    }

    private <T> String getAsString(T json) {
        if (json == null) {
            // A null leaf stays null instead of becoming the text "null".
            return null;
        } else if (json instanceof JsonPrimitive) {
            JsonPrimitive jsonPrimitive = (JsonPrimitive) json;
            // getAsString gives the bare value, so the string "abc" is stored as abc without the
            // JSON quotes.
            return jsonPrimitive.getAsString();
        } else {
            // Other leaves, such as a JsonNull, are stored as their toString() text.
            return json.toString();
        }
    }
}
