/*
 * Carries the outcome of parsing one procedure zip: either the parsed procedure or the i18n key of
 * the failure, which reScanProcedures turns into localized text.
 */
package com.huawei.mateinfo.agent.gui.service.procedure;

import com.huawei.mateinfo.agent.model.LocalProcedure;

public class ProcedureParseResult {

    private String i18nMessage;

    private boolean success;

    private LocalProcedure localProcedure;

    public String getI18nMessage() {
        return i18nMessage;
    }

    public void setI18nMessage(String i18nMessage) {
        this.i18nMessage = i18nMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public LocalProcedure getLocalProcedure() {
        return localProcedure;
    }

    public void setLocalProcedure(LocalProcedure localProcedure) {
        this.localProcedure = localProcedure;
    }

    /**
     * Failure form: success is false and no procedure is set.
     */
    public ProcedureParseResult(String i18nMessage) {
        this.success = false;
        this.i18nMessage = i18nMessage;
    }

    /**
     * Success form: no message key is set.
     */
    public ProcedureParseResult(LocalProcedure localProcedure) {
        this.success = true;
        this.localProcedure = localProcedure;
    }
}
