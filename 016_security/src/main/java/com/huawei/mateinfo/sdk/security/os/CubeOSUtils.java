/*
 * Runs operating-system commands. The runtimeExec overloads pass null for any omitted environment
 * or directory and end in UsOSUtils.runtimeExec. executeCmd rejects any argument or environment
 * value with characters outside a whitelist, then starts a ProcessBuilder with stderr merged into
 * stdout and writes optional input. An AsyncStreamReader thread drains the output into a
 * StringBuilder while the caller waits up to the timeout. The result carries exit code, output and
 * elapsed time, and the process is forcibly destroyed in the finally block.
 */
package com.huawei.mateinfo.sdk.security.os;

import com.huawei.mateinfo.sdk.security.os.process.AsyncStreamReader;
import com.huawei.mateinfo.sdk.security.os.process.ProcessExecuteResult;
import com.huawei.us.common.file.UsFileUtils;
import com.huawei.us.common.os.UsOSUtils;
import com.huawei.us.common.os.UsProcessBuilderUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.text.Normalizer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Os工具
 * 
 */
public enum CubeOSUtils {
    INSTANCE;

    /**
     * 安全命令正则表达式
     */
    private static final Pattern SAFE_COMMAND_REGEX = Pattern.compile("^[a-zA-Z0-9_/ \\t\\-\\.+=:'%\"*,]+$");
    
    private static final Logger LOGGER = LoggerFactory.getLogger(CubeOSUtils.class);

    /**
     * 执行Runtime.exec命令
     * 
     * @param command String
     * @return Process
     * @throws IOException IOException
     */
    public Process runtimeExec(String command) throws IOException {
        return this.runtimeExec(command, null);
    }

    /**
     * 执行Runtime.exec命令
     * 
     * @param command String
     * @param envp String[]
     * @return Process
     * @throws IOException IOException
     */
    public Process runtimeExec(String command, String[] envp) throws IOException {
        return this.runtimeExec(command, envp, null);
    }

    /**
     * 执行Runtime.exec命令
     * 
     * @param command String
     * @param envp String[]
     * @param dir File
     * @return Process
     * @throws IOException IOException
     */
    public Process runtimeExec(String command, String[] envp, File dir) throws IOException {
        return UsOSUtils.runtimeExec(command, envp, dir);
    }

    /**
     * 执行Runtime.exec命令
     * 
     * @param cmdarray String[]
     * @return Process
     * @throws IOException IOException
     */
    public Process runtimeExec(String[] cmdarray) throws IOException {
        return this.runtimeExec(cmdarray, null);
    }

    /**
     * 执行Runtime.exec命令
     * 
     * @param cmdarray String[]
     * @param envp String[]
     * @return Process
     * @throws IOException IOException
     */
    public Process runtimeExec(String[] cmdarray, String[] envp) throws IOException {
        return this.runtimeExec(cmdarray, envp, null);
    }

    /**
     * 执行Runtime.exec命令
     * 
     * @param cmdarray String[]
     * @param envp String[]
     * @param dir File
     * @return Process
     * @throws IOException IOException
     */
    public Process runtimeExec(String[] cmdarray, String[] envp, File dir) throws IOException {
        return UsOSUtils.runtimeExec(cmdarray, envp, dir);
    }

    /**
     * 检查命令是否安全
     * 
     * @param command 执行命令
     * @return 命令是否安全
     */
    public boolean checkIsSafeCommand(String command) {
        // Null or empty input counts as safe here, because the pattern needs at least one
        // character and would otherwise reject it.
        if (command == null || command.isEmpty()) {
            return true;
        }
        // NFKC folds compatibility characters before matching, so a full-width A becomes A and
        // passes while a full-width semicolon becomes a semicolon and fails; only ASCII letters,
        // digits, space, tab, underscore, slash, hyphen, dot, plus, equals, colon, quotes,
        // percent, asterisk and comma are allowed, so ls -l /tmp matches but a;b or $HOME do not.
        return SAFE_COMMAND_REGEX.matcher(Normalizer.normalize(command, Normalizer.Form.NFKC)).matches();
    }

    /**
     * 推荐使用的systemUtils，可以替代Runtime.exec系列的方法，底层是利用ProcessBuilder实现的。
     *
     * @param commandList cmdList
     * @param timeout join process
     * @param interactiveInput 交互输入内容
     * @param envMap 环境变量
     * @return ProcessExecuteResult
     */
    public ProcessExecuteResult executeCmd(List<String> commandList, long timeout, String interactiveInput, Map<String,
            String> envMap)
    {
        // A maxOutputLength of 0 makes AsyncStreamReader fall back to its 5 MiB default.
        return executeCmd(commandList, timeout, interactiveInput, envMap, 0);
    }


