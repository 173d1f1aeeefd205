package com.huawei.gtscloud.alarmsdk;

import java.nio.file.Paths;

import stubs.alarm.AlarmStubServer;

/**
 * The alarm platform stand-in shared by the tests of this JVM. It writes the settings and key
 * material where the test environment (APM_CONFIG_PATH and the others, see the pom) points.
 */
public final class StandIn {
    private static AlarmStubServer server;

    private StandIn() {
    }

    /**
     * @return the running stand-in, started on first use
     * @throws Exception when it cannot start
     */
    public static synchronized AlarmStubServer get() throws Exception {
        if (server == null) {
            // The files go to the directory that holds APM_CONFIG_PATH, so the variable must be
            // set or this call throws.
            server = AlarmStubServer.start(Paths.get(System.getenv("APM_CONFIG_PATH")).getParent(), 0);
        }
        return server;
    }
}
