/*
 * Parses a request body with the fastjson library into a JSONObject or JSONArray, then walks that
 * tree recursively to flatten each leaf value into dataMap, a map from a compound key to the list
 * of values seen under it. getJsonObject supplies the tree; traverseJsonData, handleJsonObject and
 * handleJsonArray then call one another. Each object field name is appended to the key after the
 * separator string "@#9#%*@", while array elements reuse their parent's key. Leaves and empty
 * containers are handed to JsonUtil, and the empty-container case depends on the
 * COMMON_CONFIG_BEAN option.
 */
package com.huawei.security.validator.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.log.WSFValidatorLog;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class FastJsonProcess implements JsonParseInterface {
    private static final Logger LOG = WSFValidatorLog.getLogger();


    @Override
    public Object getJsonObject(String jsonObjectStr) throws ParseRequestDataException {
        // Absent input is refused with an exception before any parsing, so the parser never runs
        // on empty text.
        if (EmptyUtils.isEmpty(jsonObjectStr)) {
            LOG.error("[WSF-ParamValidate] The JSONObject String for converting to FastJson is Empty.");
            throw new ParseRequestDataException("Failed to parse JSONObject String.");
        }
        try {
            // A whitespace-only string that passes the check above trims to "" and matches neither
            // prefix, so it still ends in the struct error below.
            String notEmptyJsonObjectStr = jsonObjectStr.trim();
            // Only the first non-blank character picks the parser: "{" yields a JSONObject and "["
            // a JSONArray; any other start, such as a bare number or quoted string, is refused.
            if (notEmptyJsonObjectStr.startsWith("{")) {
                return JSON.parseObject(notEmptyJsonObjectStr);
            }

            if (notEmptyJsonObjectStr.startsWith("[")) {
                return JSON.parseArray(notEmptyJsonObjectStr);
            }

            LOG.error("[WSF-ParamValidate] The JSONObject String has not correct Json struct.");
            throw new ParseRequestDataException("Parse json occur exception.");
        } catch (JSONException e) {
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
            throw new ParseRequestDataException("Json content is null.");
        }

        // 如果是{}对象，返回是JSONObject
        if (json instanceof JSONObject) {
            JSONObject jsonObj = (JSONObject) json;
            return jsonObj.isEmpty();
        }

        // 如果是[]对象，返回是JSONArray
        if (json instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) json;
            return jsonArray.isEmpty();
        }

        // Any value that is neither a fastjson object nor array, such as a String, counts as not
        // empty and is logged.
        LOG.error("[WSF-ParamValidate] The input object is not belong to Json.");
        return false;
    }

    @Override
    public void traverseJsonData(Object json, Map<String, List<String>> dataMap, String completeKey)
        throws ParseRequestDataException {
        try {
            // Dispatch on runtime type: containers recurse through the handlers below, and
            // everything else, including a null value, is treated as a leaf.
            if (json instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) json;
                handleJsonObject(dataMap, completeKey, jsonObject);
            } else if (json instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) json;
                handleJsonArray(dataMap, completeKey, jsonArray);
            } else {
                JsonUtil.processJsonValue(json, dataMap, completeKey);
            }
        } catch (ClassCastException ex) {
            LOG.error("[WSF-ParamValidate] Traverse json data occur exception.");
            throw new ParseRequestDataException("Traverse json data occur exception.", ex);
        }
    }

    private void handleJsonObject(Map<String, List<String>> dataMap, String completeKey, JSONObject jsonObject)
        throws ParseRequestDataException {
        String completeKeyTmp = completeKey;

        // 开启空对象/数组解析时，单独处理空值
        if (COMMON_CONFIG_BEAN.isParseEmptyMapArray() && jsonObject.isEmpty()) {
            JsonUtil.handleEmpty(completeKeyTmp, dataMap);
        }

        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            String key = entry.getKey();
            Object object = entry.getValue();
            // Example: with completeKey "@#9#%*@user" and field "name", the child is traversed
            // under "@#9#%*@user@#9#%*@name".
            completeKeyTmp = completeKeyTmp + "@#9#%*@" + key;
            traverseJsonData(object, dataMap, completeKeyTmp);
            // Cutting back at the last separator restores "@#9#%*@user" before the next field, so
            // sibling field names never pile up in one key.
            completeKeyTmp =
                completeKeyTmp.substring(0, completeKeyTmp.lastIndexOf("@#9#%*@"));
        }
    }

    private void handleJsonArray(Map<String, List<String>> dataMap, String completeKey,
        JSONArray jsonArray) throws ParseRequestDataException {

        // 开启空对象/数组解析时，单独处理空值
        if (COMMON_CONFIG_BEAN.isParseEmptyMapArray() && jsonArray.isEmpty()) {
            JsonUtil.handleEmpty(completeKey, dataMap);
        }

        // Elements add no index to the key: for {"tags":["a","b"]} both values are recorded under
        // the tags key, in array order.
        for (Object jsonObject : jsonArray) {
            traverseJsonData(jsonObject, dataMap, completeKey);
        }
    }
}
