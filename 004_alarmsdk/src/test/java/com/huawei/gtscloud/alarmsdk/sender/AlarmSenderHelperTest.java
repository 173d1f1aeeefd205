package com.huawei.gtscloud.alarmsdk.sender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.gtscloud.alarmsdk.StandIn;
import com.huawei.gtscloud.alarmsdk.entity.AlarmConfig;
import com.huawei.gtscloud.alarmsdk.entity.AlarmUrl;
import com.huawei.gtscloud.alarmsdk.entity.EventType;
import com.huawei.gtscloud.alarmsdk.entity.FstAlarm;
import com.huawei.gtscloud.alarmsdk.entity.NotificationType;
import com.huawei.gtscloud.alarmsdk.entity.PerceivedSeverity;
import com.huawei.gtscloud.alarmsdk.entity.RetryInfo;
import com.huawei.gtscloud.alarmsdk.entity.UserKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.alarm.AlarmStubServer;

/**
 * Alarms, help files and asset packages sent through AlarmSenderHelper to the stand-in.
 */
class AlarmSenderHelperTest {
    private static AlarmStubServer stub;

    private static AlarmConfig config;

    @BeforeAll
    static void setUp() throws Exception {
        stub = StandIn.get();
        config = AlarmSenderHelper.createConfigFromEnv(null, stub.address());
        // the stand-in is also the asset release centre
        config.setAmsHost(stub.address());
        AlarmSenderHelper.getInstance().setAlarmConfig(config);
    }

    /**
     * A complete alarm that passes the parameter check. The event time is fixed so the received
     * value can be compared exactly.
     */
    private static FstAlarm alarm(int id) {
        FstAlarm alarm = FstAlarm.builder().build();
        alarm.setAlarmId(id);
        alarm.setAlarmName("disk full");
        alarm.setObjectInstance("namespace=alarm-demo,service_name=svc");
        alarm.setSource("svc");
        alarm.setUserId(stub.projectId());
        alarm.setNotificationType(NotificationType.ALARM);
        alarm.setEventType(EventType.EQUIPMENT_ALARM);
        alarm.setPerceivedSeverity(PerceivedSeverity.MAJOR);
        alarm.setEventTime(1700000000000L);
        return alarm;
    }

    /**
     * Gives an empty map rather than throwing when the alarm has not arrived, so callers can poll
     * or assert absence.
     */
    private static Map<String, Object> received(int id) {
        return stub.alarms().stream().filter(a -> ((Number) a.get("alarmId")).intValue() == id).findFirst()
            .orElse(Collections.emptyMap());
    }

    @Test
    void sentAlarmArrivesWithItsFields() throws Exception {
        assertTrue(AlarmSenderHelper.getInstance().sendFstAlarm(alarm(4001)));

        Map<String, Object> got = received(4001);
        assertEquals("disk full", got.get("alarmName"));
        assertEquals("namespace=alarm-demo,service_name=svc", got.get("objectInstance"));
        assertEquals(stub.projectId(), got.get("userId"));
        // As received, ALARM is 1, MAJOR is 2 and EQUIPMENT_ALARM is 2.
        assertEquals(1, ((Number) got.get("notificationType")).intValue());
        assertEquals(2, ((Number) got.get("perceivedSeverity")).intValue());
        assertEquals(2, ((Number) got.get("eventType")).intValue());
        assertEquals(1700000000000L, ((Number) got.get("eventTime")).longValue());
    }

    @Test
    void alarmFailingTheParameterCheckIsNotSent() throws Exception {
        FstAlarm event = alarm(4002);
        // The EVENT notification type alone is what makes this alarm fail the parameter check.
        event.setNotificationType(NotificationType.EVENT);

        assertFalse(AlarmSenderHelper.getInstance().sendFstAlarm(event));
        assertTrue(received(4002).isEmpty());
    }

    @Test
    void rejectedTokenIsReplacedAndTheAlarmResent() throws Exception {
        SenderConfig senderConfig = new SenderConfig();
        senderConfig.setUserKey(new UserKey(config.getCommonConfig().getAccessKey(),
            config.getCommonConfig().getSecretKey()));
        senderConfig.setAlarmUrl(AlarmUrl.builder().iamHost(config.getCommonConfig().getIamHost())
            .alarmCenter(stub.address()).build());
        senderConfig.setProjectName(config.getCommonConfig().getProjectName());
        senderConfig.setRetryInfo(new RetryInfo(1, 3));
        AlarmSender sender = AlarmSenderFactory.createWithSSL(senderConfig, config);
        assertTrue(sender.sendFstAlarm(alarm(4003)));
        // Counts the tokens issued so far, including the one the first send obtained.
        int tokens = stub.tokensIssued();

        // The send after this is rejected and returns false. The alarm then arrives later through
        // the resend.
        stub.expireNextToken();
        assertFalse(sender.sendFstAlarm(alarm(4004)));

        // Waits at most 50 × 200 ms = 10 s for the background resend.
        for (int i = 0; i < 50 && received(4004).isEmpty(); i++) {
            Thread.sleep(200);
        }
        assertEquals("disk full", received(4004).get("alarmName"));
        // Exactly one new token was fetched: the resend does not ask again and again.
        assertEquals(tokens + 1, stub.tokensIssued());
    }

    @Test
    void helpFileIsUploaded(@TempDir Path dir) throws Exception {
        Path help = Files.write(dir.resolve("alarm-help.zip"), zip("help.html", "<p>free some space</p>"));

        assertTrue(AlarmSenderHelper.getInstance().sendHelpFile(help.toString()));
        assertTrue(stub.helpFiles().contains("alarm-help.zip"));
    }

    @Test
    void assetPackageZipIsReleasedAndDeleted(@TempDir Path dir) throws Exception {
        // Each inner package carries version.properties with the domain id, both names and the
        // version. The release is checked by that version.
        byte[] inner = zip("version.properties", "domainId=d1\nname_zh=demo\nname_en=demo\nversion=1.0\n");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            // The outer zip holds the scene and item packages, named with the "-Scenes.zip" and
            // "-Items.zip" endings.
            for (String name : new String[] {"demo-Scenes.zip", "demo-Items.zip"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(inner);
                out.closeEntry();
            }
        }
        String assetZip = Files.write(dir.resolve("demo-assets.zip"), bytes.toByteArray()).toString();

        assertEquals(200, AlarmSenderHelper.getInstance().uploadAssetPackageZip(assetZip, stub.projectId()).getCode());
        assertEquals("1.0", stub.assets().get(0).get("version"));

        assertEquals(200, AlarmSenderHelper.getInstance().deleteAssetPackage(assetZip, stub.projectId()).getCode());
        assertTrue(stub.assets().isEmpty());
    }

    @Test
    void assetPackageWithAMissingFileIsRefused(@TempDir Path dir) throws Exception {
        String scene = Files.write(dir.resolve("demo-Scenes.zip"),
            zip("version.properties", "domainId=d2\nname_zh=demo\nname_en=demo\nversion=1.0\n")).toString();
        // This path is never written, so the items package does not exist.
        String missingItems = dir.resolve("demo-Items.zip").toString();
        int tokens = stub.tokensIssued();

        assertEquals(400, AlarmSenderHelper.getInstance().uploadAssetPackage(scene, missingItems, stub.projectId())
            .getCode());
        // The token count is unchanged, so the missing file is refused before any token is
        // requested.
        assertEquals(tokens, stub.tokensIssued());
    }

    private static byte[] zip(String entry, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return bytes.toByteArray();
    }
}
