/*
 * Static helpers for null and empty checks on JSON values, quick shape guesses on raw strings, and
 * a global registry of JSONValueProcessor per Java class. The null checks test the string "null"
 * first, then the JSONObject and IJSONObject types, and only then ask the active provider from
 * JSONProviderManager. Processors live in one shared map. Registering a processor stores it and
 * then calls each listener with the class and the processor, so a listener added later does not
 * see earlier registrations.
 */
package com.huawei.mateinfo.sdk.jsonf.util;

import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;
import com.huawei.mateinfo.sdk.jsonf.JSONArray;
import com.huawei.mateinfo.sdk.jsonf.JSONObject;
import com.huawei.mateinfo.sdk.jsonf.mapper.JSONValueProcessor;
import com.huawei.mateinfo.sdk.jsonf.spi.IJSONObject;
import com.huawei.mateinfo.sdk.jsonf.spi.JSONProviderManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/**
 * JSON解析快捷工具装饰类
 */
@CommonAPI(legacy = true)
public abstract class JSONUtils {
    /**
     * Copy-on-write, so adding a listener while a registration is iterating does not disturb that
     * iteration.
     */
    private static final List<BiConsumer<Class<?>,JSONValueProcessor>> LISTENERS = new CopyOnWriteArrayList<>();
    /**
     * Keyed by exact Class; registering a class a second time replaces its earlier processor.
     */
    private static final Map<Class<?>,JSONValueProcessor> PROCESSORS = new HashMap<>();
    
    /**
     * 是否为空JSON对象，两种情况：
     * 1.jsonObject == null
     * 2.jsonObject.isEmpty()
     */
    public static boolean isEmpty(JSONObject jsonObject){
        return null == jsonObject || jsonObject.isEmpty();
    }
    
    /**
     * 是否不为空JSON对象，取值{@link JSONUtils#isEmpty(JSONObject)}的相反结果
     */
    public static boolean isNotEmpty(JSONObject jsonObject){
        return !(isEmpty(jsonObject));
    }
    
    /**
     * 是否为空JSON数组，两种情况：
     * 1.jsonArray == null
     * 2.jsonArray.isEmpty()
     */
    public static boolean isEmpty(JSONArray jsonArray){
        return null == jsonArray || jsonArray.isEmpty();
    }
    
    /**
     * 是否不为空JSON数组，取值{@link JSONUtils#isEmpty(JSONArray)}的相反结果
     */
    public static boolean isNotEmpty(JSONArray jsonArray){
        return !(isEmpty(jsonArray));
    }

    /**
     * 是否为空JSON对象，两种情况：
     * 1.jsonObject == null
     * 2.jsonObject.isNull()
     */
    public static boolean isNull(JSONObject jsonObject){
        return null == jsonObject || jsonObject.isNull();
    }

    /**
     * 是否为空JSON数组，仅当jsonArray == null
     */
    public static boolean isNull(JSONArray jsonArray){
        // Unlike the JSONObject overload, an array counts as null only when the reference itself
        // is null.
        return null == jsonArray;
    }

    /**
     * 是否为空字符串JSON对象，两种情况：
     * 1.xxx == null
     * 2.xxx.equals("null")
     *
     */
    public static boolean isNullString(String obj){
        return null == obj || "null".equals(obj);
    }
    
    /**
     * 是否为空JSON对象，以下情况为真：
     * 1.xxx == null
     * 2.xxx.equals("null")
     * 3.xxx为JSONObject或IJSONObject且isNull()
     * 4.当前JSON提供者判定其为Null对象
     */
    public static boolean isNullObject(Object obj){
        // The literal's equals matches only a String with exactly the text null; "NULL" or " null"
        // fall through to the later checks.
        if (null == obj || "null".equals(obj)) {
            return true;
        }
        if (obj instanceof JSONObject) {
            //使用自定义版本的JSONObject类进行处理
            return ((JSONObject) obj).isNull();
        }       
        if (obj instanceof IJSONObject) {
            return ((IJSONObject) obj).isNull();
        }
        // Reached only for objects of neither JSON type, so the provider judges its own null
        // representation.
        if (JSONProviderManager.getActiveProvider().isNullObject(obj)) {
            return true;
        }
        return false;
    }
    
