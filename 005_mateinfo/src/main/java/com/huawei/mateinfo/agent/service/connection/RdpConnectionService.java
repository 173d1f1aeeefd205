/*
 * Runs the agent side of remote desktop connections. start launches a ConnectionPull loop on a
 * single-thread executor. The loop repeatedly posts the agent id to the server, receives a list of
 * open or close tasks and handles them one by one on that same thread. Opening either reuses a
 * live client process recorded in connectionMap for the target IP, raising its task count, or runs
 * start.bat, waits for the client log to report success and finds the new process id. Closing
 * lowers the count and kills the process when it reaches zero. Every handled task posts a result
 * back, and new-connection attempts and closes also write an audit entry.
 */
package com.huawei.mateinfo.agent.service.connection;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.mateinfo.agent.config.HttpUrlHolder;
import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.gui.common.ExceptionHandler;
import com.huawei.mateinfo.agent.log.AuditLogService;
import com.huawei.mateinfo.agent.service.ResponseMessage;
import com.huawei.mateinfo.agent.service.connection.dto.RdpConnectionResult;
import com.huawei.mateinfo.agent.service.connection.dto.RdpErrorLog;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.agent.util.AgentThreadTool;
import com.huawei.mateinfo.common.ProcessUtils;
import com.huawei.mateinfo.ipa.common.agent.ConnectionTaskType;
import com.huawei.mateinfo.ipa.common.agent.TaskResultMessage;
import com.huawei.mateinfo.ipa.common.agent.dto.RdpConnectionTask;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.CommonValidator;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;
import com.huawei.mateinfo.ipa.common.utils.ThreadUtils;
import com.huawei.wsf.core.HWEncoder;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.owasp.esapi.codecs.WindowsCodec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rdp连接服务
 */
public class RdpConnectionService {
    /**
     * LOGGER
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(RdpConnectionService.class);

    /**
     * Single shared instance; its running flag and executor control the pull loop.
     */
    private static final RdpConnectionService INSTANCE = new RdpConnectionService();

    /**
     * Milliseconds slept after a failed poll or an empty task list, giving 10 seconds between such
     * polls.
     */
    private static final int INTERVAL = 10 * 1000;

    /**
     * Seconds allowed for the client log to show success or an error before the open is treated as
     * failed.
     */
    private static final int TIMEOUT = 180;
    /**
     * rdp客户端路径
     */
    private static final String RDP_CLIENT_PATH = getRdpClientPath();
    /**
     * rdp连接并发 <部署任务的目标机器IP,rdp连接情况>
     */
    private static Map<String, RdpConnection> connectionMap = new HashMap<String, RdpConnection>();

    /**
     * Resolved once during class initialization. An IOException here surfaces as
     * AgentRuntimeException, which fails initialization of the whole class.
     */
    private static String getRdpClientPath() {
        String canonicalPath = null;
        try {
            canonicalPath = FileUtils.getFile(InstallPaths.AGENT_RDP_DIR_PATH).getCanonicalPath();
        } catch (IOException e) {
            throw new AgentRuntimeException("Agent rdp root path invalid.");
        }
        return canonicalPath;
    }

    public static RdpConnectionService getInstance() {
        return INSTANCE;
    }

    /**
     * True while the pull loop should keep running, and checked by the loop once per round.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Recreated by start when missing or already shut down, so the service can be started again
     * after stop.
     */
    private ExecutorService connectionPull;

    /**
     * compareAndSet lets only one caller move the flag from false to true, so a second start while
     * running logs an error instead of launching a second loop.
     */
    public void start() {
        // 如果标志位为false则设为true
        if (running.compareAndSet(false, true)) {
            if (connectionPull == null || connectionPull.isShutdown()) {
                connectionPull = AgentThreadTool.newSingleThreadPool("Connection-Pull");
            }
            connectionPull.execute(new ConnectionPull());
        } else {
            LOGGER.error("RDP Connection Service have been started.");
        }
    }

