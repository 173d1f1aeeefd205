package examples.kms;

import com.huawei.us.kms.sdk.KmsSdkTool;
import com.huawei.us.kms.sdk.api.WorkingKeyObject;
import com.huawei.us.kms.standin.KmsStandInServer;

import java.nio.file.Paths;

/**
 * Example of the key management SDK: the stand-in KMS sets up the workspace
 * ($XMS_WORKSPACE_DIR) and client key material ($XMS_SDK_SECRET_PATH), then the SDK encrypts and
 * decrypts with the default key, registers a working key at the server and uses it.
 */
public final class KmsSdkExample {

    private KmsSdkExample() {
    }

    public static void main(String[] args) throws Exception {
        // Both variables must be set, and the server must start before any KmsSdkTool call.
        KmsStandInServer server = KmsStandInServer.start(0, Paths.get(System.getenv("XMS_WORKSPACE_DIR")),
            Paths.get(System.getenv("XMS_SDK_SECRET_PATH")));
        try {
            // A null alias selects the default key.
            String cipher = KmsSdkTool.encrypt(null, "hello with the default key");
            System.out.println("encrypted: " + cipher);
            System.out.println("decrypted: " + KmsSdkTool.decrypt(cipher));

            // The working key must be created before "example_key" can be used to encrypt.
            boolean created = KmsSdkTool.createKey(WorkingKeyObject.builder().alias("example_key").keyLength(256)
                .description("example working key").build());
            System.out.println("registered example_key: " + created);
            String keyCipher = KmsSdkTool.encrypt("example_key", "hello with example_key");
            System.out.println("decrypted with example_key: " + KmsSdkTool.decrypt(keyCipher));
        } finally {
            server.stop();
        }
        System.exit(0);
    }
}
