/*
 * Package-private common base for the org.json serializers, passing the handled class to
 * StdSerializer.
 */
package com.huawei.mateinfo.sdk.jsonf.jsonorg.databind;

import com.fasterxml.jackson.databind.ser.std.StdSerializer;

abstract class JSONBaseSerializer<T> extends StdSerializer<T> {

    private static final long serialVersionUID = -803998778881485027L;
    
    protected JSONBaseSerializer(Class<T> cls) {
        super(cls);
    }
}