    /**
     * shutdownNow interrupts the pull thread, which can cut short a sleep or request in progress;
     * start builds a new executor afterwards.
     */
    public void stop() {
        // 如果标志位为true则设为false
        if (running.compareAndSet(true, false)) {
            connectionPull.shutdownNow();
        } else {
            LOGGER.error("Failed to stop RDP Connection Service. The service is not running.");
        }
    }

    /**
     * Only clears the flag. The loop ends after its current round, the executor stays alive, and a
     * later start submits a new loop onto it.
     */
    public void pause() {
        running.set(false);
    }

    /**
     * 轮询获取连接任务线程
     */
    class ConnectionPull implements Runnable {
        @Override
        public void run() {
            LOGGER.info("Begin to pull RDP connection task from server");
            // After pause or stop, the current request and any tasks it returned are finished
            // before the loop exits.
            while (running.get()) {
                try {
                    // 调用AgentHttpClient拉取连接任务
                    String pullResponse = AgentHttpClientFactory.getHttpClient()
                            .sendJsonRequest(HttpUrlHolder.connectionPullUrl(),
                                    JsonUtils.toString(buildConnectionPullRequest()));
                    // 处理响应
                    handleResponse(pullResponse);
                } catch (Exception e) {
                    // Any failure, including an unusable response, is reported and followed by a
                    // 10-second wait, so a failing server is not polled in a tight loop.
                    ExceptionHandler.handleBackgroundException("Running connection task occur exception", e);
                    ThreadUtils.sleep(INTERVAL);
                }
            }
        }

        /**
         * Request body is {"connectorId": <agent id from configuration>}.
         */
        private Map<String, Object> buildConnectionPullRequest() {
            Map<String, Object> request = new HashMap<String, Object>();
            request.put("connectorId", RPAConfiguration.getString("rpa.agentId"));
            return request;
        }
    }

    /**
     * A non-empty list is processed in order and the loop polls again at once; only an empty list
     * causes the 10-second wait. When parsing yields null this throws, and run turns that into the
     * same wait.
     */
    private void handleResponse(String taskResponse) {
        ResponseMessage<List<RdpConnectionTask>> responseMessage = (ResponseMessage<List<RdpConnectionTask>>) JsonUtils
                .parseObject(taskResponse, new RdpConnectionTaskList());
        if (responseMessage == null) {
            LOGGER.error("Response message is not type of ResponseMessage responseMsg:" + taskResponse);
            throw new AgentRuntimeException("Response message is not type of ResponseMessage responseMsg.");
        }
        List<RdpConnectionTask> resultArr = responseMessage.getResult();
        if (CollectionUtils.isNotEmpty(resultArr)) {
            for (RdpConnectionTask rdpConnectionTask : resultArr) {
                handleConnectionTask(rdpConnectionTask);
            }
        } else {
            ThreadUtils.sleep(INTERVAL);
        }
    }

    /**
     * The subclass keeps the full generic type at runtime so the JSON parser can build the list of
     * RdpConnectionTask.
     */
    private static class RdpConnectionTaskList extends TypeReference<ResponseMessage<List<RdpConnectionTask>>> {
    }

    /**
     * Any type other than OPEN is treated as a close. Exceptions are logged and not rethrown, so
     * one bad task does not stop the rest of the list.
     */
    private void handleConnectionTask(final RdpConnectionTask connectionTask) {
        ExecutorService execute = ConnectionRunnerThreadFactory.getConnectionExecutors("");
        LOGGER.info("Start to handle RDP connection task:{}, ip:{}, taskId:{}, taskName:{}", connectionTask.toString(),
                connectionTask.getIp(), connectionTask.getTaskId(), connectionTask.getTaskName());
        try {
            if (connectionTask.getType() == ConnectionTaskType.OPEN.getType()) {
                openConnection(connectionTask);
            } else {
                closeConnection(connectionTask);
            }
        } catch (Exception e) {
            LOGGER.error("Handle connection : {} Exception : ", connectionTask.toString(), e);
        } finally {
            execute.shutdown();
        }
        LOGGER.info("End handle RDP connection task:{}, ip:{}, taskId:{}, taskName:{}", connectionTask.toString(),
                connectionTask.getIp(), connectionTask.getTaskId(), connectionTask.getTaskName());
    }

