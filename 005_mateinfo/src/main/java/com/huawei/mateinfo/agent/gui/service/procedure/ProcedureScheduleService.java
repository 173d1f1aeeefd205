/*
 * Manages scheduled runs of procedures by pairing a job in the scheduling service with a
 * TaskScheduled row, both tied to the procedure id. Creating or updating registers the job and
 * saves the row. Deleting removes the job, the row and the parameters bound to the schedule. Each
 * action is audited with the procedure's name and version. Every register and delete call uses the
 * group "agent-job", so a job is addressed by procedure id within that group.
 */
package com.huawei.mateinfo.agent.gui.service.procedure;

import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.log.AuditLogService;
import com.huawei.mateinfo.agent.model.LocalProcedure;
import com.huawei.mateinfo.agent.model.ProcedureSource;
import com.huawei.mateinfo.agent.model.TaskScheduled;
import com.huawei.mateinfo.agent.repository.LocalProcedureRepository;
import com.huawei.mateinfo.agent.repository.ProcedureParamRepository;
import com.huawei.mateinfo.agent.repository.TaskScheduledRepository;
import com.huawei.mateinfo.agent.schedule.JobTaskCreator;
import com.huawei.mateinfo.agent.spi.ClientStatusManager;
import com.huawei.mateinfo.ipa.runtime.spi.schedule.ScheduleJobInfo;
import com.huawei.mateinfo.ipa.runtime.spi.schedule.ScheduleJobService;
import com.huawei.mateinfo.ipa.runtime.spi.schedule.ScheduleType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * procedure schedule task manager
 */
@Service
@Transactional
public class ProcedureScheduleService {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProcedureScheduleService.class);

    @Resource
    private ScheduleJobService scheduleJobService;

    @Resource
    private TaskScheduledRepository taskScheduledRepository;

    @Resource
    private LocalProcedureRepository localProcedureRepository;

    @Resource
    private ProcedureParamRepository procedureParamRepository;

    /**
     * create new schedule task
     *
     * @param taskScheduled task new
     */
    public void createScheduleTask(TaskScheduled taskScheduled) {
        saveScheduleTask(taskScheduled);
        saveAuditLog(taskScheduled, "Create");
    }

    /**
     * delete specific schedule job
     *
     * @param taskScheduled schedule task
     */
    public void deleteScheduleTask(TaskScheduled taskScheduled) {
        // The job is addressed by the procedure id, the same business id saveScheduleTask
        // registers it under.
        scheduleJobService.deleteJob(taskScheduled.getProcedureId().toString(), "agent-job");
        taskScheduledRepository.deleteById(taskScheduled.getId());
        // Parameters saved for this schedule go with it, and parameters of other task types stay.
        procedureParamRepository.deleteAllByScheduledId(taskScheduled.getId());
        saveAuditLog(taskScheduled, "Delete");
    }

    /**
     * modify exist schedule task
     *
     * @param taskScheduled schedule task
     */
    public void updateScheduleTask(TaskScheduled taskScheduled) {
        // The old job is removed before the job is registered again with the new timing.
        scheduleJobService.deleteJob(taskScheduled.getProcedureId().toString(), "agent-job");
        saveScheduleTask(taskScheduled);
        saveAuditLog(taskScheduled, "Update");
    }

    /**
     * has task already exist in type
     * @param source local or mc
     * @return true if exist
     */
    public boolean hasScheduleTask(Integer source) {
        // source is a ProcedureSource value such as LOCAL or MC; true as soon as one matching row
        // exists.
        return taskScheduledRepository.getCountBySource(source) > 0;
    }

    /**
     * check if the procedure can be executed with current status, mc-online and local-offline
     * @param localProcedure local procedure
     * @return true if can be triggered
     */
    public boolean canBeTriggered(LocalProcedure localProcedure) {
        // Four cases: an MC procedure while online gives true, a local procedure while offline
        // gives true, and an MC procedure offline or a local procedure online gives false.
        boolean isOnlineRemote = ClientStatusManager.getInstance().isConnOnline()
                && ProcedureSource.MC.getSource().equals(localProcedure.getSource());
        boolean isOfflineLocal = ClientStatusManager.getInstance().isConnOffline()
                && ProcedureSource.LOCAL.getSource().equals(localProcedure.getSource());
        return isOnlineRemote || isOfflineLocal;
    }

    private void saveScheduleTask(TaskScheduled taskScheduled) {
        ScheduleJobInfo scheduleJobInfo = new ScheduleJobInfo();
        // Every type other than ONCE is registered as a cron job with start type 1.
        if (taskScheduled.getScheduleType() != ScheduleType.ONCE.getType()) {
            scheduleJobInfo.setScheduleType(ScheduleType.CRON.getType());
            scheduleJobInfo.setCron(taskScheduled.getCron());
            scheduleJobInfo.setStartType(1);
        } else {
            scheduleJobInfo.setScheduleType(ScheduleType.ONCE.getType());
            try {
                // The start time must match year-month-day hours:minutes:seconds on a 24-hour
                // clock and is parsed in the default time zone into epoch milliseconds.
                scheduleJobInfo.setStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .parse(taskScheduled.getStartTime()).getTime());
            } catch (ParseException e) {
                // On a parse error the job is not registered and the task is not saved.
                LOGGER.error("start time format incorrect!");
                throw new AgentRuntimeException("start time format incorrect!");
            }
            scheduleJobInfo.setStartType(null);
        }
        scheduleJobInfo.setGroup("agent-job");
        scheduleJobInfo.setJobClazz(JobTaskCreator.class);
        // The procedure id as a string is the job's business id, and the data map carries the same
        // id along with JobTaskCreator as the job class.
        scheduleJobInfo.setBusinessId(taskScheduled.getProcedureId().toString());
        Map<String, Object> data = new HashMap<>();
        data.put("procedureId", taskScheduled.getProcedureId());
        scheduleJobInfo.setData(data);
        // The job is registered before the row is saved, so a registration error leaves no row
        // behind.
        scheduleJobService.registerJob(scheduleJobInfo);
        taskScheduledRepository.save(taskScheduled);
    }

    private void saveAuditLog(TaskScheduled taskScheduled, String auditType) {
        // The procedure is looked up only for its name and version, and a missing one raises an
        // error.
        LocalProcedure localProcedure = localProcedureRepository.findById(taskScheduled.getProcedureId()).orElseThrow(
                () -> new AgentRuntimeException("procedure not exist"));
        // For example, auditType "Create" logs the action "Create Schedule" against the target
        // name-version.
        AuditLogService.log(auditType + " Schedule", localProcedure.getProcedureName() + "-"
                + localProcedure.getVersion(), auditType + " Schedule", "Success");
    }
}
