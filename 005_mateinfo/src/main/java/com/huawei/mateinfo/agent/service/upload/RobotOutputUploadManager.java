/*
 * Upload manager for robot output files: at most 50 MiB (52,428,800 bytes), five attempts, the zip
 * written next to the file as its path plus .zip, and results pushed to the output-upload URL.
 */
package com.huawei.mateinfo.agent.service.upload;

import com.huawei.mateinfo.agent.config.HttpUrlHolder;

public class RobotOutputUploadManager extends FileUploadManager {
    private static final RobotOutputUploadManager INSTANCE = new RobotOutputUploadManager();

    private RobotOutputUploadManager() {
        super(UploadFileType.ROBOT_OUTPUT, 50 * 1024 * 1024L, 5); // 50M
    }

    public static RobotOutputUploadManager getInstance() {
        return INSTANCE;
    }

    @Override
    protected String getTargetZipPath(String filePath) {
        return filePath + ".zip";
    }

    @Override
    protected String getPushResultUrl() {
        return HttpUrlHolder.pushOutputUploadResultUrl();
    }
}
