package com.huawei.mateinfo.agent.e2e;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.mateinfo.agent.AgentLifeCycleManager;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.dto.ManagementCenterAddress;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.controller.procedure.ProcedureManagerController;
import com.huawei.mateinfo.agent.gui.service.procedure.ProcedureParamService;
import com.huawei.mateinfo.agent.gui.service.procedure.RemoteProcedureManageService;
import com.huawei.mateinfo.agent.model.LocalProcedure;
import com.huawei.mateinfo.agent.model.ProcedureParam;
import com.huawei.mateinfo.agent.model.TaskType;
import com.huawei.mateinfo.agent.repository.LocalProcedureRepository;
import com.huawei.mateinfo.agent.service.certificate.CertificateManager;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.agent.service.settings.ConnectionSettingService;
import com.huawei.mateinfo.agent.service.task.certificate.CrlTaskExecutor;
import com.huawei.mateinfo.agent.spi.ClientBeanFactory;
import com.huawei.mateinfo.agent.spi.ClientStatusManager;
import com.huawei.mateinfo.agent.spi.HeartbeatService;
import com.huawei.mateinfo.common.ProcessUtils;
import com.huawei.mateinfo.ipa.common.agent.TaskResultMessage;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.mc.ManagementCenterStandIn;

/**
 * The started agent connected to the management center stand-in (stubs/management-center) with a
 * machine account, as the connect button does it: tasks handed out by the center are pulled,
 * prepared (procedure downloaded), run by the robot stand-in, and their live log, result, output
 * and screen record come back to the center.
 */
class ManagementCenterE2eTest {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static ManagementCenterStandIn center;

    private static Path centerCer;

    @BeforeAll
    static void connect() throws Exception {
        E2eAgent.start();
        center = ManagementCenterStandIn.start(0);
        center.admin("POST", "/machine", Map.of(), "{\"accessId\":\"e2e-ak\",\"secretKey\":\"e2e-sk-0123\","
            + "\"tenantId\":\"t1\",\"tenantName\":\"Tenant One\"}");
        ConnectionSettingService settings = ConnectionSettingService.getInstance();
        settings.saveConnectionSettings(new ManagementCenterAddress("127.0.0.1", String.valueOf(center.port())),
            "ws-e2e");
        settings.saveAccessInfo("e2e-ak", "e2e-sk-0123");
        // kept outside the agent's certificate folder, which a certificate task replaces
        centerCer = Files.createTempDirectory("mc").resolve("management-center.cer");
        center.writeCertificate(centerCer);
        CertificateManager.importCerts(UserPaths.AGENT_KEYSTORE_FILE, centerCer.toString(), "management-center");
        // what the main window's connect button runs
        settings.checkConnection();
        AgentHttpClientFactory.resetHttpClient();
        AgentLifeCycleManager.connect();
        E2eAgent.waitFor(() -> ClientStatusManager.getInstance().isConnOnline(), 60);
    }

    @AfterAll
    static void disconnect() {
        if (center != null) {
            AgentLifeCycleManager.disconnect();
            center.close();
        }
    }

    @Test
    void aPulledTaskRunsAndSendsItsLogResultOutputAndScreenRecord() throws Exception {
        String procedure = uploadProcedure("mc-run");
        handOut("501", procedure, "from the center", 0, 1);

        JsonNode result = waitForResult("501");
        assertEquals("success", result.path("result").asText(), result.toString());
        // the robot reported its output to the agent's local web service (/task), which passes it on
        assertTrue(result.path("customResult").asText().contains("success"), result.toString());
        // the output went up as a task file
        assertTrue(fileExists(result.path("resultFile").asText()), result.toString());
        // the live log
        E2eAgent.waitFor(() -> received("/task/log/push").contains("parameter greeting (string) = from the center"),
            30);
        // the screen record the task asked for
        E2eAgent.waitFor(() -> !received("/task/pushRecordResult").equals("[]"), 60);
    }

    @Test
    void aTaskWaitsWhileTheAgentIsBusy() throws Exception {
        String procedure = uploadProcedure("mc-busy");
        handOut("601", procedure, "first", 8, 0);
        handOut("602", procedure, "second", 0, 0);
        waitForResult("601");
        // the second task was not taken while the first one ran
        assertFalse(received("/task/pushResult").contains("\"602\""));
        assertEquals("success", waitForResult("602").path("result").asText());
    }