    /**
     * 是否为空或无数据的JSON对象，以下情况为真：
     * 1.xxx == null
     * 2.xxx.equals("null")
     * 3.xxx为JSONObject或IJSONObject且isNull()或isEmpty()
     * 4.当前JSON提供者判定其为Null对象
     */
    public static boolean isNullOrEmptyObject(Object obj){
        if (null == obj || "null".equals(obj)) {
            return true;
        }
        if(obj instanceof JSONObject){
            //使用自定义版本的JSONObject类进行处理
            return ((JSONObject)obj).isNull() || ((JSONObject)obj).isEmpty();
        }else if(obj instanceof IJSONObject){
            return ((IJSONObject)obj).isNull() || ((IJSONObject)obj).isEmpty();
        }else if(JSONProviderManager.getActiveProvider().isNullObject(obj)) {
            return true;
        }
        return false;
    }
    
    /**
     * 创建当前JSON提供者对应的Null对象
     */
    public static Object createJSONNull(){
        return JSONProviderManager.getActiveProvider().createJSONNull();
    }

    /**
     * 判断字符串是否可能是一个JSON数组，只是可能性判断准确性不高
     */
    public static boolean mayBeJSONArray(String string) {
        // Only the first and last characters are checked: "[1," fails, but "[}{]" passes.
        return !isNullString(string) && string.startsWith("[") && string.endsWith("]");
    }

    /**
     * 判断字符串是否可能是一个JSON对象，只是可能性判断准确性不高
     */
    public static boolean mayBeJSONObject(String string) {
        return !isNullString(string) && string.startsWith("{") && string.endsWith("}");
    }

    // 判断字符串是否可能是JSON，可能的情况包括：
    //     1."null"
    //     2.以"{"开头且以"}"结尾
    //     3.以"["开头且以"]"结尾
    public static boolean mayBeJSON(String string){
        // "null" is matched as text, while a null reference fails all three checks because
        // isNullString rejects it.
        return "null".equals(string) || mayBeJSONObject(string) || mayBeJSONArray(string);
    }
    
    /**
     * 获取JSON值处理器
     * 
     * @param clazz 响应的JAVA类型的Class，一般按照{@link java.lang.Class#equals(Object)}进行全匹配
     */
    public static JSONValueProcessor getJSONValueProcessor(Class<?> clazz) {
        // Returns null both when nothing is registered and when clazz has no exact entry; a
        // subclass of a registered class gets no match.
        return PROCESSORS.isEmpty() ? null : PROCESSORS.get(clazz);
    }
    
    /**
     * 获取所有的已注册的处理器
     * 
     * @return 不可修改
     */
    public static Map<Class<?>,JSONValueProcessor> getJSONValueProcessors(){
        // A read-only view of the live map, so later registrations show through it.
        return Collections.unmodifiableMap(PROCESSORS);
    }
    
    /**
     * 注册JSON值处理器
     * 
     * @param clazz 响应的JAVA类型的Class，一般按照{@link java.lang.Class#equals(Object)}进行全匹配
     * @param processor 匹配对应的处理器
     */
    public static <T,R> void registerJSONValueProcessor(Class<T> clazz, JSONValueProcessor processor) {
        // Listeners run synchronously, after the map already holds the new processor, and an
        // exception thrown by one stops the registration call.
        PROCESSORS.put(clazz, processor);
        //触发监听者
        LISTENERS.stream().forEach(ex -> ex.accept(clazz, processor));
    }
    
    /**
     * 监听JSON值处理器
     */
    public static void listenJSONValueProcessor(BiConsumer<Class<?>,JSONValueProcessor> consumer) {
        // Only registrations made after this call are reported; processors registered earlier are
        // not replayed.
        LISTENERS.add(consumer);
    }

}
