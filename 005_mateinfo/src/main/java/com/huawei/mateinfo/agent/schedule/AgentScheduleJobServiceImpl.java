/*
 * Registers and removes Quartz jobs on an injected Scheduler for the schedule SPI. registerJob
 * builds a JobDetail and a trigger that share one key, with the business id as the name within the
 * group, so deleteJob can rebuild both keys from that name alone. getTrigger picks a cron,
 * one-time or repeating trigger by schedule type. The caller's data map is copied onto the
 * trigger, and a trigger with no first firing, or with an explicit start already past, is refused
 * before Quartz sees it. SchedulerException is rethrown wrapped in AgentRuntimeException.
 */
package com.huawei.mateinfo.agent.schedule;

import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.ipa.exception.IPARuntimeException;
import com.huawei.mateinfo.ipa.runtime.spi.schedule.ScheduleJobInfo;
import com.huawei.mateinfo.ipa.runtime.spi.schedule.ScheduleJobService;
import com.huawei.mateinfo.ipa.runtime.spi.schedule.ScheduleType;

import java.util.Date;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections4.MapUtils;
import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.spi.OperableTrigger;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Agent quartz schedule job service
 */
@Service
public class AgentScheduleJobServiceImpl implements ScheduleJobService {
    private static final Logger LOGGER = LoggerFactory.getLogger(AgentScheduleJobServiceImpl.class);

    @Resource
    private Scheduler scheduler;

    @Override
    public boolean registerJob(ScheduleJobInfo scheduleJobInfo) {
        JobDetail jobDetail = JobBuilder.newJob(scheduleJobInfo.getJobClazz())
            .withIdentity(String.valueOf(scheduleJobInfo.getBusinessId()), scheduleJobInfo.getGroup()).build();
        Trigger trigger = getTrigger(scheduleJobInfo);

        // Values go into the trigger's JobDataMap, which is where JobTaskCreator reads
        // procedureId; a null or empty map adds nothing.
        Map<String, Object> data = scheduleJobInfo.getData();
        if (MapUtils.isNotEmpty(data)) {
            data.forEach((key, value) -> trigger.getJobDataMap().put(key, value));
        }

        // a trigger that would never fire cannot be scheduled
        Date ftDate = ((OperableTrigger) trigger).computeFirstFireTime(null);
        // For example, a one-time or repeat start time in the past, or a cron expression with no
        // future match, is rejected before it reaches Quartz.
        if (Objects.isNull(ftDate) || (scheduleJobInfo.getStartType() == null
            && scheduleJobInfo.getScheduleType() != ScheduleType.CRON.getType() && ftDate.before(new Date()))) {
            // With a startType set, the trigger has no startAt and starts at build time, so only
            // the missing-fire-time check applies to it.
            throw new AgentRuntimeException("schedule.invalid.cronOnceBeforeTime");
        }

        // If a job or trigger with the same key is already stored, Quartz throws
        // ObjectAlreadyExistsException, a SchedulerException that is wrapped below.
        try {
            scheduler.scheduleJob(jobDetail, trigger);
        } catch (SchedulerException e) {
            throw new AgentRuntimeException(e);
        }
        return true;
    }

    @Override
    public boolean deleteJob(String scheduleJobName, String group) {
        // Both keys reuse one name because registerJob gave the job and its trigger the same
        // identity.
        JobKey jobKey = new JobKey(scheduleJobName, group);
        TriggerKey triggerKey = new TriggerKey(scheduleJobName, group);
        try {
            JobDetail jobDetail = scheduler.getJobDetail(jobKey);
            // A job that is already gone counts as success, so repeated deletes return true
            // instead of failing.
            if (jobDetail == null || !scheduler.checkExists(jobKey)) {
                LOGGER.warn("Quartz job:{} is already delete", scheduleJobName);
                return true;
            }
            // The trigger is paused, then unscheduled, and then the job is deleted, which stops
            // new firings before anything is removed.
            scheduler.pauseTrigger(triggerKey);
            scheduler.unscheduleJob(triggerKey);
            scheduler.deleteJob(jobKey);
            return true;
        } catch (SchedulerException e) {
            throw new AgentRuntimeException(e);
        } finally {
            // Logged in finally, so the entry also appears after the early return or a thrown
            // exception.
            LOGGER.info("Delete quartz job id:{},group:{}", scheduleJobName, group);
        }
    }

    public boolean pauseJob(String scheduleJobName, String group) {
        // not implemented
        return false;
    }

