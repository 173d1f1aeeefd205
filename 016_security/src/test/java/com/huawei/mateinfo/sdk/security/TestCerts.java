package com.huawei.mateinfo.sdk.security;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

/**
 * Makes test keystores and PEM certificates with the JDK's keytool.
 */
public final class TestCerts {
    public static final String PASSWORD = "changeit";

    private TestCerts() {
    }

    /**
     * A JKS keystore holding one self-signed certificate for 127.0.0.1 under alias "server".
     */
    public static File keystore(Path dir, String name, String sigAlg, int keySize) throws Exception {
        File file = dir.resolve(name + ".jks").toFile();
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", String.valueOf(keySize),
            "-sigalg", sigAlg, "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2",
            "-storetype", "JKS", "-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        return file;
    }

    /**
     * The keystore's certificate as a PEM file.
     */
    public static File pem(File keystore) throws Exception {
        // The PEM file sits next to the keystore under the same base name, so each keystore name
        // gives its own PEM file.
        File file = new File(keystore.getPath().replace(".jks", ".pem"));
        // -rfc makes keytool write Base64 PEM instead of DER.
        keytool("-exportcert", "-rfc", "-alias", "server", "-keystore", keystore.getPath(), "-storepass", PASSWORD,
            "-file", file.getPath());
        return file;
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> command = new java.util.ArrayList<>();
        // The keytool of the JDK that runs the tests.
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
        command.addAll(Arrays.asList(args));
        // Output is merged and discarded, so keytool never blocks on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + command);
        }
    }
}
