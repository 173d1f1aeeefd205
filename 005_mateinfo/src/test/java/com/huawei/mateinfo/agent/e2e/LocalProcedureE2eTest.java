package com.huawei.mateinfo.agent.e2e;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.controller.procedure.ProcedureListItemController;
import com.huawei.mateinfo.agent.gui.controller.procedure.ProcedureManagerController;
import com.huawei.mateinfo.agent.gui.service.procedure.LocalProcedureParser;
import com.huawei.mateinfo.agent.gui.service.procedure.ProcedureExecuteService;
import com.huawei.mateinfo.agent.gui.service.procedure.ProcedureManagerService;
import com.huawei.mateinfo.agent.gui.service.procedure.ProcedureParamService;
import com.huawei.mateinfo.agent.gui.service.procedure.ProcedureScheduleService;
import com.huawei.mateinfo.agent.model.LocalProcedure;
import com.huawei.mateinfo.agent.model.ProcedureParam;
import com.huawei.mateinfo.agent.model.ProcedureParams;
import com.huawei.mateinfo.agent.model.TaskHistory;
import com.huawei.mateinfo.agent.model.TaskScheduled;
import com.huawei.mateinfo.agent.model.TaskStatus;
import com.huawei.mateinfo.agent.model.TaskType;
import com.huawei.mateinfo.agent.repository.TaskHistoryRepository;
import com.huawei.mateinfo.agent.repository.TaskScheduledRepository;
import com.huawei.mateinfo.agent.service.certificate.CertificateManager;
import com.huawei.mateinfo.agent.spi.ClientBeanFactory;
import com.huawei.mateinfo.ipa.common.agent.param.ParamType;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;
import com.huawei.mateinfo.ipa.common.utils.PasswordUtil;
import com.huawei.mateinfo.ipa.runtime.spi.schedule.ScheduleType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Local procedures as a user runs them on the started agent (offline): scan with signature checks,
 * run now with parameters, stop a running one, schedules; the robot is the stand-in of stubs/robot.
 */
class LocalProcedureE2eTest {
    /** one parameter of each kind a user fills in, and the stand-in's two steering parameters */
    private static final String PARAMETERS = "{\"arguments\":["
        + "{\"name\":\"greeting\",\"type\":\"string\",\"value\":\"hello\"},"
        + "{\"name\":\"count\",\"type\":\"number\",\"value\":\"3\"},"
        + "{\"name\":\"flag\",\"type\":\"boolean\",\"value\":\"true\"},"
        + "{\"name\":\"secret\",\"type\":\"sensitive\",\"value\":\"\"},"
        + "{\"name\":\"login\",\"type\":\"credential\","
        + "\"value\":\"{\\\"username\\\":\\\"bob\\\",\\\"password\\\":\\\"\\\"}\"},"
        + "{\"name\":\"report\",\"type\":\"attachment\",\"value\":\"\"},"
        + "{\"name\":\"sleep_seconds\",\"type\":\"number\",\"value\":\"0\"},"
        + "{\"name\":\"fail_message\",\"type\":\"string\",\"value\":\"\"}]}";

    /**
     * Its certificate is imported once in start; procedures signed with it scan as VALID_TRUSTED.
     */
    private static File trustedSigner;

    @BeforeAll
    static void start() throws Exception {
        // Skips the whole class when there is no display with a system tray.
        E2eAgent.start();
        trustedSigner = Procedures.signer("trusted-designer");
        // Goes into the process keystore under its own alias; this is the store the trust status
        // is checked against.
        CertificateManager.importCerts(UserPaths.AGENT_KEYSTORE_PROCESSES, trustedSigner.getPath(), "robot_trusted");
    }

    @Test
    void scanShowsProceduresWithTheirTrustAndTheUserTrustsAForeignSigner() throws Exception {
        File scanDir = new File(RPAConfiguration.getProcedureScanPath());
        // Never imported, so its procedures start as VALID_UNTRUSTED.
        File foreignSigner = Procedures.signer("foreign-designer");
        Procedures.write(scanDir, "scan-signed", PARAMETERS, trustedSigner, false);
        Procedures.write(scanDir, "scan-foreign", PARAMETERS, foreignSigner, false);
        Procedures.write(scanDir, "scan-unsigned", PARAMETERS, null, false);
        // Same foreign signer, but the last argument set to true. It must end up VALID_FAILED, not
        // VALID_UNTRUSTED.
        Procedures.write(scanDir, "scan-tampered", PARAMETERS, foreignSigner, true);
        scan();
        assertEquals("VALID_TRUSTED", procedure("scan-signed").getTrustStatus());
        assertEquals("INCOMPLETE", procedure("scan-unsigned").getTrustStatus());
        // a signature that does not match: not runnable until the user overrides it
        assertEquals("VALID_FAILED", procedure("scan-tampered").getTrustStatus());
        LocalProcedure foreign = procedure("scan-foreign");
        assertEquals("VALID_UNTRUSTED", foreign.getTrustStatus());
        assertNotNull(itemController(foreign), "the list shows the procedure");

        // the user trusts it (the warning button): its certificate is imported, so the signer's
        // next procedure is trusted at once; its procedure changed after signing stays refused
        CertificateManager.importCerts(UserPaths.AGENT_KEYSTORE_PROCESSES,
            LocalProcedureParser.getCertFile(foreign.getUnzipPath()).getPath(), "robot_foreign");
        // The certificate import above is what makes the signer trusted for later packages;
        // trustProcedure marks this one procedure.
        ProcedureManagerService.getInstance().trustProcedure(foreign);
        // Written only after the import, so it must come out trusted on the next scan without its
        // own trustProcedure.
        Procedures.write(scanDir, "scan-foreign-next", PARAMETERS, foreignSigner, false);
        scan();
        assertEquals("VALID_TRUSTED", procedure("scan-foreign").getTrustStatus());
        assertEquals("VALID_TRUSTED", procedure("scan-foreign-next").getTrustStatus());
        // Trusting the signer does not lift a failed signature check.
        assertEquals("VALID_FAILED", procedure("scan-tampered").getTrustStatus());
    }