    /**
     * Exactly one of three outcomes is filled in before the result is posted. Status 3 with
     * CONNECTION_EXE_NO_EXIST means the client executable is missing. Status 2 with the existing
     * process id means a live connection to the same IP is shared. Otherwise the outcome comes
     * from starting a new client.
     */
    private void openConnection(final RdpConnectionTask connectionTask) {
        final RdpConnectionResult connectionResult = new RdpConnectionResult();
        connectionResult.setConnectionId(connectionTask.getConnectionId());
        connectionResult.setType(ConnectionTaskType.OPEN.getType());
        // 目录下无wfreerdp.exe
        if (!checkWFreeRdpExists()) {
            connectionResult.setStatus(3);
            connectionResult.setTaskResultMessage(TaskResultMessage.CONNECTION_EXE_NO_EXIST);
            connectionResult.setTime(System.currentTimeMillis());
            LOGGER.error("The wfreerdp.exe doesn't exist!");
        } else if (existAvailableConnection(connectionTask)) {
            connectionResult.setStatus(2);
            connectionResult.setTime(System.currentTimeMillis());
            RdpConnection rdpConnection = connectionMap.get(connectionTask.getIp());
            rdpConnection.increaseTaskNum();
            connectionResult.setRdpProcessId(rdpConnection.getRdpProcessId());
            LOGGER.info("No need to open rdp connection for available connection is already exist.");
        } else {
            startNewRdpConnection(connectionTask, connectionResult);
        }
        // Posted in each of the three branches, failures included.
        AgentHttpClientFactory.getHttpClient().sendJsonRequest(HttpUrlHolder.connectionSendResultUrl(),
                JsonUtils.toString(connectionResult));
    }

    private boolean checkWFreeRdpExists() {
        File file = CommonFileTool.newFile(InstallPaths.AGENT_RDP_DIR_PATH + File.separator + "wfreerdp.exe");
        return file.exists();
    }

    /**
     * A connection is shared only when it is recorded for the IP, its task count is not zero and
     * its process id is still among the live wfreerdp.exe processes. If the process has died this
     * returns false and a new client is started; openRdpConnection then replaces the map entry,
     * which resets the count to 1.
     */
    private boolean existAvailableConnection(RdpConnectionTask rdpConnectionTask) {
        RdpConnection rdpConnection = connectionMap.get(rdpConnectionTask.getIp());
        // 存在rdp连接且并发数不为0
        if (rdpConnection != null && rdpConnection.getConcurrentTaskNum() != 0) {
            // 判断该rdp连接进程是否存活
            List<String> aliveRdpProcesses = ProcessUtils.getPidList("wfreerdp.exe", "");
            return aliveRdpProcesses.contains(String.valueOf(rdpConnection.getRdpProcessId()));
        }
        return false;
    }

    /**
     * Failures from the open steps become status 3 with CONNECTION_FAILED. These include request
     * fields rejected by verify, the 180-second log timeout and log path errors. The audit entry
     * records success only when the final status is 2.
     */
    private void startNewRdpConnection(RdpConnectionTask connectionTask, RdpConnectionResult connectionResult) {
        try {
            openRdpConnection(connectionTask, connectionResult);
        } catch (IOException | InterruptedException | ExecutionException | TimeoutException | RuntimeException e) {
            connectionResult.setStatus(3);
            connectionResult.setTaskResultMessage(TaskResultMessage.CONNECTION_FAILED);
            LOGGER.error("Handle connection : {} Exception : {}", connectionTask.toString(), e);
        }
        if (connectionResult.getStatus() == 2) {
            AuditLogService.log("open rdp connection",
                    "connection id:" + connectionTask.getConnectionId() + ",ip:" + connectionTask.getIp(),
                    connectionResult.getResultMsg(), "success");
        } else {
            AuditLogService.log("open rdp connection",
                    "connection id:" + connectionTask.getConnectionId() + ",ip:" + connectionTask.getIp(),
                    connectionResult.getResultMsg(), "failed");
        }
    }

