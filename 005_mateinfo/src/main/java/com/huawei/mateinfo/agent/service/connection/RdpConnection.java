/*
 * Records one shared RDP client process per target IP, with its process id, its log file path and
 * how many tasks currently use it. The count starts at 1 when the connection is opened, rises when
 * another task reuses the connection and drops on each close. The caller kills the process once
 * decreaseTaskNumAndGet reaches zero or below.
 */
package com.huawei.mateinfo.agent.service.connection;

/**
 * rdp连接并发实体
 */
public class RdpConnection {
    /**
     * 部署任务的目标机器IP地址
     */
    private String targetIp;
    /**
     * rdp连接进程id
     */
    private int rdpProcessId;
    /**
     * rdp连接并发数
     */
    private int concurrentTaskNum;
    /**
     * rdp 日志文件存储路径
     */
    private String logFilePath;

    public RdpConnection(String targetIp, int rdpProcessId, String logFilePath) {
        this.targetIp = targetIp;
        this.rdpProcessId = rdpProcessId;
        this.concurrentTaskNum = 1;
        this.logFilePath = logFilePath;
    }

    public void increaseTaskNum() {
        concurrentTaskNum += 1;
    }

    /**
     * Returns the count after lowering it, e.g. 2 becomes 1, so the caller can decide in one step
     * whether the connection is still shared.
     */
    public int decreaseTaskNumAndGet() {
        concurrentTaskNum -= 1;
        return concurrentTaskNum;
    }

    public String getTargetIp() {
        return targetIp;
    }

    public void setTargetIp(String targetIp) {
        this.targetIp = targetIp;
    }

    public int getConcurrentTaskNum() {
        return concurrentTaskNum;
    }

    public void setConcurrentTaskNum(int concurrentTaskNum) {
        this.concurrentTaskNum = concurrentTaskNum;
    }

    /**
     * Boxes the stored int, so the result is never null.
     */
    public Integer getRdpProcessId() {
        return rdpProcessId;
    }

    public void setRdpProcessId(Integer rdpProcessId) {
        this.rdpProcessId = rdpProcessId;
    }

    public String getLogFilePath() {
        return logFilePath;
    }

    public void setLogFilePath(String logFilePath) {
        this.logFilePath = logFilePath;
    }

}
