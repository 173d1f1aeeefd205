package com.huawei.mateinfo.agent.service.task.procedure;

import lombok.Getter;
import lombok.Setter;

/**
 * A line of a procedure's live log as pushed to the management center; a pushed snippet carries
 * the lines as JSON in log, with its index and line count.
 */
@Getter
@Setter
public class ProcedureLogInfo {
    private Long jobId;

    private Long taskId;

    private String log;

    private Long logTime;

    private String workstationId;

    private Long line;

    private Long logIndex;

    private Long lineCount;
}