    /**
     * Steps in order: stamp the time, build the log path under RDP_CLIENT_PATH\log, confirm it
     * stays inside that folder, run start.bat through cmd in the client folder, wait for the log,
     * then look up the new process by IP. Example: task 12 and connection 7 give the log file
     * 12-7.log.
     */
    private void openRdpConnection(RdpConnectionTask connectionTask, RdpConnectionResult connectionResult)
            throws IOException, InterruptedException, ExecutionException, TimeoutException {
        long time = (new Date()).getTime();
        connectionResult.setTime(time);
        String filePath = RDP_CLIENT_PATH + File.separator + "log" + File.separator + getRdpLogFileName(connectionTask)
                + ".log";
        // Checked before the command runs, so a task or connection id that resolves outside the
        // log folder never reaches the client.
        checkLogFilePath(filePath);
        // 连接rdp
        List<String> command = Arrays.asList("cmd", "/c", getRdpCommand(connectionTask) + " %s");
        ProcessUtils.executeCmdWithoutReturn(command, Collections.singletonList(""), RDP_CLIENT_PATH);
        String logInfo = getRdpConnectionLogInfo(filePath);
        // rdp连接进程pid
        int rdpProcessId = getFreerdpPid(connectionTask.getIp());
        // 判断日志是否包含"Loaded fake backend for rdpsnd"
        if (StringUtils.isNotBlank(logInfo) && StringUtils.contains(logInfo, "Loaded fake backend for rdpsnd")
                && rdpProcessId != -1) {
            // 记录连接情况
            connectionResult.setRdpProcessId(rdpProcessId);
            connectionResult.setTaskResultMessage(TaskResultMessage.CONNECTION_SUCCESS);
            connectionResult.setStatus(2);
            // This entry is what later lets existAvailableConnection share the connection and
            // closeConnection count it down; it replaces any stale entry for the same IP.
            RdpConnection rdpConnection = new RdpConnection(connectionTask.getIp(), rdpProcessId, filePath);
            connectionMap.put(connectionTask.getIp(), rdpConnection);
            LOGGER.info("Handle Connection : {} Success", connectionTask.toString());
        } else {
            // Without the success line or without a process id, the log text is matched against
            // known error phrases to choose the failure message.
            TaskResultMessage resultMsg = getResultMsg(logInfo);
            connectionResult.setTaskResultMessage(resultMsg);
            connectionResult.setStatus(3);
            LOGGER.error("Handle connection : {} Failed : {}", connectionTask.toString(), resultMsg.getMessage());
        }
    }

    /**
     * Validation runs first. Anything verify rejects becomes an AgentRuntimeException, which
     * startNewRdpConnection turns into a failed result.
     */
    private String getRdpCommand(RdpConnectionTask connectionTask) {
        if (verify(connectionTask)) {

            StringBuffer cmd = new StringBuffer();
            // Username and password are trimmed and passed through the WindowsCodec encoder before
            // being placed on the command line.
            String username = HWEncoder.encodeForOS(new WindowsCodec(), connectionTask.getUsername().trim());
            String password = HWEncoder.encodeForOS(new WindowsCodec(), connectionTask.getPassword().trim());
            int port = connectionTask.getPort();
            String ip = connectionTask.getIp();
            // IPv6 addresses are wrapped in brackets, e.g. fe80::1 becomes [fe80::1], while IPv4
            // addresses pass unchanged.
            if (CommonValidator.isIPv6Address(ip)) {
                ip = "[" + ip + "]";
            }
            // The last argument is the same <taskId>-<connectionId> name that openRdpConnection
            // uses for the log path it waits on.
            String fileName = HWEncoder.encodeForOS(new WindowsCodec(), getRdpLogFileName(connectionTask));
            cmd.append("start.bat ").append(username).append(" ").append(password).append(" ").append(ip).append(" ")
                    .append(port).append(" ").append(fileName);
            return cmd.toString();
        } else {
            LOGGER.error("Invalid RDP Connection Request");
            throw new AgentRuntimeException("Invalid RDP Connection Request");
        }
    }

