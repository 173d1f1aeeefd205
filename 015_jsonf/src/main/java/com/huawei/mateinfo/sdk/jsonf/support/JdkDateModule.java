/*
 * Bundles the Date deserializer and the Date serializer into one Jackson module under a fixed
 * name, so that registering it on a mapper handles java.util.Date in both directions.
 */
package com.huawei.mateinfo.sdk.jsonf.support;

import com.fasterxml.jackson.core.json.PackageVersion;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.util.Date;

/**
 * JSONF {@link java.util.Date} serialization and deserialize module.
 */
public class JdkDateModule extends SimpleModule {
    private static final long serialVersionUID = 1L;
    private static final String NAME = "JdkDateModule";
    
    public JdkDateModule() {
        super(NAME, PackageVersion.VERSION);
        addDeserializer(Date.class,new JdkDateDeserializer());
        addSerializer(JdkDateSerializer.INSTANCE);
    }
}
