package com.huawei.gtscloud.alarmsdk.threshold;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.gtscloud.alarmsdk.StandIn;
import com.huawei.gtscloud.alarmsdk.entity.Threshold;
import com.huawei.gtscloud.alarmsdk.entity.ThresholdEnum;

import org.junit.jupiter.api.Test;

import stubs.alarm.AlarmStubServer;

/**
 * Threshold rules added, listed and deleted through AMSThresholdHelper against the stand-in AMS.
 */
class AMSThresholdHelperTest {
    @Test
    void thresholdIsAddedListedAndDeleted() throws Exception {
        AlarmStubServer stub = StandIn.get();
        AMSThresholdHelper helper = AMSThresholdHelper.getInstance();
        // The Chinese alarm name checks that non-ASCII names survive the add, the listing and the
        // delete.
        Threshold threshold = Threshold.builder().amsHost(stub.address()).applicationName(AlarmStubServer.APPLICATION)
            .metricName("cpuUsage").alarmName("告警规则").alarmLevel(2).comparisonOperator(">")
            .evaluationPeriods(1).threshold(80).build();

        assertEquals(ThresholdEnum.SUCCESS.getCode(), helper.addThreshold(threshold));
        assertTrue(stub.thresholds().get("告警规则").contains("\"namespace\":\"PAAS.CONTAINER\""));
        assertTrue(helper.getThresholdList("0", "10").contains("\"alarmName\":\"告警规则\""));

        assertEquals(ThresholdEnum.SUCCESS.getCode(), helper.deleteThreshold("告警规则"));
        // Null paging arguments are accepted, as well as explicit ones.
        assertFalse(helper.getThresholdList(null, null).contains("告警规则"));
    }

    @Test
    void thresholdWithUnknownMetricIsRefused() throws Exception {
        AlarmStubServer stub = StandIn.get();
        Threshold threshold = Threshold.builder().amsHost(stub.address()).applicationName(AlarmStubServer.APPLICATION)
            .metricName("noSuchMetric").alarmName("no-metric").alarmLevel(2).comparisonOperator(">")
            .evaluationPeriods(1).threshold(80).build();

        assertEquals(ThresholdEnum.FAILURE.getCode(), AMSThresholdHelper.getInstance().addThreshold(threshold));
        assertFalse(stub.thresholds().containsKey("no-metric"));
    }
}