    /**
     * 关闭rdp连接
     */
    private void closeConnection(RdpConnectionTask connectionTask) {
        // Closing kills the process id sent with the task, not the one recorded in the map. With
        // no map entry, that pid is simply killed. Otherwise the count is lowered: from 2 it drops
        // to 1 and the process is kept for the other task; from 1 it drops to 0, the process is
        // killed, its log deleted and the entry removed.
        RdpConnection rdpConnection = connectionMap.get(connectionTask.getIp());
        int pid = connectionTask.getRdpProcessId();
        // 内存中不存在连接任务
        if (rdpConnection == null) {
            // 杀掉指定pid的进程
            ProcessUtils.killProcessByPid(String.valueOf(pid));
        } else if (rdpConnection.decreaseTaskNumAndGet() <= 0) {
            // 杀掉指定pid的连接
            ProcessUtils.killProcessByPid(String.valueOf(pid));
            // 删除连接日志
            CommonFileTool.deleteFile(rdpConnection.getLogFilePath());
            // Removing the entry keeps a later open for this IP from trying to share a closed
            // process.
            connectionMap.remove(connectionTask.getIp());
        } else {
            LOGGER.info("No need to close rdp connection for connection is shared with other task");
        }
        // The result is posted with status 5, the closed state, in every branch, including when
        // the process was kept for another task.
        RdpConnectionResult connectionResult = new RdpConnectionResult();
        connectionResult.setType(ConnectionTaskType.CLOSE.getType());
        // 已关闭rdp连接
        connectionResult.setStatus(5);
        connectionResult.setTime((new Date()).getTime());
        connectionResult.setConnectionId(connectionTask.getConnectionId());
        AgentHttpClientFactory.getHttpClient().sendJsonRequest(HttpUrlHolder.connectionSendResultUrl(),
                JsonUtils.toString(connectionResult));
        AuditLogService.log("close rdp connection",
                "connection id:" + connectionTask.getConnectionId() + ",rdp process id:"
                        + connectionTask.getRdpProcessId(),
                "", "success");
        LOGGER.info("Handle Connection : {} Success", connectionTask.toString());
    }

    /**
     * 获取rdp连接日志内容
     */
    private String getRdpConnectionLogInfo(String fileName)
            throws InterruptedException, ExecutionException, TimeoutException {
        // A fresh single-thread executor per open runs GetLogInfo. future.get waits at most
        // TIMEOUT seconds and throws TimeoutException past that, which makes the open fail.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        GetLogInfo logInfo = new GetLogInfo(fileName);
        Future<String> future = executor.submit(logInfo);
        try {
            future.get(TIMEOUT, TimeUnit.SECONDS);
        } finally {
            executor.shutdown();
        }
        // The text comes from the GetLogInfo field, which call sets just before returning, so
        // after a completed get it holds the final log.
        return logInfo.getLogInfo();
    }

