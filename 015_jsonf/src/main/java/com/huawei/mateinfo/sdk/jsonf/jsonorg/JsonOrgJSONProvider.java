/*
 * Adapts the org.json library to the framework's JSONProvider interface. Each factory method wraps
 * either fresh content or a parsed org.json JSONObject or JSONArray in JsonOrgJSONObject or
 * JsonOrgJSONArray, and passes along the caller's JSONConfig and this provider. Strings and beans
 * go straight to the wrapper constructors. Byte arrays and streams are first parsed by the shared
 * JsonOrgJSON.POSITIVE_MAPPER. Every construction also publishes the new instance in the static
 * INSTANCE reference, which getInstance reads.
 */
package com.huawei.mateinfo.sdk.jsonf.jsonorg;

import com.huawei.mateinfo.sdk.jsonf.JSONConfig;
import com.huawei.mateinfo.sdk.jsonf.spi.IJSONArray;
import com.huawei.mateinfo.sdk.jsonf.spi.IJSONObject;
import com.huawei.mateinfo.sdk.jsonf.spi.JSONProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONProvider based on org.json API specifications.
 *
 */
public class JsonOrgJSONProvider implements JSONProvider {

    /**
     * Constant for JSON support framework namespace.
     */
    private static final String JSON_FRAMEWORK_NAME_SPACE = "org.json";
    
    /**
     * Holds the most recently constructed provider instance.<br/>
     * The variable is assigned in the instance constructor of this class and its subclasses.<br/>
     */
    public static final AtomicReference<JsonOrgJSONProvider> INSTANCE = new AtomicReference<JsonOrgJSONProvider>();

    /**
     * Default constructor.
     */
    public JsonOrgJSONProvider() {
        // Runs for every construction, subclasses included, so a later provider replaces an
        // earlier one in INSTANCE, and whichever thread constructs last wins.
        INSTANCE.set(this);
    }
    
    /**
     * Get JSON provider singleton instance.
     * @return JSONProvider singleton instance
     */
    public static JsonOrgJSONProvider getInstance() {
        // Returns null until some provider has been constructed, so code running before any
        // construction must handle that.
        return INSTANCE.get();
    }

    @Override
    public String getNameSpace() {
        return JSON_FRAMEWORK_NAME_SPACE;
    }

    @Override
    public boolean isNullObject(Object ob) {
        // org.json's NULL sentinel reports itself equal both to itself and to a Java null, so a
        // plain null argument also counts as a JSON null here.
        return JSONObject.NULL.equals(ob);
    }

    @Override
    public Object createJSONNull() {
        // The shared sentinel is returned instead of Java null, because org.json's JSONObject.put
        // drops a key when given null but keeps it when given NULL.
        return JSONObject.NULL;
    }

    @Override
    public JsonOrgJSONObject createJSONObject(JSONConfig config) {
        return new JsonOrgJSONObject(config, this);
    }

    @Override
    public JsonOrgJSONObject createJSONObject(JSONConfig config, boolean initPayload) {
        return new JsonOrgJSONObject(config, this, initPayload);
    }

    @Override
    public IJSONObject createJSONObject(JSONConfig config, String jsonObjectStr) {
        return new JsonOrgJSONObject(config, this, jsonObjectStr);
    }

    @Override
    public IJSONObject createJSONObject(JSONConfig config, Object bean) {
        return new JsonOrgJSONObject(config, this, bean);
    }

    @Override
    public IJSONObject createJSONObject(JSONConfig config, byte[] jsonData) {
        try {
            // Parse failures arrive as IOException from the mapper and are rethrown as org.json's
            // unchecked JSONException, so callers need no checked handling; the stream and array
            // variants follow the same pattern.
            JSONObject delegate = JsonOrgJSON.POSITIVE_MAPPER.readValue(jsonData, JSONObject.class);
            return new JsonOrgJSONObject(config, this, delegate);
        } catch (IOException e) {
            throw new JSONException("Failed to read JSONObject from byte array.", e);
        }
    }

    @Override
    public IJSONObject createJSONObject(JSONConfig config, InputStream is) {
        try {
            // No close call appears here, so whether the stream ends up closed depends on how the
            // mapper is configured.
            JSONObject delegate = JsonOrgJSON.POSITIVE_MAPPER.readValue(is, JSONObject.class);
            return new JsonOrgJSONObject(config, this, delegate);
        } catch (IOException e) {
            throw new JSONException("Failed to read JSONObject from input stream.", e);
        }
    }

    @Override
    public IJSONArray createJSONArray(JSONConfig config) {
        return new JsonOrgJSONArray(config, this);
    }

    @Override
    public IJSONArray createJSONArray(JSONConfig config, Object bean) {
        return new JsonOrgJSONArray(config, this, bean);
    }

    @Override
    public IJSONArray createJSONArray(JSONConfig config, String jsonArrayStr) {
        return new JsonOrgJSONArray(config, this, jsonArrayStr);
    }

    @Override
    public IJSONArray createJSONArray(JSONConfig config, byte[] jsonData) {
        try {
            JSONArray delegate = JsonOrgJSON.POSITIVE_MAPPER.readValue(jsonData, JSONArray.class);
            return new JsonOrgJSONArray(config, this, delegate);
        } catch (IOException e) {
            throw new JSONException("Failed to read JSONArray from byte array.", e);
        }
    }

    @Override
    public IJSONArray createJSONArray(JSONConfig config, InputStream is) {
        try {
            JSONArray delegate = JsonOrgJSON.POSITIVE_MAPPER.readValue(is, JSONArray.class);
            return new JsonOrgJSONArray(config, this, delegate);
        } catch (IOException e) {
            throw new JSONException("Failed to read JSONArray from input stream.", e);
        }
    }

    @Override
    public int hashCode() {
        return JSON_FRAMEWORK_NAME_SPACE.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the reported namespace, so any two providers, subclasses
        // included, that report the same namespace are equal. hashCode hashes the constant
        // namespace, so equal providers always share a hash.
        return obj instanceof JsonOrgJSONProvider && this.getNameSpace().equals(((JsonOrgJSONProvider) obj).getNameSpace());
    }
}
