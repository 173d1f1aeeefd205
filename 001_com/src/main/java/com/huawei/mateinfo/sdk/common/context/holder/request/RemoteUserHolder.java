/*
 * A final Request-category string holder named REMOTE_USER_HOLDER that starts as an empty string.
 */
package com.huawei.mateinfo.sdk.common.context.holder.request;

public final class RemoteUserHolder extends AbstractRequestHolder {
    @Override
    public String getHolderName() {
        return "REMOTE_USER_HOLDER";
    }
}
