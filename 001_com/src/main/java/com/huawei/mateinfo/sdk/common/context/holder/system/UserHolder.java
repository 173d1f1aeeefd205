/*
 * A final System-category string holder named USER_HOLDER that starts as an empty string.
 */
package com.huawei.mateinfo.sdk.common.context.holder.system;

/**
 * 当前用户信息
 */
public final class UserHolder extends AbstractSystemHolder{
    @Override
    public String getHolderName() {
        return "USER_HOLDER";
    }
}
