package examples.alarm;

import com.huawei.gtscloud.alarmsdk.entity.ClearedType;
import com.huawei.gtscloud.alarmsdk.entity.EventType;
import com.huawei.gtscloud.alarmsdk.entity.FstAlarm;
import com.huawei.gtscloud.alarmsdk.entity.NotificationType;
import com.huawei.gtscloud.alarmsdk.entity.PerceivedSeverity;
import com.huawei.gtscloud.alarmsdk.sender.AlarmSenderHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.alarm.AlarmStubServer;

/**
 * Starts the alarm platform stand-in where APM_CONFIG_PATH and the other settings point, then, as a
 * service would, sends an alarm and its clear through AlarmSenderHelper and uploads an alarm help
 * file; it prints what the stand-in received.
 */
public final class AlarmClientExample {
    private AlarmClientExample() {
    }

    /**
     * @param args not used
     * @throws Exception when the stand-in or the client cannot start
     */
    public static void main(String[] args) throws Exception {
        String configPath = System.getenv("APM_CONFIG_PATH");
        // Without APM_CONFIG_PATH there is no settings directory for the stub server, so the run
        // stops here with exit code 2.
        if (configPath == null) {
            System.err.println("set APM_CONFIG_PATH, APM_OPR_KEY_SECRET_PATH, CIPHER_KEY_SECRET and XMS_WORKSPACE_DIR"
                + " (mvn exec:exec does)");
            System.exit(2);
        }
        // The stub server starts first because the alarm config below is built from its address.
        AlarmStubServer stub = AlarmStubServer.start(Paths.get(configPath).getParent(), 0);
        try {
            AlarmSenderHelper helper = AlarmSenderHelper.getInstance();
            // IAM comes from the settings files (iamDomainName), the alarm centre from the argument.
            helper.setAlarmConfig(AlarmSenderHelper.createConfigFromEnv(null, stub.address()));
            // The project id becomes the user id of both the alarm and its clear.
            String projectId = helper.getAlarmConfig().getCommonConfig().getProjectId();

            // Only the raised alarm carries an event time. The clear instead carries a cleared
            // type and a cleared time.
            FstAlarm alarm = alarm(projectId, NotificationType.ALARM);
            alarm.setEventTime(System.currentTimeMillis());
            System.out.println("alarm sent: " + helper.sendFstAlarm(alarm));

            FstAlarm clear = alarm(projectId, NotificationType.CLEAR);
            clear.setClearedType(ClearedType.ADAC);
            clear.setClearedTime(System.currentTimeMillis());
            System.out.println("clear sent: " + helper.sendFstAlarm(clear));

            // sendHelpFile takes a path, so the zip bytes are written to a temporary file for the
            // call and deleted after it.
            Path help = Files.createTempFile("alarm-9001-help", ".zip");
            Files.write(help, helpZip());
            System.out.println("help file sent: " + helper.sendHelpFile(help.toString()));
            Files.delete(help);

            System.out.println("the alarm centre holds: " + stub.alarms());
            System.out.println("and the help files: " + stub.helpFiles());
        } finally {
            // The stub server is stopped even when a send throws.
            stub.stop();
        }
        // the client's worker threads are not daemons
        System.exit(0);
    }

    /**
     * Builds the fields shared by the alarm and its clear (id 9001, name, object instance, source,
     * severity), so both describe the same alarm. Times are left to the caller.
     */
    private static FstAlarm alarm(String projectId, NotificationType type) {
        FstAlarm alarm = FstAlarm.builder().build();
        alarm.setAlarmId(9001);
        alarm.setAlarmName("disk usage high");
        alarm.setObjectInstance("namespace=alarm-demo,service_name=example");
        alarm.setSource("example");
        alarm.setUserId(projectId);
        alarm.setNotificationType(type);
        alarm.setEventType(EventType.EQUIPMENT_ALARM);
        alarm.setPerceivedSeverity(PerceivedSeverity.MAJOR);
        alarm.setAdditionalInformation("disk=/data, usage=93%");
        return alarm;
    }

    private static byte[] helpZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The help zip holds a single entry, named after alarm id 9001.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("9001.html"));
            out.write("<h1>disk usage high</h1><p>Remove old files under /data.</p>".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        // The bytes are taken only after the ZipOutputStream has closed. Closing writes the zip's
        // central directory, and without it the archive is incomplete.
        return bytes.toByteArray();
    }
}
