/*
 * Mutable holder that CubeOSUtils.executeCmd fills with the exit code, merged stdout and stderr,
 * elapsed milliseconds and a success flag, which it sets true only for exit code 0.
 */
package com.huawei.mateinfo.sdk.security.os.process;

/**
 * 命令执行结果对象<br>
 * 
 */
public class ProcessExecuteResult {

    /**
     * 命令返回码
     */
    private int rtnCode;

    /**
     * 正常的标准输出和错误日志
     */
    private String mixOutput;
    
    /**
     * 命令执行的耗时间
     */
    private long executeCost;

    /**
     * 命令是否执行成功
     */
    private boolean success;

    /**
     * Holds -9 when executeCmd stopped waiting on timeout.
     */
    public int getRtnCode()
    {
        return rtnCode;
    }

    public void setRtnCode(int rtnCode)
    {
        this.rtnCode = rtnCode;
    }

    /**
     * May end with the output-too-large marker when the reader's limit was hit.
     */
    public String getMixOutput()
    {
        return mixOutput;
    }

    public void setMixOutput(String mixOutput)
    {
        this.mixOutput = mixOutput;
    }

    public long getExecuteCost()
    {
        return executeCost;
    }

    public void setExecuteCost(long executeCost)
    {
        this.executeCost = executeCost;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }
}
