/*
 * Enumerates who initiated a call; each constant's type string equals its own name.
 */
package com.huawei.mateinfo.ipa.runtime.spi.context;

public enum CallType {

    NORTH_CALL("NORTH_CALL"),SYSTEM_CALL("SYSTEM_CALL"),MACHINE_CALL("MACHINE_CALL");

    private String type;

    CallType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