    @Test
    void theCenterStopsARunningTask() throws Exception {
        handOut("901", uploadProcedure("mc-stop"), "stopped", 120, 0);
        E2eAgent.waitFor(() -> E2eAgent.runningTaskRows("uid-901") == 1, 30);
        center.admin("POST", "/task/stop", Map.of(), "{\"taskId\":\"901\",\"uid\":\"uid-901\"}");
        // the robot is ended and the row leaves the running-task list; a stopped task sends no result
        E2eAgent.waitFor(() -> E2eAgent.runningTaskRows("uid-901") == 0, 30);
        assertTrue(ProcessUtils.getPidList("python3", "uid-901").isEmpty());
        assertEquals(null, result("901"));
    }

    @Test
    void theRemoteProcedureListDownloadParametersAndRunGoThroughTheCenter() throws Exception {
        String attachmentId = uploadFile("procedure", "remote-run.zip", procedureZip("remote-run"));
        center.admin("POST", "/config/procedures", Map.of(), "[{\"jobId\":81,\"jobName\":\"remote-job\","
            + "\"jobStatus\":1,\"procedureId\":82,\"procedureUid\":\"puid-82\",\"procedureName\":\"remote-run\","
            + "\"version\":\"1.0\",\"attachmentId\":\"" + attachmentId + "\"}]");
        center.admin("POST", "/params/82", Map.of(),
            "[{\"name\":\"greeting\",\"type\":\"string\",\"value\":\"remote\"}]");
        E2eAgent.waitFor(() -> ClientStatusManager.getInstance().isConnOnline(), 30);
        RemoteProcedureManageService remote = RemoteProcedureManageService.getInstance();
        // the list of the main window, then its download button
        LocalProcedure listed = E2eAgent.onFx(() -> {
            remote.scanRemoteProcedures(false);
            return remote.loadRemoteProcedureList("remote-job").get(0);
        });
        E2eAgent.onFx(() -> {
            remote.downloadAndSaveProcedure(listed);
            return null;
        });
        // the run button: unpacked as the job's procedure, parameters pulled from the center, run
        remote.unzipAndCreateJobProcedure(listed);
        LocalProcedure job = ClientBeanFactory.getBean(LocalProcedureRepository.class)
            .findByJobIdAndProcedureId(81L, 82L);
        ProcedureParamService params = ClientBeanFactory.getBean(ProcedureParamService.class);
        List<ProcedureParam> pulled = params.pullParam(job);
        assertEquals("remote", pulled.get(0).getValue());
        params.saveAll(pulled, job, TaskType.RUN_NOW);
        ControllerManager.getController(ProcedureManagerController.class).executeProcedure(job);
        // the center creates the task from the run request, with the parameters
        String created = received("/task/save");
        assertTrue(created.contains("\"procedureId\":82") && created.contains("remote"), created);
        // and hands it back to this agent, which runs it and sends the result
        JsonNode run = waitForResult(MAPPER.readTree(created).get(0).path("id").asText());
        assertEquals("success", run.path("result").asText(), run.toString());
        assertEquals("81", run.path("jobId").asText(), run.toString());
    }

    @Test
    void failedSpecialTasksAreReportedAsFailures() throws Exception {
        // a procedure whose file the center does not have, and an ESN task (its tool is Windows-only)
        handOut("301", "no-such-attachment", "missing", 0, 0);
        handOutSpecial("302", 53, "{}");
        for (String id : List.of("301", "302")) {
            JsonNode result = waitForResult(id);
            assertEquals("failed", result.path("result").asText(), result.toString());
            assertNotEquals(TaskResultMessage.INTERRUPTED_MANUAL.getMessage(), result.path("resultMsg").asText(),
                result.toString());
        }
    }

