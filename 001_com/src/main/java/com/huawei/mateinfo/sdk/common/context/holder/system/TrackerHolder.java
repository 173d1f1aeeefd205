/*
 * A final System-category string holder whose name, TRACKER_HOLDER, begins its key.
 */
package com.huawei.mateinfo.sdk.common.context.holder.system;

public final class TrackerHolder extends AbstractSystemHolder{
    @Override
    public String getHolderName() {
        return "TRACKER_HOLDER";
    }
}
