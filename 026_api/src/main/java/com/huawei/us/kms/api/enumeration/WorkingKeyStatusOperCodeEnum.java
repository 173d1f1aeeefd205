/*
 * Numbers the operations that change a working key's status: disable is 0, restore is 1 and delete
 * is 2, each read through getOperCode.
 */
package com.huawei.us.kms.api.enumeration;

public enum WorkingKeyStatusOperCodeEnum {

    WORK_KEY_STATUS_OPER_DISABLE(0),
    WORK_KEY_STATUS_OPER_RESTORE(1),
    WORK_KEY_STATUS_OPER_DELETE(2);

    private final int operCode;

    WorkingKeyStatusOperCodeEnum(final int operCode){
        this.operCode = operCode;
    }

    public int getOperCode(){
        return operCode;
    }
}
