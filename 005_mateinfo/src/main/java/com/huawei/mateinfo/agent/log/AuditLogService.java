package com.huawei.mateinfo.agent.log;

import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.service.task.dto.TaskExcResult;
import com.huawei.mateinfo.agent.service.task.dto.TaskInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The agent's audit trail: one line per operation (time, OS user, operation, target, detail,
 * result) appended to logs/audit.log of the install directory. Needs no Spring context, so the
 * installer writes to it too.
 */
public final class AuditLogService {
    private static final Logger LOGGER = LoggerFactory.getLogger(AuditLogService.class);

    /**
     * Audit file name under the logs directory.
     */
    public static final String AUDIT_FILE_NAME = "audit.log";

    private static final String SEPARATOR = " | ";

    private AuditLogService() {
    }

    /**
     * Appends one audit entry.
     *
     * @param operation what was done
     * @param target    what it was done to
     * @param detail    more about it
     * @param result    its outcome
     */
    public static synchronized void log(String operation, String target, String detail, String result) {
        // The user is the OS account that runs this JVM. The time is local, with milliseconds.
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + SEPARATOR
            + System.getProperty("user.name") + SEPARATOR + clean(operation) + SEPARATOR + clean(target)
            + SEPARATOR + clean(detail) + SEPARATOR + clean(result) + System.lineSeparator();
        Path auditFile = Paths.get(InstallPaths.LOGS_PATH, AUDIT_FILE_NAME);
        try {
            // Creating the directories lets the very first entry write into a fresh install.
            Files.createDirectories(auditFile.getParent());
            Files.write(auditFile, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                StandardOpenOption.APPEND);
        } catch (IOException e) {
            // A failed write is not thrown to the caller; the lost entry goes to the normal log
            // instead.
            LOGGER.error("Failed to write audit log: {}", line, e);
        }
    }

    /**
     * Audits the end of a task from the management center; a missing result counts as failed.
     *
     * @param taskInfo   the task
     * @param taskResult its result, may be null
     */
    public static void auditResult(TaskInfo taskInfo, TaskExcResult taskResult) {
        // Only the exact text "success" counts, so "SUCCESS" or a null result is audited as
        // Failed.
        boolean isSuccess = Objects.nonNull(taskResult) && StringUtils.equals(taskResult.getResult(), "success");
        String detail = Objects.isNull(taskResult) ? "" : StringUtils.defaultString(taskResult.getResultMsg());
        // The task must not be null; its target reads as "<job name>-<id>".
        log("Execute task", taskInfo.getJobName() + "-" + taskInfo.getId(), detail,
            isSuccess ? "Success" : "Failed");
    }

    /**
     * Keeps an entry on one line.
     */
    private static String clean(String value) {
        // Null becomes empty, and each run of CR/LF becomes one space; for example "a\r\nb" gives
        // "a b".
        return StringUtils.defaultString(value).replaceAll("[\\r\\n]+", " ");
    }
}
