/*
 * A Request-category string holder named REMOTE_PORT_HOLDER; the port is kept as a String.
 */
package com.huawei.mateinfo.sdk.common.context.holder.request;

public class RemotePortHolder extends AbstractRequestHolder {
    @Override
    public String getHolderName() {
        return "REMOTE_PORT_HOLDER";
    }
}
