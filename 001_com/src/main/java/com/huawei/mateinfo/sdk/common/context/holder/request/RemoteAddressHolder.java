/*
 * A Request-category string holder whose name, REMOTE_ADDRESS_HOLDER, also begins its key.
 */
package com.huawei.mateinfo.sdk.common.context.holder.request;

public class RemoteAddressHolder extends AbstractRequestHolder {
    @Override
    public String getHolderName() {
        return "REMOTE_ADDRESS_HOLDER";
    }
}