    public boolean resumeJob(String scheduleJobName, String group) {
        // not implemented
        return false;
    }

    public boolean isExistJob(String scheduleJobName, String group) {
        // not implemented
        return false;
    }

    public String getScheduleName(String scheduleJobName) {
        // not implemented
        return null;
    }

    /**
     * Only the CRON, ONCE and REPEAT type values produce a trigger; any other value leaves it null
     * and is rejected.
     */
    private Trigger getTrigger(ScheduleJobInfo rpaJob) {
        Trigger trigger = null;
        if (rpaJob.getScheduleType() == ScheduleType.CRON.getType()) {
            trigger = buildCronTrigger(rpaJob);
        } else if (rpaJob.getScheduleType() == ScheduleType.ONCE.getType()) {
            trigger = buildOnceTrigger(rpaJob);
        } else if (rpaJob.getScheduleType() == ScheduleType.REPEAT.getType()) {
            trigger = buildRepeatTrigger(rpaJob);
        }
        if (trigger == null) {
            throw new AgentRuntimeException("Input schedule info invalid");
        }
        return trigger;
    }

    private Trigger buildRepeatTrigger(ScheduleJobInfo rpaJob) {
        SimpleScheduleBuilder repeatJobSchedule = buildRepeatScheduleByJob(rpaJob);
        return getStartTimeTrigger(rpaJob).withIdentity(String.valueOf(rpaJob.getBusinessId()), rpaJob.getGroup())
            .withSchedule(repeatJobSchedule).build();
    }

    // repeat count 0 runs once, -1 repeats forever, otherwise runs that many times in total
    private SimpleScheduleBuilder buildRepeatScheduleByJob(ScheduleJobInfo rpaJob) {
        SimpleScheduleBuilder simpleScheduleBuilder;
        // A count of 0 sets no interval, since a single firing needs none.
        if (rpaJob.getRepeatCount() == 0) {
            simpleScheduleBuilder = SimpleScheduleBuilder.simpleSchedule().withRepeatCount(0);
        } else if (rpaJob.getRepeatCount() == -1) {
            simpleScheduleBuilder = SimpleScheduleBuilder.simpleSchedule().repeatForever()
                .withIntervalInSeconds(rpaJob.getRepeatInterval());
        } else {
            // Quartz counts repeats after the first firing, hence the minus one: count 3 with
            // interval 60 gives withRepeatCount(2), which fires at the start, at +60 s and at +120
            // s.
            simpleScheduleBuilder = SimpleScheduleBuilder.simpleSchedule().withRepeatCount(rpaJob.getRepeatCount() - 1)
                .withIntervalInSeconds(rpaJob.getRepeatInterval());
        }
        return simpleScheduleBuilder;
    }

    private Trigger buildCronTrigger(ScheduleJobInfo rpaJob) {
        // Checked up front so that a bad expression surfaces as IPARuntimeException rather than as
        // the parse error cronSchedule raises.
        if (!CronExpression.isValidExpression(rpaJob.getCron())) {
            throw new IPARuntimeException("corn expression is not valid");
        }
        // Do-nothing misfire handling skips firings that were missed while the scheduler could not
        // run them, and waits for the next match.
        CronScheduleBuilder scheduleBuilder = CronScheduleBuilder.cronSchedule(rpaJob.getCron())
            .withMisfireHandlingInstructionDoNothing();
        // No startAt is set, so the cron trigger counts from the moment it is built.
        return TriggerBuilder.newTrigger().withIdentity(String.valueOf(rpaJob.getBusinessId()), rpaJob.getGroup())
            .withSchedule(scheduleBuilder).build();
    }

    private Trigger buildOnceTrigger(ScheduleJobInfo rpaJob) {
        // A plain simpleSchedule has a repeat count of 0, so the trigger fires once at its start
        // time.
        return getStartTimeTrigger(rpaJob).withIdentity(String.valueOf(rpaJob.getBusinessId()), rpaJob.getGroup())
            .withSchedule(SimpleScheduleBuilder.simpleSchedule()).build();
    }

    private TriggerBuilder<Trigger> getStartTimeTrigger(ScheduleJobInfo rpaJob) {
        // With a startType set, the builder keeps Quartz's default start, which is the build time;
        // otherwise startTime is read as epoch milliseconds.
        if (rpaJob.getStartType() != null) {
            return TriggerBuilder.newTrigger();
        }
        return TriggerBuilder.newTrigger().startAt(new Date(rpaJob.getStartTime()));
    }
}
