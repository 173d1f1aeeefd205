/*
 * A final System-category string holder named MACHINE_USER_HOLDER that starts as an empty string.
 */
package com.huawei.mateinfo.sdk.common.context.holder.system;

public final class MachineUserHolder extends AbstractSystemHolder {

    @Override
    public String getHolderName() {
        return "MACHINE_USER_HOLDER";
    }
}
