/*
 * Implements IpaContext by forwarding every call to the IpaContext bean, which is fetched from the
 * Spring context on each call. This lets callers outside Spring read and set tenant, user, call
 * type, privilege and protection values through the static INSTANCE. The adapter keeps no state of
 * its own; whatever a setter writes lives in the bean the container returns.
 */
package com.huawei.mateinfo.ipa.common.service.context;

import com.huawei.mateinfo.ipa.common.AbstractAdapter;
import com.huawei.mateinfo.ipa.runtime.spi.context.CallType;
import com.huawei.mateinfo.ipa.runtime.spi.context.IpaContext;

/**
 * 运行时上下文
 */
public class IpaContextAdapter extends AbstractAdapter<IpaContext> implements IpaContext {

    public IpaContextAdapter() {
        super(IpaContext.class);
    }

    /**
     * Created at class load without touching Spring, because the bean is only looked up when a
     * method runs. The constructor stays public, so extra instances forward through the same
     * lookup.
     */
    private static final IpaContextAdapter INSTANCE = new IpaContextAdapter();

    public static IpaContextAdapter getInstance() {
        return INSTANCE;
    }

    @Override
    public String getTenantId() {
        return getAdaptee().getTenantId();
    }

    @Override
    public void setTenantId(String tenantId) {
        // A value set here is seen by a later getter only when both calls get the same bean back
        // from the container.
        getAdaptee().setTenantId(tenantId);
    }

    @Override
    public String getTenantName() {
        return getAdaptee().getTenantName();
    }

    @Override
    public String getUsername() {
        return getAdaptee().getUsername();
    }

    @Override
    public void setUsername(String username) {
        getAdaptee().setUsername(username);
    }

    @Override
    public String getUserId() {
        return getAdaptee().getUserId();
    }

    @Override
    public String getCurrentUserRolesName() {
        return getAdaptee().getCurrentUserRolesName();
    }

    @Override
    public boolean isAdministrator() {
        return getAdaptee().isAdministrator();
    }

    @Override
    public CallType getCallType() {
        return getAdaptee().getCallType();
    }

    @Override
    public void setCallType(CallType callType) {
        getAdaptee().setCallType(callType);
    }

    @Override
    public boolean hasAllPrivilege() {
        return getAdaptee().hasAllPrivilege();
    }

    @Override
    public boolean hasVerificationOfPrivatize() {
        return getAdaptee().hasVerificationOfPrivatize();
    }

    @Override
    public void setLabelOfPrivatizeValid(boolean label) {
        getAdaptee().setLabelOfPrivatizeValid(label);
    }

    @Override
    public void setCurrentProtectionParam(Integer protection) {
        getAdaptee().setCurrentProtectionParam(protection);
    }

    @Override
    public Integer getCurrentProtectionParam() {
        return getAdaptee().getCurrentProtectionParam();
    }

    @Override
    public void clearCurrentProtectionParam() {
        getAdaptee().clearCurrentProtectionParam();
    }
}
