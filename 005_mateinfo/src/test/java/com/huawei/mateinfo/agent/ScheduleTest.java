package com.huawei.mateinfo.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.gui.service.procedure.ProcedureScheduleService;
import com.huawei.mateinfo.agent.model.LocalProcedure;
import com.huawei.mateinfo.agent.model.ProcedureSource;
import com.huawei.mateinfo.agent.model.TaskHistory;
import com.huawei.mateinfo.agent.model.TaskScheduled;
import com.huawei.mateinfo.agent.repository.LocalProcedureRepository;
import com.huawei.mateinfo.agent.repository.TaskHistoryRepository;
import com.huawei.mateinfo.agent.repository.TaskScheduledRepository;
import com.huawei.mateinfo.agent.spi.ClientBeanFactory;
import com.huawei.mateinfo.ipa.runtime.spi.schedule.ScheduleType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A schedule registered through ProcedureScheduleService is stored, fires through Quartz and runs
 * JobTaskCreator with its Spring fields set. The agent is offline, so the management-center
 * procedure is not run: the firing is recorded as skipped and the once-only schedule removed.
 */
class ScheduleTest {
    @BeforeAll
    static void start() throws Exception {
        TestContext.get();
    }

    @Test
    void onceScheduleFiresJobTaskCreator() throws Exception {
        LocalProcedure procedure = new LocalProcedure();
        procedure.setProcedureName("scheduled-procedure");
        procedure.setVersion("1.0");
        procedure.setJobId(7L);
        procedure.setProcedureId(70L);
        procedure.setSource(ProcedureSource.MC.getSource());
        procedure = ClientBeanFactory.getBean(LocalProcedureRepository.class).save(procedure);
        TaskScheduled scheduled = new TaskScheduled();
        scheduled.setProcedureId(procedure.getId());
        scheduled.setScheduleType(ScheduleType.ONCE.getType());
        scheduled.setStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(
            System.currentTimeMillis() + 2000)));
        ClientBeanFactory.getBean(ProcedureScheduleService.class).createScheduleTask(scheduled);
        TaskScheduledRepository schedules = ClientBeanFactory.getBean(TaskScheduledRepository.class);
        assertNotNull(schedules.findByProcedureId(procedure.getId()));

        TaskHistory skipped = null;
        for (int i = 0; i < 60 && skipped == null; i++) {
            Thread.sleep(250);
            Long procedureId = procedure.getId();
            skipped = ClientBeanFactory.getBean(TaskHistoryRepository.class).findAll().stream()
                .filter(history -> Objects.equals(history.getProcedureId(), procedureId)).findFirst()
                .orElse(null);
        }
        assertNotNull(skipped, "the schedule did not fire");
        assertEquals("schedule.trigger.skip", skipped.getErrorMsg());
        assertEquals("scheduled-procedure", skipped.getProcedureName());
        Thread.sleep(500);
        assertNull(schedules.findByProcedureId(procedure.getId()));
    }

    @Test
    void scheduleThatNeverFiresIsRefusedAndNotStored() {
        TaskScheduled scheduled = new TaskScheduled();
        scheduled.setScheduleType(ScheduleType.CRON.getType());
        scheduled.setCron("0 0 0 1 1 ? 2000");
        assertRefusedAndNotStored(scheduled);
    }

    @Test
    void onceScheduleInThePastIsRefusedAndNotStored() {
        TaskScheduled scheduled = new TaskScheduled();
        scheduled.setScheduleType(ScheduleType.ONCE.getType());
        scheduled.setStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(
            System.currentTimeMillis() - 60000)));
        assertRefusedAndNotStored(scheduled);
    }

    private void assertRefusedAndNotStored(TaskScheduled scheduled) {
        LocalProcedure procedure = new LocalProcedure();
        procedure.setSource(ProcedureSource.LOCAL.getSource());
        procedure = ClientBeanFactory.getBean(LocalProcedureRepository.class).save(procedure);
        scheduled.setProcedureId(procedure.getId());
        ProcedureScheduleService service = ClientBeanFactory.getBean(ProcedureScheduleService.class);
        AgentRuntimeException e = assertThrows(AgentRuntimeException.class,
            () -> service.createScheduleTask(scheduled));
        assertEquals("schedule.invalid.cronOnceBeforeTime", e.getMessageI18nKey());
        assertNull(ClientBeanFactory.getBean(TaskScheduledRepository.class).findByProcedureId(procedure.getId()));
    }
}
