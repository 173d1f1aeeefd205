package com.huawei.mateinfo.agent.service.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.mateinfo.agent.TestAgent;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.ipa.ssl.cert.CertificateBuilder;
import com.huawei.mateinfo.ipa.ssl.cert.CertificateInfo;
import com.huawei.mateinfo.ipa.ssl.cert.IntegrityUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Import of a signed config package: its signer is confirmed, the signature checked, then its
 * settings and certificates are taken over.
 */
class PackageImportServiceTest {
    /**
     * JUnit gives each test a fresh directory and deletes it afterwards.
     */
    @TempDir
    Path dir;

    /**
     * Consumer cannot throw checked exceptions, so the IOException is rethrown unchecked and still
     * fails the import.
     */
    private final Consumer<File> saveConfigs = folder -> {
        try {
            ConfigSettingService service = ConfigSettingService.getInstance();
            service.saveConfigs(service.readConfigs(folder), folder);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    };

    @Test
    void signedConfigPackageIsImported() throws Exception {
        File asset = configPackage(false);
        // The signer check always accepts, so only the signature decides whether the package is
        // imported.
        PackageImportService.getInstance().importZipAsset(asset, saveConfigs, signer -> true);
        assertEquals("Imported Agent", RPAConfiguration.getString("rpa.agentName"));
        // the keystore was replaced by the package's certificates, the management center's among them
        ConnectionSettingService.getInstance().checkConnection(TestAgent.ACCESS_ID, TestAgent.SECRET_KEY, true);
    }

    @Test
    void changedConfigPackageIsRefused() throws Exception {
        // The package changed after signing, so verification fails even though the signer is
        // accepted.
        File asset = configPackage(true);
        AgentRuntimeException e = assertThrows(AgentRuntimeException.class,
            () -> PackageImportService.getInstance().importZipAsset(asset, saveConfigs, signer -> true));
        assertEquals("config.sign.verify.fail", e.getMessageI18nKey());
    }

    /**
     * An asset zip holding config.zip (rpa.properties and the management center's certificate),
     * its signature abstract.asc and the signer's public.cer; changed after signing when asked.
     */
    private File configPackage(boolean changeAfterSigning) throws Exception {
        Path mcCer = dir.resolve("mc.cer");
        // The package ships the certificate of the running management center. After the import
        // replaces the keystore, the connection check in the first test still succeeds.
        TestAgent.start().writeCertificate(mcCer);
        Properties settings = new Properties();
        // The package carries the same agent type as the running configuration.
        settings.setProperty("rpa.agent.type", RPAConfiguration.getAgentType());
        settings.setProperty("rpa.agentName", "Imported Agent");
        StringWriter text = new StringWriter();
        settings.store(text, null);
        Map<String, byte[]> configEntries = new LinkedHashMap<>();
        // ISO-8859-1 is the encoding Properties.load(InputStream) expects; the values here are
        // plain ASCII either way.
        configEntries.put("config/rpa.properties", text.toString().getBytes(StandardCharsets.ISO_8859_1));
        configEntries.put("config/management-center.cer", Files.readAllBytes(mcCer));
        Path configZip = zip(dir.resolve("config.zip"), configEntries);

        Path keystore = dir.resolve("signer.jks");
        CertificateBuilder.createSelfSignedKeyStoreFile(
            new CertificateInfo("signer", "signer-pass".toCharArray(), "CN=config-signer"), keystore.toFile(), true);
        Path publicCer = dir.resolve("public.cer");
        CertificateBuilder.exportCert(keystore.toFile(), "signer-pass".toCharArray(), "signer", publicCer.toFile());
        // The signature covers config.zip as it is at this point. Any later rewrite of the file
        // makes it stale.
        String signature = IntegrityUtils.sign(configZip.toString(), keystore.toString(), "signer-pass", "signer",
            publicCer.toString());
        if (changeAfterSigning) {
            // An extra entry is added and the same path is rewritten, so the signature no longer
            // matches.
            configEntries.put("config/extra.txt", new byte[] {1});
            zip(configZip, configEntries);
        }

        // The asset holds exactly these three entry names. LinkedHashMap keeps them in insertion
        // order.
        Map<String, byte[]> assetEntries = new LinkedHashMap<>();
        assetEntries.put("config.zip", Files.readAllBytes(configZip));
        assetEntries.put("abstract.asc", signature.getBytes(StandardCharsets.UTF_8));
        assetEntries.put("public.cer", Files.readAllBytes(publicCer));
        return zip(dir.resolve("asset.zip"), assetEntries).toFile();
    }

    private static Path zip(Path target, Map<String, byte[]> entries) throws IOException {
        // Closing the ZipOutputStream writes the central directory; without it the archive is
        // unreadable.
        try (OutputStream out = Files.newOutputStream(target); ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        }
        return target;
    }
}
