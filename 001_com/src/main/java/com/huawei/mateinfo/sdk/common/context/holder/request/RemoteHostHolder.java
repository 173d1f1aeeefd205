/*
 * A Request-category string holder named REMOTE_HOST_HOLDER that starts as an empty string.
 */
package com.huawei.mateinfo.sdk.common.context.holder.request;

public class RemoteHostHolder extends AbstractRequestHolder {
    @Override
    public String getHolderName() {
        return "REMOTE_HOST_HOLDER";
    }
}
