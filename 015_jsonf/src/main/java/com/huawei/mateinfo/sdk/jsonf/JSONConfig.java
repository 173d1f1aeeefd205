/*
 * Holds per-instance options for the JSON facades: two boolean flags and a lazily created map from
 * target class to JSONValueProcessor. Processors are registered and looked up by exact class. They
 * can be turned into a map of class names and rebuilt from one, with each processor recreated
 * through its no-argument constructor. Setters, the fluent with methods and registration all
 * change this instance in place. copy gives a config whose processor map is a new map over the
 * same processor instances.
 */
package com.huawei.mateinfo.sdk.jsonf;

import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;
import com.huawei.mateinfo.sdk.jsonf.mapper.JSONValueProcessor;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.reflect.ConstructorUtils;

/**
 * A container for JSONConfig stuff, used in JSONObject/JSONArray methods.
 */
@CommonAPI(legacy = true)
public class JSONConfig {

    /**
     * Stays null until the first registration or a successful restore, so readers must handle null
     * as well as an empty map.
     */
    private Map<Class<?>, JSONValueProcessor> processors;

    private boolean useAnnotations = false;

    /**
     * Whether or not use raw string to unmarshal
     */
    private boolean keepRawString = false;

    public boolean hasJSONValueProcessor() {
        return (processors != null) && !processors.isEmpty();
    }

    /**
     * Registering a second processor for the same class replaces the first.
     */
    public <T> JSONConfig registerJSONValueProcessor(Class<T> clsz, JSONValueProcessor jsonValueProcessor) {
        getOrCreateJSONValueProcessors().put(clsz, jsonValueProcessor);
        return this;
    }

    /**
     * Returns the internal map itself, which is null when nothing has been registered.
     */
    public <T, R> Map<Class<?>, JSONValueProcessor> findJSONValueProcessors() {
        return processors;
    }

    public JSONValueProcessor findJSONValueProcessor(Class<?> targetClass) {
        if (null == processors) {
            return null;
        }
        // This is an exact-class lookup, so a processor registered for a superclass or interface
        // is not found for a subclass.
        return processors.get(targetClass);
    }

    /**
     * Method used by serialization, to get the JSONValueProcessors registered.
     * If there's no JSONValueProcessors registered, an empty Map will be
     * returned.
     */
    public Map<String, String> getValueProcessorClasses() {
        Map<String, String> map = new HashMap<String, String>();

        if (null == processors || processors.isEmpty()) {
            return map;
        }

        for (Map.Entry<Class<?>, JSONValueProcessor> entry : processors.entrySet()) {
            // For example, a processor of class MyProcessor registered for java.util.Date yields
            // the entry "java.util.Date" mapped to MyProcessor's fully qualified name.
            map.put(entry.getKey().getName(), entry.getValue().getClass().getName());
        }

        return map;
    }

    /**
     * Method used by deserialization, to restore the JSONValueProcessors
     */
    public void setValueProcessorClasses(Map<String, String> map) {

        // A null or empty map leaves any processors already registered in place.
        if (null == map || map.isEmpty()) {
            return;
        }

        Map<Class<?>, JSONValueProcessor> processorMap = new HashMap<Class<?>, JSONValueProcessor>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String clsName = entry.getKey();
            String processorName = entry.getValue();
            try {
                Class<?> clsz = ClassUtils.getClass(clsName);
                // The processor class is loaded without running its static initializers. Classes
                // that do not implement JSONValueProcessor are skipped without an error.
                Class<?> processorClsz = ClassUtils.getClass(processorName, false);
                if (!JSONValueProcessor.class.isAssignableFrom(processorClsz)) {
                    continue;
                }
                Object processor = ConstructorUtils.invokeConstructor(processorClsz);
                if (processor instanceof JSONValueProcessor) {
                    processorMap.put(clsz, (JSONValueProcessor) processor);
                }
            } catch (InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException
                    | ClassNotFoundException e) {
                // A missing class or failed construction aborts the whole restore. Because the
                // field is assigned only after the loop, the config then keeps its previous
                // processors.
                throw new IllegalArgumentException("Failed to register value processor, class:" + clsName
                        + ", processor:" + processorName, e);
            }
        }
        // The restored map replaces, rather than merges with, any processors registered earlier.
        processors = processorMap;
    }

    public boolean isKeepRawString() {
        return keepRawString;
    }

    public void setKeepRawString(boolean keepRawString) {
        this.keepRawString = keepRawString;
    }

    public JSONConfig withKeepRawString(boolean keepRawString) {
        this.keepRawString = keepRawString;
        return this;
    }

    public boolean isUseAnnotations() {
        return useAnnotations;
    }

    public void setUseAnnotations(boolean useAnnotations) {
        this.useAnnotations = useAnnotations;
    }

    public JSONConfig withUseAnnotations(boolean useAnnotations) {
        this.useAnnotations = useAnnotations;
        return this;
    }

    public JSONConfig copy() {
        JSONConfig newconfig = new JSONConfig();
        newconfig.keepRawString = this.keepRawString;
        newconfig.useAnnotations = this.useAnnotations;
        if (null != processors) {
            // Copies the map, not the processors, so both configs share the same processor
            // instances.
            newconfig.processors = new HashMap<Class<?>, JSONValueProcessor>(this.processors);
        }

        return newconfig;
    }

    private Map<Class<?>, JSONValueProcessor> getOrCreateJSONValueProcessors() {
        if (null == processors) {
            processors = new HashMap<Class<?>, JSONValueProcessor>();
        }

        return processors;
    }

}
