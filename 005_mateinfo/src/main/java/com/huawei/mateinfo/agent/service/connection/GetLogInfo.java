/*
 * Waits for an RDP client log file to show an outcome. It rereads the file every three seconds
 * until the text holds "Loaded fake backend for rdpsnd" or a case-insensitive "[ERROR]", then
 * keeps and returns the final text. The loop has no limit of its own; the caller bounds it with a
 * timed Future.get.
 */
package com.huawei.mateinfo.agent.service.connection;

import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;

import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

class GetLogInfo implements Callable<String> {
    private String logInfo;
    private String filePath;

    public String getLogInfo() {
        return logInfo;
    }

    public void setLogInfo(String logInfo) {
        this.logInfo = logInfo;
    }

    public GetLogInfo(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String call() throws Exception {
        String log = CommonFileTool.readFile(CommonFileTool.newFile(filePath));
        while (true) {
            //判断日志中是否包含"Loaded fake backend for rdpsnd"或者[ERROR]
            if (StringUtils.contains(log, "Loaded fake backend for rdpsnd")
                    || StringUtils.containsIgnoreCase(log, "[ERROR]")) {
                break;
            }
            // 等待3s 再读取文件
            Thread.sleep(3000);
            // If the file is missing at a poll, the last text read is kept and checked again.
            if (CommonFileTool.isFileExsit(filePath)) {
                log = CommonFileTool.readFile(CommonFileTool.newFile(filePath));
            }
        }
        // Also stored in the field so the caller can read it through getLogInfo once the future
        // completes.
        setLogInfo(log);
        return log;
    }
}
