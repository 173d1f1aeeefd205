/*
 * Holds the rollover strategy section of the generated configuration. max defaults to 20 and a
 * Delete rule is created up front, while posixViewAttribute stays null until it is set, as
 * createConfiguration does.
 */
package com.huawei.mateinfo.sdk.common.log.yamlpojo;

/**
 * DefaultRolloverStrategy
 */
public class DefaultRolloverStrategy {
    private int max = 20;
    private Delete delete = new Delete();
    private PosixViewAttribute posixViewAttribute;

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public Delete getDelete() {
        return delete;
    }

    public void setDelete(Delete delete) {
        this.delete = delete;
    }

    public PosixViewAttribute getPosixViewAttribute() {
        return posixViewAttribute;
    }

    public void setPosixViewAttribute(PosixViewAttribute posixViewAttribute) {
        this.posixViewAttribute = posixViewAttribute;
    }
}
