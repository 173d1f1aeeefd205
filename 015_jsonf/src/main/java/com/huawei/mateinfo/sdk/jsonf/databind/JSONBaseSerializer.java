package com.huawei.mateinfo.sdk.jsonf.databind;

import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.huawei.mateinfo.sdk.jsonf.AbstractJSON;

/**
 * Base class for JSONArray/JSONObject serializer.
 * 
 * @param <T> serialized type
 */
abstract class JSONBaseSerializer<T extends AbstractJSON> extends StdSerializer<T> {

    /**
     * StdSerializer is Serializable, so subclasses keep a serialVersionUID.
     */
    private static final long serialVersionUID = -4889413688643040461L;

    protected JSONBaseSerializer(Class<T> t) {
        super(t);
    }

}
