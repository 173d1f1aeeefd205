/*
 * Numeric upload categories; getType gives the fileType stored on and queried from upload tasks.
 */
package com.huawei.mateinfo.agent.service.upload;

public enum UploadFileType {
    SCREEN_RECORD(0), ROBOT_OUTPUT(1);
    private Integer type;

    UploadFileType(int type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }
}
