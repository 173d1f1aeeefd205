/*
 * Parses a request body with the JSONObject and JSONArray types from the validator's own jackson
 * package, then flattens the resulting tree into dataMap, which maps a compound key to the list of
 * values found under it. getJsonObject gives the root, and traverseJsonData, handleJsonObject and
 * handleJsonArray recurse through it. Object fields extend the key with the "@#9#%*@" separator,
 * array elements keep their parent's key, and leaves plus, when COMMON_CONFIG_BEAN enables it,
 * empty containers are passed to JsonUtil for recording.
 */
package com.huawei.security.validator.util;

import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.jackson.JSONArray;
import com.huawei.security.validator.util.jackson.JSONException;
import com.huawei.security.validator.util.jackson.JSONObject;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class JacksonJsonProcess implements JsonParseInterface {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    @Override
    public Object getJsonObject(String jsonObjectStr) throws ParseRequestDataException {
        // Absent input is refused before fromObject is called, so parsing never starts on empty
        // text.
        if (EmptyUtils.isEmpty(jsonObjectStr)) {
            LOG.error("[WSF-ParamValidate] The JSONObject Sting for translating is empty.");
            throw new ParseRequestDataException("Failed to parse JSONObject String.");
        }

        try {
            String notEmptyJsonObjectStr = jsonObjectStr.trim();
            // The first non-blank character decides the type: "{" gives a JSONObject, "[" a
            // JSONArray, and anything else, including a string that trims to "", is rejected
            // below.
            if (notEmptyJsonObjectStr.startsWith("{")) {
                return JSONObject.fromObject(notEmptyJsonObjectStr);
            }

            if (notEmptyJsonObjectStr.startsWith("[")) {
                return JSONArray.fromObject(notEmptyJsonObjectStr);
            }

            LOG.error("[WSF-ParamValidate] The JSONObject Sting has not correct Json struct.");
            throw new ParseRequestDataException("Failed to parse JSONObject String.");
        } catch (JSONException e) {
            LOG.error("[WSF-ParamValidate] The JSONObject Sting has not correct Json struct.");
            throw new ParseRequestDataException("Failed to parse JSONObject String.", e);
        } catch (ClassCastException e) {
            LOG.error("[WSF-ParamValidate] Traverse json data occur exception.");
            throw new ParseRequestDataException("Failed to parse JSONObject String.", e);
        }
    }

    @Override
    public boolean isEmptyJson(Object jacksonJson) throws ParseRequestDataException {
        // A null tree is treated as an error, not as empty.
        if (jacksonJson == null) {
            throw new ParseRequestDataException("Json content is null.");
        }

        // 如果是{}对象，返回是JSONObject
        if (jacksonJson instanceof JSONObject) {
            JSONObject jsonObj = (JSONObject) jacksonJson;
            return jsonObj.isEmpty();
        }

        // 如果是[]对象，返回是JSONArray
        if (jacksonJson instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) jacksonJson;
            return jsonArray.isEmpty();
        }

        // Any other type counts as not empty, and here, unlike the fastjson and Gson versions,
        // nothing is logged.
        return false;
    }

    @Override
    public void traverseJsonData(Object json, Map<String, List<String>> dataMap, String completeKey)
        throws ParseRequestDataException {
        try {
            // Objects and arrays recurse through the handlers; any other value, null included, is
            // a leaf for JsonUtil.processJsonValue.
            if (json instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) json;
                handleJsonObject(dataMap, completeKey, jsonObject);
            } else if (json instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) json;
                handleJsonArray(dataMap, completeKey, jsonArray);
            } else {
                JsonUtil.processJsonValue(json, dataMap, completeKey);
            }
        } catch (ClassCastException e) {
            LOG.error("[WSF-ParamValidate] Traverse json data occur exception.");
            throw new ParseRequestDataException("Traverse json data occur exception.", e);
        }
    }

    private void handleJsonObject(Map<String, List<String>> dataMap, String completeKey, JSONObject jsonObject) throws ParseRequestDataException {
        String completeKeyTmp = completeKey;

        // 开启空对象/数组解析时，单独处理空值
        if (COMMON_CONFIG_BEAN.isParseEmptyMapArray() && jsonObject.isEmpty()) {
            JsonUtil.handleEmpty(completeKeyTmp, dataMap);
        }

        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            String key = entry.getKey();
            Object object = entry.getValue();
            // Example: prefix "@#9#%*@order" and field "id" give the child key
            // "@#9#%*@order@#9#%*@id".
            completeKeyTmp = completeKeyTmp + "@#9#%*@" + key;
            traverseJsonData(object, dataMap, completeKeyTmp);
            // Cutting at the last separator returns the key to "@#9#%*@order" before the next
            // field, so sibling names do not accumulate.
            completeKeyTmp = completeKeyTmp.substring(0, completeKeyTmp.lastIndexOf("@#9#%*@"));
        }
    }

    private void handleJsonArray(Map<String, List<String>> dataMap, String completeKey, JSONArray jsonArray) throws ParseRequestDataException {

        // 开启空对象/数组解析时，单独处理空值
        if (COMMON_CONFIG_BEAN.isParseEmptyMapArray() && jsonArray.isEmpty()) {
            JsonUtil.handleEmpty(completeKey, dataMap);
        }

        // Elements share the array's key with no index, so values of ["x","y"] under "codes" are
        // both listed under "codes", in order.
        for (Object jsonObject : jsonArray) {
            traverseJsonData(jsonObject, dataMap, completeKey);
        }
    }
}
