/*
 * Spring component that answers client-side queries about the agent's running task by delegating
 * to the AgentTaskService and TaskContextManager singletons. Reads of the current task go to the
 * task service. Per-task results, contexts and procedure directories are looked up by task uid in
 * the context manager. Writes change the TaskExcResult object that the context manager holds for
 * that uid rather than creating a new one.
 */
package com.huawei.mateinfo.agent.service.setting;

import com.huawei.mateinfo.agent.dto.ClientTaskInfo;
import com.huawei.mateinfo.agent.service.task.AgentTaskService;
import com.huawei.mateinfo.agent.service.task.dto.TaskExcResult;
import com.huawei.mateinfo.agent.service.task.dto.TaskInfo;
import com.huawei.mateinfo.agent.service.task.procedure.TaskContext;
import com.huawei.mateinfo.agent.service.task.procedure.TaskContextManager;
import com.huawei.mateinfo.agent.spi.ClientInfoService;
import com.huawei.mateinfo.ipa.common.agent.dto.ClientRequestDto;

import java.util.Objects;

import org.springframework.stereotype.Component;

@Component
public class AgentInfoService implements ClientInfoService {
    public ClientTaskInfo getCurrentTask() {
        return AgentTaskService.getInstance().getCurrentTask();
    }

    public void setCustomResult(String taskUid, String resultJson) {
        TaskContextManager.getInstance().getTaskExeResult(taskUid).setCustomResult(resultJson);
    }

    /**
     * Copies the current task's job and procedure identity into the request; if no task has been
     * pulled yet the DTO is left untouched. Job id and task id are strings parsed to longs, null
     * stays null, and a non-numeric value throws NumberFormatException.
     */
    public <T> void setRuntimeInfo(ClientRequestDto<T> clientRequestDto) {
        TaskInfo currentTask = AgentTaskService.getInstance().getCurrentTask();
        if (Objects.isNull(currentTask)) {
            return;
        }
        clientRequestDto.setJobId(currentTask.getJobId() == null ? null
                : Long.valueOf(Long.parseLong(currentTask.getJobId())));
        clientRequestDto.setJobName(currentTask.getJobName());
        clientRequestDto.setTaskId(currentTask.getId() == null ? null
                : Long.valueOf(Long.parseLong(currentTask.getId())));
        clientRequestDto.setProcedureId(currentTask.getProcedureId());
        clientRequestDto.setProcedureName(currentTask.getProcedureName());
    }

    public void stopTaskByUid(String uid) {
        AgentTaskService.getInstance().stopCurrentTask(uid);
    }

    public String getProcedurePath(String uid) {
        return TaskContextManager.getInstance().getProcedureDir(uid);
    }

    /**
     * Marks the task's result as "paused", stores the serialized procedure context with it, and
     * stamps the uid onto the result.
     */
    public void setResultProcedureContext(String taskUid, String procedureContext) {
        TaskExcResult taskExeResult = TaskContextManager.getInstance().getTaskExeResult(taskUid);
        taskExeResult.setUid(taskUid);
        taskExeResult.setResult("paused");
        taskExeResult.setProcedureContext(procedureContext);
    }

    public String getContextInfo(String uid) {
        TaskContext taskContext = TaskContextManager.getInstance().getTaskContext(uid);
        return taskContext.getTaskInfo().getProcedureContext();
    }
}
