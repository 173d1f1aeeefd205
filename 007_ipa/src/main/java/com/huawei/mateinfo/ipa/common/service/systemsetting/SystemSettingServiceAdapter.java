/*
 * Forwards setting lookups, the verify switch and the after-save hook to getAdaptee through a
 * static shared instance.
 */
package com.huawei.mateinfo.ipa.common.service.systemsetting;

import com.huawei.mateinfo.ipa.common.AbstractAdapter;
import com.huawei.mateinfo.ipa.runtime.spi.systemsetting.SystemSettingService;

import java.util.Map;

public class SystemSettingServiceAdapter extends AbstractAdapter<SystemSettingService> implements SystemSettingService {
    public static SystemSettingServiceAdapter getInstance() {
        return INSTANCE;
    }

    /**
     * Public, so other adapters can be created besides INSTANCE; each one passes
     * SystemSettingService.class to the superclass.
     */
    public SystemSettingServiceAdapter() {
        super(SystemSettingService.class);
    }
    
    private static final SystemSettingServiceAdapter INSTANCE = new SystemSettingServiceAdapter();

    @Override
    public String getInitValue(String key) {
        return getAdaptee().getInitValue(key);
    }

    @Override
    public boolean getAscVerifySwitch() {
        return getAdaptee().getAscVerifySwitch();
    }

    @Override
    public void afterSave(Map<String, String> setting) {
        // The map reference is handed over as is, so the adaptee sees the caller's own object.
        getAdaptee().afterSave(setting);
    }
}
