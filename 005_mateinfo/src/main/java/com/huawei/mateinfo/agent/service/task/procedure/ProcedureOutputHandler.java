/*
 * Collects a procedure's command output lines and uploads them in batches. handle is fed each
 * output line, turns it into a ProcedureLogInfo with job, task, workstation, time and a running
 * line number, and queues it. report is called periodically from the log queue manager. It drains
 * the queue, packs up to the last 500 entries into one JSON snippet record and posts it. On an
 * HTTP or agent error it puts the drained entries back on the queue.
 */
package com.huawei.mateinfo.agent.service.task.procedure;

import com.huawei.mateinfo.agent.config.HttpUrlHolder;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClient;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.agent.service.task.dto.TaskInfo;
import com.huawei.mateinfo.common.CmdPipeOutputHandler;
import com.huawei.mateinfo.ipa.common.agent.utils.AgentDateFormatter;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;
import com.huawei.mateinfo.ipa.runtime.http.HttpRuntimeException;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.compress.utils.Lists;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

/**
 * 采集过程日志处理类
 */
public class ProcedureOutputHandler implements CmdPipeOutputHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProcedureOutputHandler.class);

    /**
     * An unbounded LinkedBlockingQueue, so offer only fails at Integer.MAX_VALUE entries; one
     * thread adds lines here while the reporting thread drains it.
     */
    private BlockingQueue<ProcedureLogInfo> logQueue = new LinkedBlockingQueue<>();

    /**
     * Per-handler line counter starting at 1 and increased once per queued line; it is a plain
     * long, so it relies on handle being called from one thread.
     */
    private long currentLogLine = 1L;

    private TaskInfo taskInfo;

    private static final int MAX_LOG_LINE = 500;

    /**
     * Sequence number of each uploaded snippet, starting at 1; a snippet that fails to send still
     * consumes its index.
     */
    private volatile AtomicLong logIndex = new AtomicLong(1L);

    public ProcedureOutputHandler(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }

    @Override
    public void handle(String message) {
        // When real-time upload is off, lines are dropped and not kept for later.
        if (taskInfo.isUploadRealTimeLog()) {
            ProcedureLogInfo procedureLogInfo = parseLogToInfo(message, taskInfo);
            if (!logQueue.offer(procedureLogInfo)) {
                LOGGER.warn("logQueue is full!");
            }
        }
    }

    private ProcedureLogInfo parseLogToInfo(String log, TaskInfo currentTask) {
        ProcedureLogInfo logInfo = new ProcedureLogInfo();
        // Job and task ids must be numeric strings; otherwise parseLong throws
        // NumberFormatException out of handle.
        logInfo.setJobId(Long.parseLong(currentTask.getJobId()));
        logInfo.setTaskId(Long.parseLong(currentTask.getId()));
        logInfo.setLog(log);
        logInfo.setLogTime(parseLogTime(log));
        logInfo.setWorkstationId(RPAConfiguration.getAgentId());
        logInfo.setLine(currentLogLine++);
        return logInfo;
    }

    /**
     * Reads a timestamp from a leading "[...]" and cuts off a millisecond part after the last
     * comma, so "[T,456] msg" is parsed as "T". Lines without brackets or with an unparsable time
     * get the current time instead.
     */
    private Long parseLogTime(String log) {
        if (log.startsWith("[") && log.contains("]")) {
            String timeString = log.substring(1, log.indexOf("]"));
            int msIndex = timeString.lastIndexOf(",");
            if (msIndex > 0) {
                timeString = timeString.substring(0, msIndex);
            }
            try {
                return AgentDateFormatter.defaultParse(timeString);
            } catch (ParseException e) {
                return System.currentTimeMillis();
            }
        }
        return System.currentTimeMillis();
    }

    @Override
    public Charset getCharset() {
        return StandardCharsets.UTF_8;
    }

    /**
     * 日志上报
     */
    public void report() {
        List<ProcedureLogInfo> outputLogs = Lists.newArrayList();
        // drainTo moves every queued entry in one step, so lines added while the upload runs wait
        // for the next report.
        logQueue.drainTo(outputLogs);
        if (CollectionUtils.isNotEmpty(outputLogs)) {
            try {
                AgentHttpClient httpClient = AgentHttpClientFactory.getHttpClient();
                httpClient.sendJsonRequest(HttpUrlHolder.pushLogUrl(),
                        JsonUtils.toString(getLogSnippet(outputLogs)));
            } catch (AgentRuntimeException | HttpRuntimeException e) {
                LOGGER.error("Push task failed,rollback logs to queue ");
                rollbackToQueue(outputLogs);
            }
        }
    }

    private void rollbackToQueue(List<ProcedureLogInfo> outputLogs) {
        for (ProcedureLogInfo outputLog : outputLogs) {
            if (!logQueue.offer(outputLog)) {
                LOGGER.warn("logQueue is full!");
            }
        }
    }

    private List<ProcedureLogInfo> getLogSnippet(List<ProcedureLogInfo> outputLogs) {
        // Only the newest 500 entries are sent. For 620 drained entries subList(120, 620) is kept,
        // and the first 120 are neither sent nor requeued.
        if (outputLogs.size() > MAX_LOG_LINE) {
            outputLogs = outputLogs.subList(outputLogs.size() - MAX_LOG_LINE, outputLogs.size());
        }
        ProcedureLogInfo logSnippet = new ProcedureLogInfo();
        ProcedureLogInfo logLine = outputLogs.get(0);
        // Job, task, workstation, time and line fields of the snippet come from the oldest entry
        // that is kept.
        BeanUtils.copyProperties(logLine, logSnippet);
        // The log field carries the kept entries themselves as a JSON array, with lineCount
        // telling how many.
        logSnippet.setLog(JsonUtils.toString(outputLogs));
        logSnippet.setLogIndex(logIndex.getAndIncrement());
        logSnippet.setLineCount((long) outputLogs.size());
        return Collections.singletonList(logSnippet);
    }
}
