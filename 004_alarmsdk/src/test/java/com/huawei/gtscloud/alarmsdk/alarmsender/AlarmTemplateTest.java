package com.huawei.gtscloud.alarmsdk.alarmsender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.gtscloud.alarmsdk.StandIn;
import com.huawei.gtscloud.alarmsdk.alarmsender.entity.Alarm;
import com.huawei.gtscloud.alarmsdk.alarmsender.entity.AlarmConst;
import com.huawei.gtscloud.alarmsdk.alarmsender.service.ConfigParser;

import java.nio.file.Paths;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.alarm.AlarmStubServer;

/**
 * Template alarms built from a definitions file and sent to the stand-in alarm centre.
 */
class AlarmTemplateTest {
    private static AlarmStubServer stub;

    @BeforeAll
    static void setUp() throws Exception {
        stub = StandIn.get();
        // The definitions directory must be on the test classpath; if it is missing, getResource
        // returns null and this line throws.
        String definitions = Paths.get(AlarmTemplateTest.class.getResource("/alarm-definitions").toURI()).toString();
        assertTrue(ConfigParser.init(definitions, null));
        ConfigParser.setAlarmHost(stub.address());
    }

    @Test
    void templateAlarmIsSentWithItsDefinition() {
        assertEquals(AlarmConst.OPERATION_SUCCESS,
            Alarm.of("30001").with("queue", "orders").with("size", "1200").build().send());

        Map<String, Object> got = stub.alarms().stream()
            .filter(a -> ((Number) a.get("alarmId")).intValue() == 30001).findFirst().orElseThrow();
        // Names and texts carry both languages joined by "##", Chinese first, with the template
        // values filled into each.
        assertEquals("队列积压##Queue backlog", got.get("alarmName"));
        assertEquals("队列=orders##Queue=orders", got.get("objectInstance"));
        assertEquals("长度=1200##Size=1200", got.get("additionalInformation"));
        // The definition gives notification type 1 and severity 2, though the alarm itself sets
        // neither.
        assertEquals(1, ((Number) got.get("notificationType")).intValue());
        assertEquals(2, ((Number) got.get("perceivedSeverity")).intValue());
        assertEquals(stub.projectId(), got.get("userId"));
    }

    @Test
    void unknownAlarmIdIsRefused() {
        // 39999 has no definition, so the alarm is refused before anything is sent.
        assertEquals(AlarmConst.ALARM_INFO_PROCESS_ERROE, Alarm.of("39999").with("queue", "orders").build().send());
    }
}
