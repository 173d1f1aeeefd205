package com.huawei.mateinfo.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.mateinfo.agent.model.EventLog;
import com.huawei.mateinfo.agent.model.LocalProcedure;
import com.huawei.mateinfo.agent.model.ProcedureSource;
import com.huawei.mateinfo.agent.model.TaskHistory;
import com.huawei.mateinfo.agent.model.TaskScheduled;
import com.huawei.mateinfo.agent.repository.EventLogRepository;
import com.huawei.mateinfo.agent.repository.LocalProcedureRepository;
import com.huawei.mateinfo.agent.repository.TaskHistoryRepository;
import com.huawei.mateinfo.agent.repository.TaskScheduledRepository;
import com.huawei.mateinfo.agent.service.logs.EventLogService;
import com.huawei.mateinfo.agent.service.logs.EventType;
import com.huawei.mateinfo.agent.spi.ClientBeanFactory;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The repositories' given native SQL runs on the H2 file database, and the event log pages and
 * searches.
 */
class RepositoryQueryTest {
    @BeforeAll
    static void start() throws Exception {
        TestContext.get();
    }

    @Test
    void taskHistoriesSplitIntoRecentAndOlder() {
        TaskHistoryRepository repository = ClientBeanFactory.getBean(TaskHistoryRepository.class);
        repository.deleteAll();
        for (long i = 1; i <= 35; i++) {
            TaskHistory history = new TaskHistory();
            history.setEndTime(i);
            repository.save(history);
        }
        List<Long> recent = repository.getTaskHistoryList().stream().map(TaskHistory::getEndTime)
            .collect(Collectors.toList());
        List<Long> older = repository.getNotRecentTaskHistoryList().stream().map(TaskHistory::getEndTime)
            .collect(Collectors.toList());
        assertEquals(List.of(35L, 34L, 33L, 32L, 31L, 30L, 29L, 28L, 27L, 26L), recent);
        assertEquals(20, older.size());
        assertEquals(25L, older.get(0));
        assertEquals(6L, older.get(19));
    }

    @Test
    void earliestEventLogIsDeleted() {
        EventLogRepository repository = ClientBeanFactory.getBean(EventLogRepository.class);
        repository.deleteAll();
        for (long time : new long[] {300L, 100L, 200L}) {
            EventLog log = new EventLog();
            log.setTitle("t" + time);
            log.setCreateTime(time);
            repository.save(log);
        }
        repository.deleteEarliestLog();
        List<Long> left = StreamSupport.stream(repository.findAll().spliterator(), false)
            .map(EventLog::getCreateTime).sorted().collect(Collectors.toList());
        assertEquals(List.of(200L, 300L), left);
    }

    @Test
    void scheduledProceduresAreCountedBySource() {
        LocalProcedureRepository procedures = ClientBeanFactory.getBean(LocalProcedureRepository.class);
        TaskScheduledRepository schedules = ClientBeanFactory.getBean(TaskScheduledRepository.class);
        int localBefore = schedules.getCountBySource(ProcedureSource.LOCAL.getSource());
        int mcBefore = schedules.getCountBySource(ProcedureSource.MC.getSource());
        LocalProcedure procedure = new LocalProcedure();
        procedure.setProcedureName("counted");
        procedure.setSource(ProcedureSource.LOCAL.getSource());
        procedure = procedures.save(procedure);
        TaskScheduled scheduled = new TaskScheduled();
        scheduled.setProcedureId(procedure.getId());
        scheduled.setScheduleType(3);
        schedules.save(scheduled);
        assertEquals(localBefore + 1, schedules.getCountBySource(ProcedureSource.LOCAL.getSource()));
        assertEquals(mcBefore, schedules.getCountBySource(ProcedureSource.MC.getSource()));
    }

    @Test
    void eventLogsPageAndSearch() throws InterruptedException {
        ClientBeanFactory.getBean(EventLogRepository.class).deleteAll();
        EventLogService service = EventLogService.getInstance();
        for (int i = 0; i < 12; i++) {
            service.saveEventLog(EventType.INFO, "Connected " + i);
            Thread.sleep(2);
        }
        service.saveEventLog(EventType.ERROR, "Upload", "File {0} FAILED", "a.zip");
        assertEquals(2, service.getPageCount("", 10));
        assertEquals(3, service.queryByPage(1, 10, "").size());
        assertEquals("Upload", service.queryByPage(0, 10, "").get(0).getTitle());
        List<EventLog> found = service.queryByPage(0, 10, "failed");
        assertEquals(1, found.size());
        assertEquals("File a.zip FAILED", found.get(0).getDetails());
        assertEquals(1, service.getPageCount("nothing like this", 10));
    }

    @Test
    void eventDetailsWithoutParametersAreStoredAsGiven() {
        ClientBeanFactory.getBean(EventLogRepository.class).deleteAll();
        EventLogService service = EventLogService.getInstance();
        // an error event's stack trace, as ExceptionHandler saves it
        String trace = "java.lang.IllegalStateException: map {} of 'a'\n\tat demo.Main.run(Main.java:3)";
        service.saveEventLog(EventType.ERROR, "Failed", trace);
        assertEquals(trace, service.queryByPage(0, 10, "Failed").get(0).getDetails());
    }
}