    @Test
    void afterALicenceTaskTheHeartbeatAsksForTheLicenceCheckAndTheAgentStaysOnline() throws Exception {
        // a licence as the center hands it out: its content and a signature that no key here verifies
        File licence = Files.createTempDirectory("licence").toFile();
        FileUtils.writeByteArrayToFile(new File(licence, "license.bin"), ArrayUtils.addAll(
            "license_id=L-1\nlic_type=trial\nexpired_at=2099-01-01 00:00:00\n".getBytes(StandardCharsets.UTF_8),
            new byte[256]));
        File licenceZip = new File(licence.getParentFile(), licence.getName() + ".zip");
        CommonFileTool.zip(licence.getPath(), licenceZip.getPath(), false, false);
        String attachmentId = uploadFile("license", "license.zip", Files.readAllBytes(licenceZip.toPath()));
        handOutSpecial("401", 52, "{\"licenseAttachmentId\":\"" + attachmentId + "\"}");
        assertEquals("success", waitForResult("401").path("result").asText());

        // a heartbeat, as the heartbeat thread sends it: the licence cannot be verified, so it must be checked
        HeartbeatService.getInstance().getHeartbeatRunner().sendHeartbeat();
        JsonNode heartbeat = MAPPER.readTree(center.admin("GET", "/heartbeats", Map.of(), null)).path("ws-e2e");
        assertTrue(heartbeat.path("checkLic").asBoolean(), heartbeat.toString());
        assertTrue(ClientStatusManager.getInstance().isConnOnline());
    }

    @Test
    void aCertificateTaskFetchesTheCentersCertificates() throws Exception {
        String attachmentId = uploadFile("certificate", "center-ca.cer", Files.readAllBytes(centerCer));
        center.admin("POST", "/config/certificates", Map.of(), "[{\"attachmentId\":\"" + attachmentId
            + "\",\"certificateName\":\"center-ca.cer\"}]");
        handOutSpecial("701", 56, "{}");
        assertEquals("success", waitForResult("701").path("result").asText());
        assertTrue(Files.exists(Paths.get(UserPaths.RPA_SERVER_CERTS_DIR, "center-ca.cer")));
    }

    @Test
    void aFailedCertificateTaskKeepsTheOldCertificates() throws Exception {
        Path kept = Paths.get(UserPaths.RPA_SERVER_CERTS_DIR, "kept-ca.cer");
        FileUtils.copyFile(centerCer.toFile(), kept.toFile());
        center.admin("POST", "/config/certificates", Map.of(),
            "[{\"attachmentId\":\"no-such-attachment\",\"certificateName\":\"missing.cer\"}]");
        handOutSpecial("702", 56, "{}");
        assertEquals("failed", waitForResult("702").path("result").asText());
        assertTrue(Files.exists(kept));
    }

    @Test
    void aCrlPullReplacesTheCrlsOnlyWhenTheListArrives() throws Exception {
        Path old = Paths.get(UserPaths.CRL_DIR, "old.crl");
        FileUtils.writeStringToFile(old.toFile(), "old", StandardCharsets.UTF_8);
        // an answer that is no CRL list
        center.admin("POST", "/config/crls", Map.of(), "{\"broken\":true}");
        assertThrows(AgentRuntimeException.class, CrlTaskExecutor::pullCrl);
        assertTrue(Files.exists(old));
        center.admin("POST", "/config/crls", Map.of(), "[]");
        CrlTaskExecutor.pullCrl();
        assertFalse(Files.exists(old));
    }

    @Test
    void aRobotUpgradeTaskInstallsTheNewRobotThatThenRunsProcedures() throws Exception {
        File robot = Files.createTempDirectory("robot").toFile();
        FileUtils.copyDirectory(new File("../stubs/robot/src/main/robot"), robot);
        FileUtils.writeStringToFile(new File(robot, "Robot/robot.properties"), "version=2.15.0\n",
            StandardCharsets.UTF_8);
        File robotZip = new File(robot.getParentFile(), robot.getName() + ".zip");
        CommonFileTool.zip(robot.getPath(), robotZip.getPath(), false, false);
        String attachmentId = uploadFile("robot", "Robot.zip", Files.readAllBytes(robotZip.toPath()));
        handOutSpecial("801", 55, "{\"attachmentId\":\"" + attachmentId + "\",\"version\":\"2.15.0\"}");
        JsonNode upgraded = waitForResult("801");
        assertEquals("success", upgraded.path("result").asText(), upgraded.toString());
        assertEquals("2.15.0", RPAConfiguration.getRobotVersion());

        handOut("802", uploadProcedure("after-upgrade"), "upgraded", 0, 0);
        assertEquals("success", waitForResult("802").path("result").asText());
    }

