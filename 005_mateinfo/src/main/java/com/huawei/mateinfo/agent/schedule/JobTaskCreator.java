/*
 * Runs when a scheduled Quartz trigger fires and starts the procedure it names. The procedure id
 * comes from the trigger's data map; the procedure and its schedule are loaded, and the schedule
 * id is set on the procedure. If the schedule service says the procedure cannot be triggered now,
 * a not-triggered history entry is saved, a one-time schedule is removed and the play icon is
 * refreshed. Otherwise, local procedures run through their list item controller and platform
 * procedures run through the procedure manager controller.
 */
package com.huawei.mateinfo.agent.schedule;

import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.controller.procedure.ProcedureListItemController;
import com.huawei.mateinfo.agent.gui.controller.procedure.ProcedureManagerController;
import com.huawei.mateinfo.agent.gui.service.procedure.ProcedureExecuteService;
import com.huawei.mateinfo.agent.gui.service.procedure.ProcedureManagerService;
import com.huawei.mateinfo.agent.gui.service.procedure.ProcedureScheduleService;
import com.huawei.mateinfo.agent.gui.service.procedure.TaskHistoryService;
import com.huawei.mateinfo.agent.model.LocalProcedure;
import com.huawei.mateinfo.agent.model.ProcedureSource;
import com.huawei.mateinfo.agent.model.TaskScheduled;
import com.huawei.mateinfo.agent.repository.LocalProcedureRepository;
import com.huawei.mateinfo.agent.repository.TaskScheduledRepository;

import java.util.Date;
import java.util.Objects;

import javax.annotation.Resource;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Agent quartz job that runs a scheduled procedure
 */
@Component
@PersistJobDataAfterExecution
public class JobTaskCreator implements Job {
    private static final Logger LOGGER = LoggerFactory.getLogger(JobTaskCreator.class);

    @Resource
    private LocalProcedureRepository localProcedureRepository;

    @Resource
    private TaskScheduledRepository taskScheduledRepository;

    @Resource
    private ProcedureManagerService procedureManagerService;

    @Resource
    private ProcedureExecuteService procedureExecuteService;

    @Resource
    private ProcedureScheduleService procedureScheduleService;

    @Resource
    private TaskHistoryService taskHistoryService;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        // Read from the trigger rather than the job, which matches where registerJob copies the
        // schedule data.
        JobDataMap jobDataMap = jobExecutionContext.getTrigger().getJobDataMap();
        long procedureId = jobDataMap.getLong("procedureId");
        // A procedure deleted after scheduling ends this run with AgentRuntimeException.
        LocalProcedure localProcedure = localProcedureRepository.findById(procedureId)
            .orElseThrow(() -> new AgentRuntimeException("procedure not exist"));
        TaskScheduled taskScheduled = taskScheduledRepository.findByProcedureId(procedureId);
        // The schedule id is set before any service sees the procedure, so the history and
        // once-removal calls below receive it.
        localProcedure.setScheduledId(taskScheduled.getId());
        // Checked before the run is logged, so a refused firing never reaches either execute path.
        if (!procedureScheduleService.canBeTriggered(localProcedure)) {
            LOGGER.warn("procedure: {}, version: {} trigger not executed, source does not match connection status!",
                localProcedure.getProcedureName(), localProcedure.getVersion());
            taskHistoryService.saveNotTriggerTaskHistory(localProcedure);
            procedureExecuteService.removeScheduleIfOnce(localProcedure);
            refreshPlayIcon(localProcedure);
            return;
        }

        LOGGER.info("scheduled task execute time: {}, procedure: {}, version: {}", new Date().toString(),
            localProcedure.getProcedureName(), localProcedure.getVersion());

        // Local procedures need a list item controller registered under their unique id; other
        // sources go to the manager controller.
        if (ProcedureSource.LOCAL.getSource().equals(localProcedure.getSource())) {
            // for local procedure
            ProcedureListItemController listItemController = ControllerManager
                .getController(ProcedureListItemController.class, localProcedure.getUniqueId());
            // There is no icon refresh here, because refreshPlayIcon would look up the same
            // missing controller and do nothing.
            if (Objects.isNull(listItemController)) {
                LOGGER.warn("procedure: {}, version: {} trigger not executed, list item controller not found!",
                    localProcedure.getProcedureName(), localProcedure.getVersion());
                taskHistoryService.saveNotTriggerTaskHistory(localProcedure);
                procedureExecuteService.removeScheduleIfOnce(localProcedure);
                return;
            }
            listItemController.executeRobot(localProcedure);
        } else {
            // for platform procedure
            ControllerManager.getController(ProcedureManagerController.class).executeProcedure(localProcedure);
            // Refreshed after the hand-off, using the list item controller when one exists for
            // this procedure.
            refreshPlayIcon(localProcedure);
        }
    }

    /**
     * Looks up the list item controller by unique id and skips the refresh when none is
     * registered.
     */
    private void refreshPlayIcon(LocalProcedure localProcedure) {
        ProcedureListItemController procedureListItemController = ControllerManager
            .getController(ProcedureListItemController.class, localProcedure.getUniqueId());
        if (Objects.nonNull(procedureListItemController)) {
            procedureListItemController.refreshPlayIcon();
        }
    }
}
