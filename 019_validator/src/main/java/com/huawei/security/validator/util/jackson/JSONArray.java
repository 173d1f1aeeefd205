/*
 * A list of JSON values parsed or converted with Jackson, in which nested maps become JSONObject
 * and nested collections become JSONArray. fromObject is the entry point. A JSONArray is returned
 * as is, a String is parsed, and a Collection or String[] is first written to JSON text and then
 * parsed the same way. Content is held in the private elements list described below, and toString
 * writes that list back with the shared mapper.
 */
package com.huawei.security.validator.util.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.security.validator.log.WSFValidatorLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import org.slf4j.Logger;

/**
 * JSON array backed by Jackson.
 */
public class JSONArray extends ArrayList<Object> {

    private static final long serialVersionUID = 5871970967397101346L;

    private static final Logger LOG = WSFValidatorLog.getLogger();

    private static ObjectMapper defaultObjMapper = new ObjectMapper();

    static {
        // This mapper is shared by all instances. Unknown properties are ignored on read,
        // single-quoted JSON such as ['a','b'] is accepted, and the custom provider writes
        // defaults for null bean properties.
        defaultObjMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        defaultObjMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
        defaultObjMapper.setSerializerProvider(new CustomSerializerProvider());
    }

    /**
     * Content lives in this list; add, get, size, isEmpty, iterator, contains, stream, equals and
     * toString use only it.
     */
    private final List<Object> elements = new ArrayList<>(10);

    /**
     * Generate JSONArray based on the provided object.
     *
     * @param object input object
     * @return JSONArray
     * @throws JSONException json exception.
     */
    @SuppressWarnings("unchecked")
    public static <T> JSONArray fromObject(T object) throws JSONException {
        if (object instanceof JSONArray) {
            return (JSONArray) object;
        }
        // Any other input, null included, falls through both branches below and yields an empty
        // array.
        JSONArray jsonArray = new JSONArray();
        try {
            List<Object> list;
            if (object instanceof String) {
                // Jackson reads a JSON array into Lists, Maps and scalars, and convertElement
                // wraps the nested containers. Text that is not an array, such as "{}", raises an
                // IOException that is rethrown as JSONException.
                list = defaultObjMapper.readValue(object.toString(), new TypeReference<List<Object>>() {
                });
                convertElement(jsonArray, list);
                return jsonArray;
            }
            if (object instanceof Collection || object instanceof String[]) {
                // The round trip through JSON text normalizes the elements: a List of beans
                // becomes a JSONArray of JSONObject, and a String[] of "x" and "y" becomes
                // ["x","y"].
                String arrayStr = defaultObjMapper.writeValueAsString(object);
                return fromObject(arrayStr);
            }
        } catch (IOException e) {
            LOG.error("[WSF-ParamValidate] Gets JSONArray from object failed.");
            throw new JSONException("Gets JSONArray from object failed.", e);
        }
        return jsonArray;
    }

    private static void convertElement(JSONArray array, List<?> list) {
        if (list == null) {
            return;
        }
        Object tempEle = null;
        for (Object ele : list) {
            // Each element is converted once, at load time. A Map becomes a JSONObject, a
            // Collection becomes a JSONArray by recursion through fromObject, and anything else,
            // null included, is stored as is. Existing JSONObject and JSONArray instances are kept
            // without conversion.
            if ((ele instanceof Map) && !(ele instanceof JSONObject)) {
                tempEle = JSONObject.fromObject(ele);
            } else if ((ele instanceof Collection) && !(ele instanceof JSONArray)) {
                tempEle = fromObject(ele);
            } else {
                tempEle = ele;
            }
            array.elements.add(tempEle);
        }
    }

    @Override
    public Object get(int index) {
        return elements.get(index);
    }

    @Override
    public String toString() throws JSONException {
        try {
            // Processing errors are rethrown as JSONException, which must be unchecked since
            // toString cannot declare a checked exception.
            return defaultObjMapper.writeValueAsString(elements);
        } catch (JsonProcessingException e) {
            LOG.error("[WSF-ParamValidate] Converts JSONArray to String failed.");
            throw new JSONException("Converts JSONArray to String failed.", e);
        }
    }

    public boolean isArray() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return elements.isEmpty();
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public Iterator<Object> iterator() {
        return elements.iterator();
    }

    @Override
    public boolean add(Object element) {
        return elements.add(element);
    }

    @Override
    public boolean contains(Object object) {
        return elements.contains(object);
    }

    @Override
    public Stream<Object> stream() {
        return elements.stream();
    }

    @Override
    public boolean equals(Object object) {
        // Equality holds only against another object of the same runtime class whose element list
        // is equal; a plain ArrayList with the same content is not equal.
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        JSONArray objects = (JSONArray) object;
        return elements.equals(objects.elements);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), elements);
    }
}
