/*
 * A Jackson module whose name joins the given module name and type id in brackets, so ("jsonf",
 * "v1") gives "jsonf[v1]". The typeId field is kept, but getTypeId returns the superclass result.
 */
package com.huawei.mateinfo.sdk.jsonf.support;

import com.fasterxml.jackson.core.json.PackageVersion;
import com.fasterxml.jackson.databind.module.SimpleModule;

/**
 *  JSONF serialization and deserialize module.
 */
public class MateInfoModule extends SimpleModule {
    private static final long serialVersionUID = 8943309822024154035L;
    private final String typeId;
    
    public MateInfoModule(String moduleName,String typeId) {
        super(moduleName+"["+typeId+"]", PackageVersion.VERSION);
        this.typeId = typeId;
    }
    
    @Override
    public Object getTypeId() {
        return super.getTypeId();
    }
}
