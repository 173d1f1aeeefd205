/*
 * Gives the two connection callback kinds the integer codes 0 for open and 1 for close.
 */
package com.huawei.mateinfo.ipa.common.agent;

/**
 * 连接回调类型
 */
public enum ConnectionTaskType {
    /**
     * 建立连接成功
     */
    OPEN(0),
    /**
     * 连接断开
     */
    CLOSE(1);

    int type;

    ConnectionTaskType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
