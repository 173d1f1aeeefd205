/*
 * Keeps one shared, thread-safe registry of per-task context objects keyed by task uid.
 * initTaskContext creates an entry and removeTaskContext drops it. The other accessors look a
 * context up by uid and read or set its procedure directory, result JSON, execution result or
 * output handler. They therefore need the context registered first, and otherwise get a null
 * lookup.
 */
package com.huawei.mateinfo.agent.service.task.procedure;

import com.huawei.mateinfo.agent.service.task.dto.TaskExcResult;
import com.huawei.mateinfo.agent.service.task.dto.TaskInfo;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TaskContextManager {

    /**
     * A later initTaskContext with the same uid replaces the earlier context.
     */
    private ConcurrentHashMap<String, TaskContext> contextMap = new ConcurrentHashMap();
    private static final TaskContextManager INSTANCE = new TaskContextManager();

    public static TaskContextManager getInstance(){
        return INSTANCE;
    }

    private TaskContextManager() {

    }

    public void initTaskContext(TaskInfo taskInfo, TaskExcResult taskExcResult) {
        TaskContext taskContext = new TaskContext(taskInfo, taskExcResult);
        contextMap.put(taskInfo.getUid(), taskContext);
    }

    public void setResultJson(String taskUid,String resultJson){
        contextMap.get(taskUid).setResultJson(resultJson);
    }

    public void setProcedureDir(String taskUid,String procedureDir){
        getTaskContext(taskUid).setProcedureDir(procedureDir);
    }

    public String getProcedureDir(String taskUid){
        return getTaskContext(taskUid).getProcedureDir();
    }

    public TaskExcResult getTaskExeResult(String taskUid){
        return getTaskContext(taskUid).getTaskExcResult();
    }

    public TaskContext getTaskContext(String taskUid) {
        return contextMap.get(taskUid);
    }

    public void removeTaskContext(String taskUid){
        contextMap.remove(taskUid);
    }

    public ProcedureOutputHandler getProcedureOutPutHandler(String taskUid){
        return contextMap.get(taskUid).getProcedureOutputHandler();
    }

    /**
     * Reports each context's task id rather than the uid used as map key, as a snapshot list;
     * getTaskContextList instead returns the live map view, which reflects later additions and
     * removals.
     */
    public List<String> getRunningTaskIdList() {
        List<String> taskIdList = new LinkedList<>();
        for (TaskContext taskContext : contextMap.values()) {
            taskIdList.add(taskContext.getTaskInfo().getId());
        }
        return taskIdList;
    }

    public Collection<TaskContext> getTaskContextList(){
        return contextMap.values();
    }
}
