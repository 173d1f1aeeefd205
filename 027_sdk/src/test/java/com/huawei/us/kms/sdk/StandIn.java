package com.huawei.us.kms.sdk;

import com.huawei.us.kms.standin.KmsStandInServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Starts the stand-in KMS once per test JVM, before any SDK class loads: it writes the workspace
 * ($XMS_WORKSPACE_DIR) and client key material ($XMS_SDK_SECRET_PATH) that the SDK reads.
 */
final class StandIn {

    private static KmsStandInServer server;

    private StandIn() {
    }

    /**
     * Synchronized with a null check, so the server starts once even when several test classes
     * call this.
     */
    static synchronized KmsStandInServer server() throws Exception {
        if (server == null) {
            // The variable must be set; Paths.get(null) throws NullPointerException.
            Path secretDir = Paths.get(System.getenv("XMS_SDK_SECRET_PATH"));
            server = KmsStandInServer.start(0, Paths.get(System.getenv("XMS_WORKSPACE_DIR")), secretDir);
            // check xms-updateinfo.json every second instead of every two minutes
            Files.write(secretDir.resolve("sec-sdk.properties"),
                "kms.update.check.rate=1\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        }
        return server;
    }
}