    /** A special task (ESN, licence, certificate, robot upgrade) with its extend info, as the center hands it out. */
    private static void handOutSpecial(String id, int type, String extendInfo) throws Exception {
        center.admin("POST", "/task", Map.of(), "{\"id\":\"" + id + "\",\"uid\":\"uid-" + id + "\",\"jobId\":\"7" + id
            + "\",\"type\":" + type + ",\"timeout\":-1,\"taskExtendInfo\":" + MAPPER.writeValueAsString(extendInfo)
            + "}");
    }

    private static void handOut(String id, String procedureId, String greeting, int sleepSeconds, int screenRecord)
        throws Exception {
        String params = MAPPER.writeValueAsString(MAPPER.createArrayNode()
            .add(MAPPER.createObjectNode().put("name", "greeting").put("type", "string").put("value", greeting))
            .add(MAPPER.createObjectNode().put("name", "sleep_seconds").put("type", "number")
                .put("value", String.valueOf(sleepSeconds))));
        String extendInfo = MAPPER.writeValueAsString(MAPPER.createObjectNode()
            .put("procedureAttachmentId", procedureId).put("realTimeLog", 1).put("screenRecord", screenRecord));
        center.admin("POST", "/task", Map.of(), "{\"id\":\"" + id + "\",\"uid\":\"uid-" + id + "\",\"jobId\":\"7" + id
            + "\",\"jobName\":\"job-" + id + "\",\"type\":0,\"triggerType\":1,\"timeout\":-1,\"attachmentName\":"
            + "\"procedure.zip\",\"params\":" + params + ",\"taskExtendInfo\":" + MAPPER.writeValueAsString(extendInfo)
            + "}");
    }

    private static JsonNode waitForResult(String id) throws Exception {
        E2eAgent.waitFor(() -> result(id) != null, 90);
        return result(id);
    }

    private static JsonNode result(String id) {
        try {
            for (JsonNode body : MAPPER.readTree(received("/task/pushResult"))) {
                if (id.equals(body.path("id").asText())) {
                    return body;
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String received(String path) {
        try {
            return center.admin("GET", "/received", Map.of("path", path), null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean fileExists(String attachmentId) throws Exception {
        return !attachmentId.isEmpty() && center.admin("GET", "/files", Map.of(), null)
            .contains("\"attachmentId\":\"" + attachmentId + "\"");
    }

    /**
     * Puts a procedure (the stand-in robot's plain procedure zip) on the center, as a designer
     * publishes it; returns its attachment id.
     */
    private static String uploadProcedure(String name) throws Exception {
        return uploadFile("procedure", name + ".zip", procedureZip(name));
    }

    private static byte[] procedureZip(String name) throws Exception {
        File procedureZip = new File(Files.createTempDirectory("mc").toFile(), name + ".zip");
        Procedures.procedure(procedureZip, name, "{\"arguments\":[]}");
        return Files.readAllBytes(procedureZip.toPath());
    }

    /**
     * Puts a file on the center (its admin path); returns the attachment id.
     */
    private static String uploadFile(String folder, String name, byte[] content) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://127.0.0.1:" + center.port()
            + "/admin/file?folder=" + folder + "&name=" + name).openConnection();
        connection.setSSLSocketFactory(trustingCenter().getSocketFactory());
        connection.setHostnameVerifier((host, session) -> "127.0.0.1".equals(host));
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(content);
        }
        try (InputStream in = connection.getInputStream()) {
            return MAPPER.readTree(new String(in.readAllBytes(), StandardCharsets.UTF_8)).path("attachmentId").asText();
        }
    }

    private static SSLContext trustingCenter() throws Exception {
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        try (InputStream in = Files.newInputStream(centerCer)) {
            trust.setCertificateEntry("center", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, factory.getTrustManagers(), null);
        return context;
    }
}
