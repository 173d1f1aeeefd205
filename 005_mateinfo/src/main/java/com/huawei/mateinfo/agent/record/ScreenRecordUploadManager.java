package com.huawei.mateinfo.agent.record;

import com.huawei.mateinfo.agent.config.HttpUrlHolder;
import com.huawei.mateinfo.agent.service.upload.FileUploadManager;
import com.huawei.mateinfo.agent.service.upload.UploadFileType;

/**
 * Uploads the queued screen recordings of tasks and reports each to the management center.
 */
public class ScreenRecordUploadManager extends FileUploadManager {
    private static final ScreenRecordUploadManager INSTANCE = new ScreenRecordUploadManager();

    private ScreenRecordUploadManager() {
        super(UploadFileType.SCREEN_RECORD, 500 * 1024 * 1024L, 5); // 500M
    }

    public static ScreenRecordUploadManager getInstance() {
        return INSTANCE;
    }

    @Override
    protected String getTargetZipPath(String filePath) {
        return filePath + ".zip";
    }

    @Override
    protected String getPushResultUrl() {
        return HttpUrlHolder.pushTaskRecordResultUrl();
    }
}
