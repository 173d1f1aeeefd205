/*
 * A Request-category string holder; note that its name is REMOTE_AGENT_HOLDER.
 */
package com.huawei.mateinfo.sdk.common.context.holder.request;

public class UserAgentHolder extends AbstractRequestHolder {
    @Override
    public String getHolderName() {
        return "REMOTE_AGENT_HOLDER";
    }
}