    @Test
    void runNowPassesEveryKindOfParameterAndRecordsTheRun() throws Exception {
        LocalProcedure procedure = scanned("run-now");
        // The attachment parameter carries a real file path; the robot logs that path as given.
        File attachment = File.createTempFile("report", ".txt");
        // Only these three values change; the rest keep the package's defaults through
        // getOrDefault.
        setRunNowParameters(procedure, Map.of("secret", "s3cret",
            "login", "{\"username\":\"bob\",\"password\":\"pw\"}", "report", attachment.getPath()));

        TaskHistory history = runNow(procedure);
        assertEquals(TaskStatus.SUCCESS.getStatus(), history.getStatus());
        String log = FileUtils.readFileToString(new File(history.getLogPath(), "result.log"), StandardCharsets.UTF_8);
        assertTrue(log.contains("parameter greeting (string) = hello"), log);
        assertTrue(log.contains("parameter count (number) = 3"), log);
        assertTrue(log.contains("parameter flag (boolean) = true"), log);
        assertTrue(log.contains("parameter report (attachment) = " + attachment.getPath()), log);
        assertTrue(log.contains("parameter login (credential) = user bob"), log);
        // The sensitive value is masked in the robot's log, although the robot received it.
        assertTrue(log.contains("parameter secret (sensitive) = ******"), log);
        // the robot got the sensitive value encrypted with the agent's key
        ProcedureParam secret = JsonUtils.parseObject(FileUtils.readFileToString(new File(procedure.getUnzipPath(),
            "Input/parameters.json"), StandardCharsets.UTF_8), ProcedureParams.class)
            .getArguments().stream().filter(param -> "secret".equals(param.getName())).findFirst().get();
        // The value in the robot's Input is ciphertext that decrypts to exactly what the user
        // entered.
        assertEquals("s3cret", PasswordUtil.decrypt(secret.getValue()));
    }

    @Test
    void theParameterTableShowsACredentialLeftEmpty() {
        ProcedureParam login = new ProcedureParam();
        login.setName("login");
        login.setType(ParamType.CREDENTIAL.getType());
        login.setValue("");
        List<ProcedureParam> shown = ClientBeanFactory.getBean(ProcedureParamService.class)
            .getTableDataList(List.of(login));
        // An empty credential is shown as an empty string, not parsed into user and password.
        assertEquals("", shown.get(0).getValue());
    }

    @Test
    void aFailingRobotGivesAFailedHistoryWithItsMessage() throws Exception {
        LocalProcedure procedure = scanned("run-fails");
        setRunNowParameters(procedure, Map.of("fail_message", "the invoice system is down"));

        TaskHistory history = runNow(procedure);
        assertEquals(TaskStatus.FAILED.getStatus(), history.getStatus());
        // An execution error, unlike the interrupt message a run with no Output gets.
        assertEquals("process.error.execute", history.getErrorMsg());
        assertTrue(FileUtils.readFileToString(new File(history.getLogPath(), "result.log"), StandardCharsets.UTF_8)
            .contains("procedure finished: failed the invoice system is down"));
    }

    @Test
    void theRunningTaskListShowsARunAndStopsIt() throws Exception {
        LocalProcedure procedure = scanned("run-long");
        // 60 s keeps the robot running well past the 20 s wait, so it is still there to be
        // stopped.
        setRunNowParameters(procedure, Map.of("sleep_seconds", "60"));
        // Counted before the run, so the new history is recognised by the count growing.
        long before = histories(procedure).size();
        itemController(procedure).executeRobot(procedure);
        // A local run's row has an empty uid. This matches only while a single local run is shown.
        E2eAgent.waitFor(() -> E2eAgent.runningTaskRows("") == 1, 20);

        // Stops by the same empty uid the local run carries.
        ProcedureExecuteService.getInstance().stopRunningProcedure("");
        E2eAgent.waitFor(() -> histories(procedure).size() > before, 20);
        E2eAgent.waitFor(() -> E2eAgent.runningTaskRows("") == 0, 10);
        // A stopped local run is recorded as FAILED.
        assertEquals(TaskStatus.FAILED.getStatus(), last(histories(procedure)).getStatus());
    }

