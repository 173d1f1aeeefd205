package com.huawei.mateinfo.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.gui.service.procedure.TaskHistoryService;
import com.huawei.mateinfo.agent.model.FileUploadTask;
import com.huawei.mateinfo.agent.model.LocalProcedure;
import com.huawei.mateinfo.agent.model.TaskHistory;
import com.huawei.mateinfo.agent.model.TaskStatus;
import com.huawei.mateinfo.agent.record.RecordManager;
import com.huawei.mateinfo.agent.repository.FileUploadTaskRepository;
import com.huawei.mateinfo.agent.service.upload.UploadFileType;
import com.huawei.mateinfo.agent.spi.ClientBeanFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A run's history keeps a copy of its Output as log path (a successful local run is not taken for
 * an interrupted one), and a screen recording leaves a file queued for upload.
 */
class TaskHistoryAndRecordTest {
    @BeforeAll
    static void start() throws Exception {
        // Builds the agent's Spring context once per JVM on fresh directories; the getBean calls
        // below need it.
        TestContext.get();
    }

    @Test
    void successfulLocalRunKeepsItsOutputAsLogPath() throws Exception {
        // Under the install directory, which the first TestContext.get() deletes, so nothing from
        // an earlier run is in it.
        Path procedureDir = Paths.get(InstallPaths.INSTALL_DIR, "work", "local-procedure");
        Files.createDirectories(procedureDir.resolve("Output"));
        Files.write(procedureDir.resolve("Output").resolve("result.json"),
            "{\"result\":\"success\"}".getBytes(StandardCharsets.UTF_8));
        LocalProcedure procedure = new LocalProcedure();
        procedure.setProcedureName("local");
        procedure.setUnzipPath(procedureDir.toString());
        TaskHistoryService service = ClientBeanFactory.getBean(TaskHistoryService.class);
        TaskHistory history = new TaskHistory();
        // The status comes from the Output read before save, so save keeps SUCCESS instead of
        // marking the run interrupted.
        history.setStatus(service.getExecuteResult(procedure));
        service.save(history, procedure);

        assertEquals(TaskStatus.SUCCESS.getStatus(), history.getStatus());
        assertNull(history.getErrorMsg());
        // Compared in canonical form, so the log path must be the copy under the history
        // directory, not the procedure's own Output.
        assertTrue(history.getLogPath().startsWith(new File(UserPaths.ROBOT_TASK_HIS_DIR).getCanonicalPath()));
        assertTrue(new File(history.getLogPath(), "result.json").exists());
    }

    @Test
    void runWithoutOutputOrErrorIsInterrupted() {
        LocalProcedure procedure = new LocalProcedure();
        // This directory is never created, so there is neither Output nor an error for save to
        // find.
        procedure.setUnzipPath(Paths.get(InstallPaths.INSTALL_DIR, "work", "no-output").toString());
        TaskHistory history = new TaskHistory();
        ClientBeanFactory.getBean(TaskHistoryService.class).save(history, procedure);
        // Save sets both the interrupt message and FAILED when no status was given.
        assertEquals("process.error.interrupt", history.getErrorMsg());
        assertEquals(TaskStatus.FAILED.getStatus(), history.getStatus());
    }

    @Test
    void recordingProducesFileAndUploadRow() throws Exception {
        RecordManager.getInstance().startRecord("job 1", "4242");
        // Lets the recorder run briefly before it is stopped, so it leaves a file.
        Thread.sleep(300);
        RecordManager.getInstance().stopRecord("4242");
        List<FileUploadTask> uploads = ClientBeanFactory.getBean(FileUploadTaskRepository.class)
            .findAllByFileTypeOrderByCreateTime(UploadFileType.SCREEN_RECORD.getType());
        // Rows are ordered by create time; the last one is this recording even if earlier tests
        // queued others.
        FileUploadTask upload = uploads.get(uploads.size() - 1);
        assertEquals("4242", upload.getTaskId());
        File file = new File(upload.getFilePath());
        assertTrue(file.exists());
        // The space in "job 1" becomes an underscore, followed by the task id and a suffix.
        assertTrue(file.getName().startsWith("job_1_4242_"));
    }
}
