package com.huawei.mateinfo.sdk.jsonf.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Arrays;
import java.util.Collections;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/**
 * Bean, XML and JSON conversions of JacksonUtils.
 */
public class JacksonUtilsTest {
    /**
     * Plain bean.
     */
    public static class Host {
        private String name;
        private int port;
        private List<String> roles;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public List<String> getRoles() {
            return roles;
        }

        public void setRoles(List<String> roles) {
            this.roles = roles;
        }
    }

    @Test
    public void beanXmlRoundTrip() {
        Host host = new Host();
        host.setName("h1");
        host.setPort(8443);
        host.setRoles(Arrays.asList("web", "db"));

        String xml = JacksonUtils.bean2Xml(host);
        // The XML is passed as the failure message, so a failed check prints it.
        assertTrue(xml.contains("<name>h1</name>"), xml);
        Host back = JacksonUtils.xml2Bean(xml, Host.class);
        assertEquals("h1", back.getName());
        assertEquals(8443, back.getPort());
        assertEquals(Arrays.asList("web", "db"), back.getRoles());
    }

    @Test
    public void listsParseToTheirElementTypeAndEmptyTextToEmptyList() {
        List<Host> hosts = JSON.parseArray("[{\"name\":\"h1\",\"port\":8443}]", Host.class);
        assertEquals("h1", hosts.get(0).getName());
        // Empty text gives an empty list, not null and not an exception.
        assertEquals(Collections.emptyList(), JSON.parseArray("", Host.class));
        assertEquals(Collections.emptyList(), JacksonUtils.json2Bean("", new TypeReference<List<String>>() { }));
    }

    @Test
    public void datesUseTheTwentyFourHourClock() {
        Calendar afternoon = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Calendar.set leaves the millisecond field alone. Setting the time to 0 first makes the
        // milliseconds zero.
        afternoon.setTimeInMillis(0);
        afternoon.set(2024, Calendar.MARCH, 1, 13, 0, 0);
        // 13:00 must appear as 13, not 01. The expected text is in UTC, the zone the calendar was
        // set in.
        assertEquals("\"2024-03-01 13:00:00\"", JacksonUtils.bean2Json(afternoon));
    }
}