    @Test
    void schedulesFireThroughQuartzAndStopWhenDeleted() throws Exception {
        LocalProcedure procedure = scanned("scheduled");
        ProcedureScheduleService schedules = ClientBeanFactory.getBean(ProcedureScheduleService.class);
        TaskScheduledRepository scheduleRows = ClientBeanFactory.getBean(TaskScheduledRepository.class);

        TaskScheduled once = new TaskScheduled();
        once.setProcedureId(procedure.getId());
        once.setScheduleType(ScheduleType.ONCE.getType());
        // Four seconds ahead, with second precision, so the trigger is still in the future when
        // created; the wait below allows 30 s.
        once.setStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()
            + 4000)));
        schedules.createScheduleTask(once);
        E2eAgent.waitFor(() -> histories(procedure).size() == 1, 30);
        // Exactly one history exists at this point, so index 0 is the scheduled run.
        assertEquals(TaskStatus.SUCCESS.getStatus(), histories(procedure).get(0).getStatus());
        // a once-only schedule is gone after it ran
        E2eAgent.waitFor(() -> scheduleRows.findByProcedureId(procedure.getId()) == null, 10);

        // daily and weekly schedules are cron schedules too (DailyHandler, WeeklyHandler)
        TaskScheduled cron = new TaskScheduled();
        cron.setProcedureId(procedure.getId());
        cron.setScheduleType(ScheduleType.CRON.getType());
        // Quartz cron, with seconds as the first field: this fires every 3 s (at :00, :03, :06 and
        // so on).
        cron.setCron("0/3 * * * * ?");
        schedules.createScheduleTask(cron);
        // Includes the one run of the once-only schedule, so at least one cron firing has
        // happened.
        E2eAgent.waitFor(() -> histories(procedure).size() >= 2, 30);
        schedules.deleteScheduleTask(scheduleRows.findByProcedureId(procedure.getId()));
        // Deleting the schedule also removes its row.
        assertNull(scheduleRows.findByProcedureId(procedure.getId()));
        // The first sleep lets a firing already under way record its history. The second spans
        // more than one 3 s period, so a live trigger would add a run.
        Thread.sleep(3000);
        int runs = histories(procedure).size();
        Thread.sleep(4000);
        assertEquals(runs, histories(procedure).size(), "a deleted schedule does not fire");
    }

    /**
     * Signed by the trusted signer, so the returned procedure is runnable.
     */
    private static LocalProcedure scanned(String name) throws Exception {
        Procedures.write(new File(RPAConfiguration.getProcedureScanPath()), name, PARAMETERS, trustedSigner, false);
        scan();
        return procedure(name);
    }

    /**
     * The scan of the main window's scan button, then the reloaded list.
     */
    private static void scan() throws Exception {
        ProcedureManagerService.getInstance().reScanProcedures();
        // Only the list reload touches the UI; it runs on the JavaFX thread, while the scan does
        // not.
        E2eAgent.onFx(() -> {
            ControllerManager.getController(ProcedureManagerController.class).reloadProcedureList();
            return null;
        });
    }

    private static LocalProcedure procedure(String name) {
        // The name is matched exactly; get throws NoSuchElementException if the scan did not list
        // the procedure.
        return ProcedureManagerService.getInstance().loadProcedureList(name).stream()
            .filter(procedure -> name.equals(procedure.getProcedureName())).findFirst().get();
    }

    /**
     * The parameters a user enters in the run dialog: the package's ones with some values changed.
     */
    private static void setRunNowParameters(LocalProcedure procedure, Map<String, String> values) {
        ProcedureParamService params = ClientBeanFactory.getBean(ProcedureParamService.class);
        List<ProcedureParam> entered = params.queryParam(procedure, true);
        entered.forEach(param -> param.setValue(values.getOrDefault(param.getName(), param.getValue())));
        // Saved as RUN_NOW parameters, which the run-now button then uses.
        params.saveAll(entered, procedure, TaskType.RUN_NOW);
    }

    private static TaskHistory runNow(LocalProcedure procedure) throws Exception {
        int before = histories(procedure).size();
        itemController(procedure).executeRobot(procedure);
        // A run counts as finished once a new history row for the procedure exists; this waits up
        // to 30 s.
        E2eAgent.waitFor(() -> histories(procedure).size() > before, 30);
        return last(histories(procedure));
    }

    private static ProcedureListItemController itemController(LocalProcedure procedure) {
        // Looked up by the procedure's unique id; null if the list does not show it.
        return ControllerManager.getController(ProcedureListItemController.class, procedure.getUniqueId());
    }

    private static List<TaskHistory> histories(LocalProcedure procedure) {
        // Filters every history row by procedure id; Objects.equals also copes with a null id.
        return ClientBeanFactory.getBean(TaskHistoryRepository.class).findAll().stream()
            .filter(history -> Objects.equals(history.getProcedureId(), procedure.getId()))
            .collect(Collectors.toList());
    }

    private static TaskHistory last(List<TaskHistory> histories) {
        return histories.get(histories.size() - 1);
    }
}
