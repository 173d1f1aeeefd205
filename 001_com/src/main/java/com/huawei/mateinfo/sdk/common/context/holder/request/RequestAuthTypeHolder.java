/*
 * A Request-category string holder whose name, REQUEST_AUTH_TYPE_HOLDER, begins its key.
 */
package com.huawei.mateinfo.sdk.common.context.holder.request;

public class RequestAuthTypeHolder extends AbstractRequestHolder {
    @Override
    public String getHolderName() {
        return "REQUEST_AUTH_TYPE_HOLDER";
    }
}
