/*
 * A Request-category string holder whose name, REMOTE_SERVICE_HOLDER, begins its key.
 */
package com.huawei.mateinfo.sdk.common.context.holder.request;

public class RemoteServiceHolder extends AbstractRequestHolder {
    @Override
    public String getHolderName() {
        return "REMOTE_SERVICE_HOLDER";
    }
}
