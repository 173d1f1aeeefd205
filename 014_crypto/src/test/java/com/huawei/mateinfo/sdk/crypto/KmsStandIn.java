package com.huawei.mateinfo.sdk.crypto;

import com.huawei.us.kms.standin.KmsStandInServer;

import java.nio.file.Paths;

/**
 * Starts the stand-in KMS once per test JVM, before any KMS SDK class loads: it writes the
 * workspace ($XMS_WORKSPACE_DIR) and client key material ($XMS_SDK_SECRET_PATH) holding the
 * managed default key.
 */
public final class KmsStandIn {

    private static KmsStandInServer server;

    private KmsStandIn() {
    }

    public static synchronized void start() throws Exception {
        if (server == null) {
            // The null check under synchronized starts the server only once per JVM, however many
            // test classes call start. Port 0 lets the system pick a free port. Both environment
            // variables must be set.
            server = KmsStandInServer.start(0, Paths.get(System.getenv("XMS_WORKSPACE_DIR")),
                Paths.get(System.getenv("XMS_SDK_SECRET_PATH")));
        }
    }
}
