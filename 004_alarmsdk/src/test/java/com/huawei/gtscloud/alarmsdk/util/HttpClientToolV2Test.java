package com.huawei.gtscloud.alarmsdk.util;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import javax.net.ssl.SSLContext;

import org.apache.hc.core5.http.io.entity.StringEntity;
import org.junit.jupiter.api.Test;

/**
 * Requests through HttpClientToolV2 to a server that accepts the connection and never answers.
 */
class HttpClientToolV2Test {
    @Test
    void postToSilentServerEndsAfterTheSocketTimeout() throws Exception {
        HttpClientToolV2 client = HttpClientToolV2.getInstance(SSLContext.getDefault());
        try (ServerSocket silent = new ServerSocket(0)) {
            Thread acceptor = new Thread(() -> {
                try (Socket socket = silent.accept()) {
                    // Reads until the client closes and never writes, so the connection stays open
                    // without a response.
                    socket.getInputStream().readAllBytes();
                } catch (IOException e) {
                    // the client gave up or the test ended
                }
            });
            // Daemon, so a thread still blocked in accept or read cannot keep the JVM alive.
            acceptor.setDaemon(true);
            acceptor.start();
            String url = "http://127.0.0.1:" + silent.getLocalPort() + "/alarm";

            // Preemptive, so a hanging call fails the test after 10 s instead of blocking the
            // build.
            long elapsed = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
                long start = System.nanoTime();
                assertThrows(IOException.class, () -> client.post(url, null, new StringEntity("{}"), 2000, 2000));
                return (System.nanoTime() - start) / 1000000L;
            });
            // The 1500 ms lower bound shows that the call waited for its 2000 ms timeout rather
            // than failing at once.
            assertTrue(elapsed >= 1500, elapsed + " ms");
        }
    }
}