    /**
     * 推荐使用的systemUtils，可以替代Runtime.exec系列的方法，底层是利用ProcessBuilder实现的。
     *
     * @param commandList cmdList
     * @param timeout join process
     * @param interactiveInput 交互输入内容
     * @param envMap 环境变量
     * @param maxOutputLength 用户设置的最大输出长度，默认结果信息不超过5M,需要超过该长度，请设置该参数
     * @return ProcessExecuteResult
     */
    public ProcessExecuteResult executeCmd(List<String> commandList, long timeout, String interactiveInput, Map<String,
            String> envMap, long maxOutputLength)
    {
        // Runs before anything starts, so an unsafe argument or environment value throws
        // IllegalArgumentException and no process is created.
        checkSafeCommandAndEnv(commandList, envMap);

        PrintWriter pw = null;
        OutputStream stdin = null;
        Process process = null;
        ProcessExecuteResult processExecuteResult;
        long start = System.currentTimeMillis();
        try
        {
            ProcessBuilder processBuilder = UsProcessBuilderUtils.getProcessBuilder(commandList.toArray(new String[commandList.size()]));
            // Merging stderr into stdout lets the single reader thread drain everything, so
            // neither pipe can fill up and stall the child.
            processBuilder.redirectErrorStream(true);
            if (envMap != null && !envMap.isEmpty())
            {
                // Entries are added to the inherited environment and replace variables of the same
                // name.
                processBuilder.environment().putAll(envMap);
            }

            process = processBuilder.start();

            // 输入交互指令
            if (StringUtils.isNotBlank(interactiveInput))
            {
                // Input is written only when it has non-whitespace text; it goes out as one UTF-8
                // line, and the stream stays open until closeIO.
                stdin = process.getOutputStream();
                pw = UsFileUtils.getPrintWriter(new OutputStreamWriter(stdin, Charset.forName("UTF-8")), true);
                pw.println(interactiveInput);
            }

            StringBuilder sb = new StringBuilder();
            AsyncStreamReader asyncStreamReader = new AsyncStreamReader(process.getInputStream(),
                    sb, maxOutputLength);

            boolean isTimeout = excuteCommandList(commandList, timeout, process, asyncStreamReader);
            // Stays -9 when the wait timed out, because exitValue would throw
            // IllegalThreadStateException for a running process; success is then false.
            int returnCode = -9;
            if (!isTimeout)
            {
                returnCode = process.exitValue();
            }
            long cost = System.currentTimeMillis() - start;
            processExecuteResult = new ProcessExecuteResult();
            processExecuteResult.setExecuteCost(cost);
            processExecuteResult.setMixOutput(sb.toString());
            processExecuteResult.setRtnCode(returnCode);
            processExecuteResult.setSuccess(returnCode == 0);
        }
        catch (InterruptedException e)
        {
            // Both checked exceptions are rethrown unchecked with the command list in the message,
            // and closeIO still runs.
            throw new IllegalStateException(
                    "execute cmd was interrupted, cmdList=" + commandList, e);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("execute cmd failed, cmdList=" + commandList, e);
        }
        finally
        {
            // Also runs on success, where destroying an already exited process has no effect; a
            // timed-out process is killed here.
            closeIO(pw, stdin, process);
        }
        return processExecuteResult;
    }

    /**
     * Destroys the process before closing the writer and stream. Each step has its own try, so one
     * failure is logged and the rest still run, and null arguments, as when start failed, are
     * skipped.
     */
    private void closeIO(PrintWriter printWriter, OutputStream os, Process p) {
        // 关闭连接
        if (p != null)
        {
            try
            {
                p.destroyForcibly();
            }
           catch (Exception e)
           {
               LOGGER.error("Fail to close Process : ", e);
           }
        }

        if (printWriter != null)
        {
            try
            {
                printWriter.close();
            }
            catch (Exception e)
            {
                LOGGER.error("Fail to close PrintWriter : ", e);
            }
        }

        if (os != null)
        {
            try
            {
                os.close();
            }
            catch (Exception e)
            {
                LOGGER.error("Fail to close PrintWriter : ", e);
            }
        }
    }

    /**
     * Returns true when the process has not exited within timeout milliseconds. The reader is then
     * joined for up to timeout again, so the call can take about twice timeout. With a timeout of
     * 0, waitFor checks only once, while join(0) waits until the reader ends.
     */
    private boolean excuteCommandList(List<String> commandList, long timeout, Process process,
                                      AsyncStreamReader asyncStreamReader) throws InterruptedException
    {
        Thread thread = new Thread(asyncStreamReader);
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread t, Throwable e)
            {
                throw new IllegalStateException("execute cmd failed, cmdList=" + commandList, e);
            }
        });
        thread.setName("CubeOSUtils-Thread-1");
        thread.start();
        boolean isTimeout = !process.waitFor(timeout, TimeUnit.MILLISECONDS);
        thread.join(timeout);
        return isTimeout;
    }

    /**
     * Checks every argument but only the values of envMap, not its keys; the first failure throws,
     * and the message shows the whole command list or environment.
     */
    private void checkSafeCommandAndEnv(List<String> commandList, Map<String, String> envMap)
    {
        for (String command : commandList)
        {
            if (!checkIsSafeCommand(command))
            {
                throw new IllegalArgumentException("command has unsafe char, please check," +
                        " command:" + commandList);
            }
        }

        if (envMap != null)
        {
            for (String envValue : envMap.values())
            {
                if (!checkIsSafeCommand(envValue))
                {
                    throw new IllegalArgumentException(
                            "env has unsafe char, please check, env:" + envMap);
                }
            }
        }
    }
}
