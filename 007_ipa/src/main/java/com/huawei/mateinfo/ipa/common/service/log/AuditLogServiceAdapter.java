/*
 * Lets callers write audit records through one shared adapter that itself implements
 * AuditLogService. Each of the three log overloads forwards its arguments unchanged to getAdaptee,
 * whose lookup is driven by the interface class given to the superclass constructor.
 */
package com.huawei.mateinfo.ipa.common.service.log;

import com.huawei.mateinfo.ipa.common.AbstractAdapter;
import com.huawei.mateinfo.ipa.runtime.spi.log.AuditLogService;
import com.huawei.mateinfo.ipa.runtime.spi.log.OperationResult;

/**
 * 日志服务适配类，适配于{AuditLogService}
 *
 * @see AuditLogService
 */
public class AuditLogServiceAdapter extends AbstractAdapter<AuditLogService> implements AuditLogService {
    /**
     * Private, so INSTANCE is the only adapter and callers must go through getInstance.
     */
    private AuditLogServiceAdapter() {
        super(AuditLogService.class);
    }

    private static final AuditLogServiceAdapter INSTANCE = new AuditLogServiceAdapter();

    public static AuditLogServiceAdapter getInstance() {
        return INSTANCE;
    }

    @Override
    public void log(String operatorType, String operateObject, String operateMessage, String operatorResult) {
        getAdaptee().log(operatorType, operateObject, operateMessage, operatorResult);
    }

    @Override
    public void log(String operationType, String operationObject, String operationMessage,
            OperationResult operationResult) {
        getAdaptee().log(operationType, operationObject, operationMessage, operationResult);
    }

    @Override
    public void log(String message) {
        getAdaptee().log(message);
    }
}
