/*
 * Helpers for org.json values. The checks treat null the same as empty. Shape guesses look only at
 * the first and last characters of a string and never parse it. deepClone copies a JSONObject by
 * serializing it and parsing the text back.
 */
package com.huawei.mateinfo.sdk.common.json;

import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Json 工具
 */
@CommonAPI
public final class JSONUtils {

    public static boolean isEmpty(JSONObject jsonObject) {
        return null == jsonObject || jsonObject.isEmpty();
    }

    public static boolean isNotEmpty(JSONObject jsonObject) {
        return !isEmpty(jsonObject);
    }

    public static boolean isEmpty(JSONArray jsonArray) {
        return null == jsonArray || jsonArray.isEmpty();
    }

    public static boolean isNotEmpty(JSONArray jsonArray) {
        return !isEmpty(jsonArray);
    }

    public static boolean mayBeJSONArray(String string) {
        // "[]" and "[1]" pass, but " [1]" with a leading space fails; "[oops]" passes although it
        // is not valid JSON.
        return null != string && string.startsWith("[") && string.endsWith("]");
    }

    public static boolean mayBeJSONObject(String string) {
        return null != string && string.startsWith("{") && string.endsWith("}");
    }

    public static boolean mayBeJSON(String string) {
        return mayBeJSONObject(string) || mayBeJSONArray(string);
    }

    public static JSONObject deepClone(JSONObject original) {
        // The copy shares no nested objects with the original; a null original throws
        // NullPointerException.
        return new JSONObject(original.toString());
    }
}
