package com.huawei.mateinfo.agent.e2e;

import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.ssl.cert.CertificateBuilder;
import com.huawei.mateinfo.ipa.ssl.cert.CertificateInfo;
import com.huawei.mateinfo.ipa.ssl.cert.IntegrityUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;

/**
 * Procedure packages as a designer hands them out, made with the project's own signing code: a
 * zip holding the procedure zip (Robot.xml, Input/parameters.json), its signature (.asc, made by
 * IntegrityUtils.sign) and the signer's certificate (made by CertificateBuilder).
 */
final class Procedures {
    /**
     * The same password protects both the key store and the key. write signs with it, so it only
     * works with certificates that came from signer.
     */
    private static final String PASS = "signer-pass";

    private Procedures() {
    }

    /**
     * A key store with a self-signed signing certificate, and that certificate exported beside it.
     */
    static File signer(String name) throws Exception {
        // Each call gets its own directory. The key store, alias and exported certificate all
        // carry the same name, which is what lets write find the key store again.
        File dir = Files.createTempDirectory("signer").toFile();
        File keystore = new File(dir, name + ".keystore");
        CertificateBuilder.createSelfSignedKeyStoreFile(new CertificateInfo(name, PASS.toCharArray(),
            "CN=" + name + ",O=Procedure Designers"), keystore, false);
        File cer = new File(dir, name + ".cer");
        IntegrityUtils.exportPublic(keystore.getPath(), PASS, name, cer.getPath());
        return cer;
    }

    /**
     * Writes the package of a procedure into a directory.
     *
     * @param targetDir where the package goes (e.g. the agent's scan path)
     * @param name procedure name
     * @param parametersJson the procedure's Input/parameters.json
     * @param signerCer certificate returned by {@link #signer}, or null for an unsigned package
     * @param tampered whether the procedure changes after it was signed
     * @return the package
     */
    static File write(File targetDir, String name, String parametersJson, File signerCer, boolean tampered)
        throws Exception {
        File work = Files.createTempDirectory("procedure").toFile();
        File packageDir = new File(work, "package");
        File procedureZip = new File(packageDir, name + ".zip");
        File procedureDir = procedure(procedureZip, name, parametersJson);
        if (signerCer != null) {
            // The alias and key store are recovered from the certificate's file name. A
            // certificate not made by signer has no key store beside it.
            String alias = signerCer.getName().replace(".cer", "");
            String keystore = new File(signerCer.getParentFile(), alias + ".keystore").getPath();
            String signature = IntegrityUtils.sign(procedureZip.getPath(), keystore, PASS, alias, signerCer.getPath());
            FileUtils.writeStringToFile(new File(packageDir, name + ".zip.asc"), signature, StandardCharsets.UTF_8);
            FileUtils.copyFile(signerCer, new File(packageDir, "sign.cer"));
        }
        // Tampering happens after signing. Rebuilding the procedure zip with an extra file leaves
        // the .asc matching the earlier bytes. Without a signer, the package is only changed, not
        // signed.
        if (tampered) {
            FileUtils.writeStringToFile(new File(procedureDir, "added-after-signing.txt"), "x", StandardCharsets.UTF_8);
            CommonFileTool.zip(procedureDir.getPath(), procedureZip.getPath());
        }
        File packageZip = new File(targetDir, name + ".zip");
        CommonFileTool.zip(packageDir.getPath(), packageZip.getPath(), false, false);
        // This runs only after the package zip is written, because the package directory lives
        // under work.
        FileUtils.deleteDirectory(work);
        // This removes the temp directory made in procedure. It must come after any tampered
        // rezip, which still reads the folder.
        FileUtils.deleteDirectory(procedureDir.getParentFile());
        return packageZip;
    }

    /**
     * Writes the procedure zip itself (one folder with Robot.xml and Input/parameters.json), as the
     * management center hands it out.
     *
     * @return the procedure folder the zip was made from
     */
    static File procedure(File procedureZip, String name, String parametersJson) throws Exception {
        // The folder sits in a fresh temp directory under the procedure's own name, so the zip is
        // made from a folder named like the procedure.
        File procedureDir = new File(Files.createTempDirectory("procedure").toFile(), name);
        FileUtils.writeStringToFile(new File(procedureDir, "Robot.xml"), "<robot-info><robot><name>" + name
            + "</name><version>1.0</version></robot></robot-info>", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(procedureDir, "Input/parameters.json"), parametersJson,
            StandardCharsets.UTF_8);
        // In write, the package directory does not exist yet. The procedure zip is the first file
        // placed in it.
        procedureZip.getParentFile().mkdirs();
        CommonFileTool.zip(procedureDir.getPath(), procedureZip.getPath());
        return procedureDir;
    }
}