    /**
     * Searches process command lines for one that contains the IP and the text rdp, and returns
     * the process id listed after it. Returns -1 when none matches.
     */
    private static Integer getFreerdpPid(String pidFilter) throws IOException, InterruptedException {
        int pid = -1;
        List<String> command = Arrays.asList("cmd", "/c",
                "wmic process get commandline,processid/value %s");
        List<String> responseList = ProcessUtils.executeCmdWithReturn(command, Collections.singletonList(""));
        int index = 0;
        boolean found = false;
        Pattern filterPattern = Pattern.compile("(?<![\\w.])" + Pattern.quote(pidFilter) + "(?![\\w.])");
        for (String str : responseList) {
            // index is raised before the test. After a match at position i it therefore points at
            // i + 1, the line after the matching command line, where the process id value is read.
            index++;
            // 只匹配含有指定过滤关键字以及基本的特征关键字
            if (filterPattern.matcher(str).find() && StringUtils.contains(str, "rdp")
                    && !StringUtils.contains(str, "cmd /c")) {
                found = true;
                break;
            }
        }
        if (found && StringUtils.isNotEmpty(responseList.get(index))) {
            // substring(10) removes a 10-character prefix, the length of "ProcessId=" in the
            // key=value output, leaving the number; e.g. "ProcessId=4312" gives 4312.
            String pidStr = responseList.get(index).substring(10);
            pid = Integer.parseInt(pidStr);
        }
        return pid;
    }

    /**
     * Rejects empty values, an IP that CommonValidator does not accept, and any name or password
     * containing whitespace. Trimming happens first, so only inner spaces fail.
     */
    private boolean verify(RdpConnectionTask connectionTask) {
        String ip = connectionTask.getIp();
        String name = connectionTask.getUsername().trim();
        String passWord = connectionTask.getPassword().trim();
        if (StringUtils.isEmpty(ip) || StringUtils.isEmpty(name) || StringUtils.isEmpty(passWord)) {
            return false;
        }
        // 判断IP是否合法
        return CommonValidator.validateIpAddress(ip) && validateNameOrPassword(name) && validateNameOrPassword(passWord);
    }

    private boolean validateNameOrPassword(String name) {
        // 不能包含空格
        String regexp = "\\S*";
        // Pattern.matches tests the whole string, so one whitespace character anywhere fails.
        // Empty strings pass here but were already rejected in verify.
        boolean result = Pattern.matches(regexp, name);
        if (!result) {
            LOGGER.error("Validate Name or Password failed!  Value cannot contain spaces.");
        }
        return result;
    }

    /**
     * Returns the message for the first error key found in the log text, ignoring case, in the
     * iteration order of the map RdpErrorLog supplies. When no key matches, or the log is null,
     * CONNECTION_FAILED_UNKNOWN is returned.
     */
    private TaskResultMessage getResultMsg(String logInfo) {
        Map<String, String> retErrorMap = RdpErrorLog.getMap();
        Set<Map.Entry<String, String>> entrySet = retErrorMap.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String key = entry.getKey();
            if (StringUtils.containsIgnoreCase(logInfo, key)) {
                String errorMsg = retErrorMap.get(key);
                // 日志中包含key
                LOGGER.error(key + ":" + errorMsg);
                return TaskResultMessage.getTaskResultMessageByMessage(errorMsg);
            }
        }
        LOGGER.error("Connect failed. Please check freerdp log.");
        return TaskResultMessage.CONNECTION_FAILED_UNKNOWN;
    }

    /**
     * Shared by the log path and the start.bat argument, so both refer to the same file.
     */
    private String getRdpLogFileName(RdpConnectionTask rdpConnectionTask) {
        return rdpConnectionTask.getTaskId() + "-" + rdpConnectionTask.getConnectionId();
    }

    /**
     * Both paths are made canonical first, so segments such as ..\ are resolved before comparing.
     * Requiring the separator after the folder means a sibling such as ...\log2\x.log does not
     * pass as being inside ...\log.
     */
    private static void checkLogFilePath(String filePath) throws IOException {
        String logDir = FileUtils.getFile(RDP_CLIENT_PATH, "log").getCanonicalPath();
        String canonicalFile = FileUtils.getFile(filePath).getCanonicalPath();
        if (!canonicalFile.startsWith(logDir + File.separator)) {
            throw new IOException("Invalid rdp log file path.");
        }
    }

}
