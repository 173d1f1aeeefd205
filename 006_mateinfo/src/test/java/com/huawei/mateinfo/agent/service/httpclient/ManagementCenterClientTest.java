package com.huawei.mateinfo.agent.service.httpclient;

import com.huawei.mateinfo.agent.TestAgent;
import com.huawei.mateinfo.agent.config.HttpUrlHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The shared client of the management center against the stand-in, which answers a request without
 * the machine account's Basic credentials with 401.
 */
class ManagementCenterClientTest {
    @Test
    void heartbeatTaskPullAndStopCheckSentTogetherAllCarryTheCredentials() throws Exception {
        TestAgent.start();
        // Drops any client an earlier test built, such as one in user login mode, so this test
        // uses a new one.
        AgentHttpClientFactory.resetHttpClient();
        String heartbeat = HttpUrlHolder.heartbeatUrl();
        // The task URLs are derived from the heartbeat URL, so they share its host, port and
        // prefix.
        List<String> uris = List.of(heartbeat, heartbeat.replace("/workstation/heartbeat", "/task/pull"),
            heartbeat.replace("/workstation/heartbeat", "/task/pullStop"));
        // the heartbeat, task-pull and stop-check threads of the agent share one client and its context
        ExecutorService threads = Executors.newFixedThreadPool(uris.size());
        try {
            List<Future<?>> runs = new ArrayList<>();
            for (String uri : uris) {
                runs.add(threads.submit(() -> {
                    // With 50 requests per thread, the three threads overlap on the shared client
                    // for a while.
                    for (int i = 0; i < 50; i++) {
                        AgentHttpClientFactory.getHttpClient().sendJsonRequest(uri,
                            "{\"workstationId\":\"" + TestAgent.AGENT_ID + "\",\"checkConn\":true}");
                    }
                    return null;
                }));
            }
            for (Future<?> run : runs) {
                // get() rethrows a thread's failure as ExecutionException and gives up after 60
                // seconds, so a hang also fails the test.
                run.get(60, TimeUnit.SECONDS);
            }
        } finally {
            // Interrupts threads still running after a failure or a timeout.
            threads.shutdownNow();
        }
    }
}
