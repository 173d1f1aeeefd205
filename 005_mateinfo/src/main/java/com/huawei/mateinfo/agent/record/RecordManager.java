package com.huawei.mateinfo.agent.record;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.service.upload.FileUploadTaskService;
import com.huawei.mateinfo.agent.service.upload.UploadFileType;
import com.huawei.mateinfo.agent.util.AgentThreadTool;

import java.awt.AWTException;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records the screen while a task runs: frames taken with java.awt.Robot twice a second are
 * appended as JPEG images to a Motion-JPEG file under the record save path. Stopping closes the
 * file and queues it for upload. Without a screen (headless) the file holds no frames.
 */
public final class RecordManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecordManager.class);

    private static final RecordManager INSTANCE = new RecordManager();

    private static final long FRAME_INTERVAL_MS = 500L;

    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(
        AgentThreadTool.createFactory("Screen-Record"));

    private final Map<String, Recording> recordings = new ConcurrentHashMap<>();

    private RecordManager() {
    }

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts recording for a task; a task already recording keeps its recording.
     *
     * @param jobName job of the task, used in the file name
     * @param taskId  task id
     */
    public void startRecord(String jobName, String taskId) {
        recordings.computeIfAbsent(taskId, id -> {
            String fileName = (jobName + "_" + id).replaceAll("[\\\\/:*?\"<>|\\s]", "_") + "_"
                + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".mjpeg";
            File file = new File(RPAConfiguration.getRecordFileSavePath(), fileName);
            try {
                Files.createDirectories(file.getParentFile().toPath());
                Recording recording = new Recording(file);
                recording.future = scheduler.scheduleAtFixedRate(recording::captureFrame, 0, FRAME_INTERVAL_MS,
                    TimeUnit.MILLISECONDS);
                LOGGER.info("Start screen record of task {} to {}", id, file);
                return recording;
            } catch (IOException e) {
                LOGGER.error("Failed to start screen record of task {}", id, e);
                return null;
            }
        });
    }

    /**
     * Stops the task's recording and queues the file for upload.
     *
     * @param taskId task id
     */
    public void stopRecord(String taskId) {
        Recording recording = recordings.remove(taskId);
        if (recording == null) {
            LOGGER.warn("No screen record of task {}", taskId);
            return;
        }
        recording.close();
        FileUploadTaskService.getInstance().saveRecordUploadTask(recording.file.getAbsolutePath(), taskId,
            UploadFileType.SCREEN_RECORD.getType());
        LOGGER.info("Stop screen record of task {}, file {}", taskId, recording.file);
    }

    /**
     * One recording: its file, open stream and capture schedule.
     */
    private static final class Recording {
        private final File file;

        private final OutputStream out;

        private Robot robot;

        private ScheduledFuture<?> future;

        private Recording(File file) throws IOException {
            this.file = file;
            this.out = new BufferedOutputStream(Files.newOutputStream(file.toPath()));
            if (!GraphicsEnvironment.isHeadless()) {
                try {
                    robot = new Robot();
                } catch (AWTException e) {
                    LOGGER.warn("Screen cannot be captured, the record stays empty.", e);
                }
            }
        }

        private synchronized void captureFrame() {
            if (robot == null) {
                return;
            }
            try {
                BufferedImage frame = robot.createScreenCapture(
                    new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));
                ImageIO.write(frame, "jpg", out);
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Failed to capture screen frame.", e);
            }
        }

        private void close() {
            future.cancel(false);
            synchronized (this) {
                try {
                    out.close();
                } catch (IOException e) {
                    LOGGER.error("Failed to close screen record {}", file, e);
                }
            }
        }
    }
}
