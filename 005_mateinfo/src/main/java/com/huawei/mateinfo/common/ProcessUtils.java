/*
 * Runs external commands, and Windows or Linux commands that look up and kill processes. Each
 * command is built from a template holding %s placeholders plus a separate params list, which goes
 * to UsProcessBuilderUtils. The synchronous runners wait for the child to exit, while two fixed
 * pools of reader tasks drain its output so a full pipe cannot stall it; executeCmdWithReturn
 * instead reads the output on the calling thread and returns it. Pid lookup and killing branch on
 * OSUtils.isWindowsOS, and killProcess chains getPidList into killProcessByPid.
 */
package com.huawei.mateinfo.common;

import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.OSUtils;
import com.huawei.us.common.os.UsProcessBuilderUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 进程操作工具类
 */
public class ProcessUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessUtils.class);

    /**
     * Shared by every asynchronous runner, with five threads; while more than five children are
     * being drained at once, further reader tasks wait in the queue until a thread frees up.
     */
    private static ExecutorService stdoutCleanPool = Executors.newFixedThreadPool(5);

    /**
     * Every caller sets redirectErrorStream(true), so tasks here read an error stream that is
     * already at its end and finish at once.
     */
    private static ExecutorService stderrCleanPool = Executors.newFixedThreadPool(5);

    /**
     * 执行命令
     *
     * @param timeout timeout
     * @param command command
     * @param params params
     */
    public static void executeCmd(Integer timeout, List<String> command, List<String> params) {
        // Uses the no-op handler and the JVM's working directory; the Integer timeout is unboxed,
        // so a null timeout throws NullPointerException.
        executeCmd(timeout, command, params, DefaultCmdPipeOutputHandler.getInstance(), "");
    }

    public static void executeCmd(int timeout, List<String> command, List<String> params,
        CmdPipeOutputHandler cmdPipeOutputHandler, String workDir) {
        Process proc = null;
        ProcessBuilder pb = UsProcessBuilderUtils.getProcessBuilderByPreEncode(command, params);
        // An empty or null workDir leaves the child in the JVM's current directory.
        if (StringUtils.isNotEmpty(workDir)) {
            pb.directory(CommonFileTool.newFile(workDir));
        }
        // Merges stderr into stdout so that one reader sees both streams in order.
        pb = pb.redirectErrorStream(true);
        try {
            proc = pb.start();
            // The readers start before the wait; otherwise a child that writes more than the pipe
            // buffer holds would block and never exit.
            stdoutCleanPool.execute(new SubProcessBufferCleaner(proc.getInputStream(), cmdPipeOutputHandler));
            stderrCleanPool.execute(new SubProcessBufferCleaner(proc.getErrorStream(), cmdPipeOutputHandler));
            int exitValue;
            // -1 waits with no limit; any other value counts in minutes, so 5 allows up to five
            // minutes before the AgentRuntimeException below, after which finally destroys the
            // child that is still running.
            if (timeout == -1) {
                exitValue = proc.waitFor();
            } else {
                boolean timeoutFlag = proc.waitFor(timeout, TimeUnit.MINUTES);
                if (!timeoutFlag) {
                    LOGGER.error("Command execute timeout!");
                    throw new AgentRuntimeException("Command execute failed!");
                }
                exitValue = proc.exitValue();
            }
            // A non-zero exit reaches the caller as an exception, whereas the IOException and
            // InterruptedException caught below are only logged and the method returns normally.
            if (exitValue != 0) {
                LOGGER.error("Command line returned OS error code:" + exitValue + " for command");
                throw new AgentRuntimeException("Command execute failed!");
            }
            LOGGER.info("Finish execute cmd");
        } catch (IOException e) {
            LOGGER.error("Process occur exception:{}", e.getMessage());
        } catch (InterruptedException e) {
            LOGGER.error("Process interrupted");
        } catch (IllegalThreadStateException e) {
            LOGGER.error("Get Return exitValue occur exception", e);
        } finally {
            // Runs on every path, including a thrown AgentRuntimeException, so a child that timed
            // out is not left running.
            if (proc != null && proc.isAlive()) {
                proc.destroy();
            }
        }
    }

    /**
     * Force-kills every process with this image name, and its child tree, through cmd /c taskkill.
     * The name is validated first, and startProcess only logs a non-zero exit.
     */
    public static void killProcessByName(String processName) {
        if (!validProcessParams(processName)) {
            throw new AgentRuntimeException("processName is not valid");
        }
        List<String> command = Arrays.asList("cmd", "/c", "taskkill /t /f /im %s");
        List<String> params = Arrays.asList(processName);
        ProcessBuilder pb = UsProcessBuilderUtils.getProcessBuilderByPreEncode(command, params);
        pb = pb.redirectErrorStream(true);
        startProcess(pb);
    }

    public static void killProcessByPid(String pid) {
        killProcessByPid(pid, true);
    }

    /**
     * Only pid validation throws; failures while running the kill command are logged, and the
     * command's exit code is not checked here.
     */
    private static void killProcessByPid(String pid, boolean isKillTree) {
        if (!validProcessParams(pid)) {
            throw new AgentRuntimeException("pid is not valid");
        }
        try {
            if (OSUtils.isWindowsOS()) {
                killProcessByPidOnWindows(pid, isKillTree);
            } else {
                killProcessByPidOnLinux(pid, isKillTree);
            }
        } catch (IOException | InterruptedException e) {
            LOGGER.error("Failed to kill process by pid", e);
        }
    }

    private static void killProcessByPidOnWindows(String pid, boolean isKillTree) throws IOException, InterruptedException {
        // Copied into an ArrayList because Arrays.asList is fixed-size and could not take the /T
        // that a tree kill appends.
        List<String> command = new ArrayList<>(Arrays.asList("cmd", "/c", "taskkill /PID %s /F"));
        if (isKillTree) {
            command.add("/T");
        }
        List<String> params = Collections.singletonList(pid);
        executeCmdWithReturn(command, params);
    }

    private static void killProcessByPidOnLinux(String pid, boolean isKillTree) throws IOException, InterruptedException {
        // A tree kill hands the pid to the script at KILL_PSTREE_SH_PATH; otherwise plain kill
        // sends its default signal.
        List<String> command = isKillTree ? Arrays.asList("bash", InstallPaths.KILL_PSTREE_SH_PATH, "%s") :
                Arrays.asList("kill", "%s");
        List<String> params = Collections.singletonList(pid);
        executeCmdWithReturn(command, params);
    }

    /**
     * 根据一组PID，批量kill进程
     *
     * @param pidList 进程PID集合
     */
    public static void killProcessByPid(List<String> pidList) {
        // Each pid is validated in turn, so an invalid entry throws and the pids after it are not
        // killed.
        for (String pid : pidList) {
            killProcessByPid(pid);
        }
    }

    /**
     * Waits with no timeout for the child to exit; its output goes through the default handler and
     * is logged line by line.
     */
    private static void startProcess(ProcessBuilder pb) {
        Process proc = null;
        try {
            proc = pb.start();
            stdoutCleanPool.execute(new SubProcessBufferCleaner(proc.getInputStream()));
            stderrCleanPool.execute(new SubProcessBufferCleaner(proc.getErrorStream()));
            int exitValue = proc.waitFor();
            if (exitValue != 0) {
                LOGGER.error("Process Start Exit 1!");
            }
        } catch (IOException e) {
            LOGGER.error("Process occur exception:{}", e.getMessage());
        } catch (InterruptedException e) {
            LOGGER.error("Process interrupted");
        } finally {
            if (proc != null && proc.isAlive()) {
                proc.destroy();
            }
        }

    }

    /**
     * Reads one child stream line by line on a pool thread. It logs each line and passes it to the
     * handler, until the stream ends or a robot finish line appears.
     */
    static class SubProcessBufferCleaner implements Runnable {
        private InputStream inputStream;

        private CmdPipeOutputHandler cmdPipeOutputHandler;

        public SubProcessBufferCleaner(InputStream inputStream) {
            this.inputStream = inputStream;
            this.cmdPipeOutputHandler = DefaultCmdPipeOutputHandler.getInstance();
        }

        public SubProcessBufferCleaner(InputStream inputStream, CmdPipeOutputHandler cmdPipeOutputHandler) {
            this.inputStream = inputStream;
            this.cmdPipeOutputHandler = cmdPipeOutputHandler;
        }

        @Override
        public void run() {
            // Decodes with the handler's charset; try-with-resources closes the stream when the
            // loop ends or breaks.
            try (BufferedReader br = CommonFileTool.newBufferedReader(inputStream, -1L,
                    cmdPipeOutputHandler.getCharset())) {
                String line = null;
                while ((line = br.readLine()) != null) {
                    LOGGER.info(line);
                    cmdPipeOutputHandler.handle(line);
                    // After a line containing either finish text, the reader stops and closes the
                    // stream, so later output is neither read nor logged.
                    if (line.contains("robot replay finished") || line.contains("robot finished")) {
                        break;
                    }
                }
            } catch (IOException e) {
                LOGGER.error("SubProcessBufferCleaner occur exception:{}", e.getMessage());
            }
        }
    }

    /**
     * Reads all output on the calling thread before waitFor, so it blocks until the child closes
     * its output. Empty lines are dropped, and a non-zero exit is only logged, with the collected
     * lines still returned.
     */
    public static List<String> executeCmdWithReturn(List<String> command, List<String> params, String dir) throws IOException, InterruptedException {
        ProcessBuilder pb = UsProcessBuilderUtils.getProcessBuilderByPreEncode(command, params)
                .redirectErrorStream(true);
        if (!StringUtils.isEmpty(dir)) {
            pb.directory(CommonFileTool.newFile(dir));
        }
        Process proc = pb.start();
        try (BufferedReader bufferedReader = CommonFileTool.newBufferedReader(proc.getInputStream(), -1L, Charset.defaultCharset());
             BufferedReader bufferedErrorReader = CommonFileTool.newBufferedReader(proc.getErrorStream(), -1L, Charset.defaultCharset())) {
            List<String> list = new ArrayList<>();
            String inline;
            while ((inline = bufferedReader.readLine()) != null) {
                if (StringUtils.isNotEmpty(inline)) {
                    list.add(inline);
                }
            }
            // With redirectErrorStream(true) the error stream is empty, so this loop ends at once
            // and stderr text has already arrived in the first loop.
            while ((inline = bufferedErrorReader.readLine()) != null) {
                if (StringUtils.isNotEmpty(inline)) {
                    list.add(inline);
                }
            }
            int exitValue = proc.waitFor();
            if (exitValue != 0) {
                LOGGER.error("Execute cmd exit 1!");
            }
            return list;
        }
    }

    public static List<String> executeCmdWithReturn(List<String> command, List<String> params) throws IOException, InterruptedException {
        return executeCmdWithReturn(command, params, null);

    }

    public static void executeCmdWithoutReturn(List<String> command, List<String> params) throws IOException {
        executeCmdWithoutReturn(command, params, null);
    }

    /**
     * Starts the child and returns without waiting; its exit code is never checked, and the pool
     * readers drain and log its output.
     */
    public static void executeCmdWithoutReturn(List<String> command, List<String> params, String dir) throws IOException, AgentRuntimeException {
        ProcessBuilder pb = UsProcessBuilderUtils.getProcessBuilderByPreEncode(command, params);
        pb = pb.redirectErrorStream(true);
        if (StringUtils.isNotEmpty(dir)) {
            pb.directory(CommonFileTool.newFile(dir));
        }
        Process proc = pb.start();
        stdoutCleanPool.execute(new SubProcessBufferCleaner(proc.getInputStream()));
        stderrCleanPool.execute(new SubProcessBufferCleaner(proc.getErrorStream()));
    }

    private static boolean validProcessParams(String param) {
        // Accepts only CJK ideographs, letters, digits, underscore, hyphen and dot, and the * also
        // accepts an empty string. For example notepad.exe and 1234 pass, while "12 34" or a;b
        // fail.
        return Pattern.matches("^[\\u4E00-\\u9FA5_a-zA-Z0-9-.]*$", param);
    }

    /**
     * 根据进程名获取对应的pid集合
     *
     * @param processName        进程名
     * @param commandLineKeyWord 命令行中的关键字
     * @return pidList
     */
    public static List<String> getPidList(String processName, String commandLineKeyWord) {
        // A failed lookup yields an empty list, so killProcess then kills nothing.
        try {
            if (OSUtils.isWindowsOS()) {
                return getPidListOnWindows(processName, commandLineKeyWord);
            } else {
                return getPidListOnLinux(processName, commandLineKeyWord);
            }
        } catch (IOException | InterruptedException e) {
            LOGGER.error("Failed to get pid of {}", processName, e);
            return Collections.emptyList();
        }
    }

    private static List<String> getPidListOnWindows(String processName, String commandLineKeyWord) throws IOException, InterruptedException {
        List<String> pidList = new LinkedList<>();
        // If the template is filled in String.format style, each %% becomes a literal %, so the
        // LIKE pattern matches the keyword anywhere in the command line.
        String cmd = "wmic process where \"name='%s' and commandline like '%%%s%%'\" get processid/value";
        List<String> command = Arrays.asList(new String[] {"cmd", "/c", cmd});
        List<String> params = Arrays.asList(processName, commandLineKeyWord);
        List<String> resultList = executeCmdWithReturn(command, params);
        for (String resultLine : resultList) {
            // wmic /value prints lines such as ProcessId=4321; the text after the first = becomes
            // the pid 4321, and all other lines are ignored.
            if (StringUtils.startsWithIgnoreCase(resultLine, "ProcessId=")) {
                String pid = resultLine.substring(resultLine.indexOf("=") + 1);
                pidList.add(pid);
            }
        }
        return pidList;
    }

    private static List<String> getPidListOnLinux(String processName, String commandLineKeyWord) throws IOException, InterruptedException {
        // Every non-empty line the script prints is returned as a pid, with no further parsing.
        List<String> command = Arrays.asList("bash", InstallPaths.GET_PIDS_SH_PATH, "%s", "%s");
        List<String> params = Arrays.asList(processName, commandLineKeyWord);
        return executeCmdWithReturn(command, params);
    }

    /**
     * 获取当前进程的PID
     *
     * @return 当前进程的PID
     */
    public static int getCurrentProcessId() {
        RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
        String name = runtimeMXBean.getName();
        // The MXBean name usually reads pid@host, so 12345@myhost gives 12345; a name without @
        // makes substring throw StringIndexOutOfBoundsException.
        return Integer.parseInt(name.substring(0, name.indexOf("@")));
    }

    /**
     * 结束当前进程(包含子孙进程树)
     */
    public static void killCurrentProcess() {
        killCurrentProcess(true);
    }

    /**
     * 结束当前进程
     *
     * @param isKillTree 是否同时结束子孙进程树
     */
    public static void killCurrentProcess(boolean isKillTree) {
        // Kills the JVM itself, and its descendants when isKillTree is set; a failure is logged
        // and the method returns.
        String currentProcessId = Integer.toString(getCurrentProcessId());
        killProcessByPid(currentProcessId, isKillTree);
    }

    /**
     * 根据进程名kill掉指定进程
     *
     * @param processName        进程名
     * @param commandLineKeyWord 命令行中的关键字
     */
    public static void killProcess(String processName, String commandLineKeyWord) {
        List<String> pidList = getPidList(processName, commandLineKeyWord);
        killProcessByPid(pidList);
    }

    /**
     * list of platform execution command
     *
     * @return List<String> ({"cmd", "/c"}) on windows or {"bash"} on linux
     */
    public static List<String> getPlatformExecCmd() {
        // Neither returned list can grow, so callers must copy it before adding arguments.
        return OSUtils.isWindowsOS() ? Arrays.asList("cmd", "/c") : Collections.singletonList("bash");
    }
}
