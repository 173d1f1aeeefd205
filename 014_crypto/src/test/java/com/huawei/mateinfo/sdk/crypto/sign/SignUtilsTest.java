package com.huawei.mateinfo.sdk.crypto.sign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mateinfo.sdk.crypto.KmsStandIn;
import com.huawei.mateinfo.sdk.crypto.encrypt.EncryptUtils;
import com.huawei.mateinfo.sdk.crypto.utils.EnvironmentVarManager;
import com.huawei.mateinfo.sdk.crypto.utils.KeyConstant;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Signing with the signing keystore under the configured directory, its password stored
 * encrypted with the managed key.
 */
class SignUtilsTest {

    @TempDir
    Path dir;

    @Test
    void signatureVerifiesAndAChangedByteFails() throws Exception {
        KmsStandIn.start();
        String keystore = dir + KeyConstant.SIGN_KEYSTORE;
        // Uses keytool from the running JDK to create a two-day RSA key pair under the alias and
        // path the signer reads.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
            + File.separator + "keytool", "-genkeypair", "-alias", KeyConstant.SIGN_KEYSTORE_ALIAS, "-keyalg", "RSA",
            "-keysize", "2048", "-dname", "CN=sign test", "-validity", "2", "-storetype", "JKS",
            "-keystore", keystore, "-storepass", "sign-pass", "-keypass", "sign-pass").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        EnvironmentVarManager env = EnvironmentVarManager.getInstance();
        env.setEnvironmentValueByName("MATEINFO_SEC_CONF_PATH", dir.toString());
        // The signer expects its keystore password stored encrypted, so the KMS must already be
        // started here.
        env.setEnvironmentValueByName(KeyConstant.SIGN_KEYSTORE_PWD_ITEM, EncryptUtils.INSTANCE.encrypt("sign-pass"));

        byte[] data = "signed content".getBytes(StandardCharsets.UTF_8);
        String signature = SignUtils.INSTANCE.sign(data);
        assertTrue(SignUtils.INSTANCE.verify(data, signature));
        // Flipping one bit of the signed data must make verification fail.
        data[0] ^= 1;
        assertFalse(SignUtils.INSTANCE.verify(data, signature));
    }
}
