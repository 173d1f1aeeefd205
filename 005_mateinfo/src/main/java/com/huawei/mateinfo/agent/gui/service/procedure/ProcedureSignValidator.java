/*
 * Verifies a procedure package directory. The public verifySign picks out a zip, an optional .asc
 * file, and either a .cer file or a publicCerts directory, then hands them to the private
 * overload. That overload reads the certificate fingerprints and checks the zip's integrity. Only
 * if the zip passes does it ask CertificateManager whether the certificate is imported in the
 * processes keystore. Results are INCOMPLETE, VALID_FAILED, VALID_TRUSTED or VALID_UNTRUSTED, and
 * every result except INCOMPLETE carries the fingerprints.
 */
package com.huawei.mateinfo.agent.gui.service.procedure;

import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.service.certificate.CertificateManager;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.exception.IPACertificateInvalidException;
import com.huawei.mateinfo.ipa.ssl.cert.CertificateHelper;
import com.huawei.mateinfo.ipa.ssl.cert.CertificateInfo;
import com.huawei.mateinfo.ipa.ssl.cert.IntegrityUtils;
import com.huawei.us.sign.exception.VerifyException;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CertificateException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcedureSignValidator {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProcedureSignValidator.class);

    public static ProcedureVerifyResult verifySign(File processPackage) throws IPACertificateInvalidException {
        // listFiles returns null when the path is not a directory or cannot be read, and that case
        // is reported as INCOMPLETE rather than thrown.
        File[] files = processPackage.listFiles();
        if (files == null) {
            return new ProcedureVerifyResult("INCOMPLETE");
        }
        File ascFile = null;
        File zipFile = null;
        File cerFile = null;
        File publicCertsDir = null;
        // Matching is by name suffix only. When several entries share a suffix, the last one in
        // listing order wins, and that order is not specified.
        for (File file : files) {
            // 是否是 asc 文件
            if (file.getName().endsWith(".asc")) {
                ascFile = file;
            }
            // 是否是 zip 的压缩包
            if (file.getName().endsWith(".zip")) {
                zipFile = file;
            }
            // 是否是 cer 证书文件
            if (file.getName().endsWith(".cer")) {
                cerFile = file;
            }
            // 是否是 publicCerts 目录
            if (file.isDirectory() && file.getName().equals("publicCerts")) {
                publicCertsDir = file;
            }
        }
        // A package needs a zip plus either a .cer file or a publicCerts directory; a missing .asc
        // file does not make it INCOMPLETE here.
        if (zipFile == null || (cerFile == null && publicCertsDir == null)) {
            return new ProcedureVerifyResult("INCOMPLETE");
        }
        // publicCerts takes precedence: its sign.cer replaces any top-level .cer. The directory is
        // also passed on, so the integrity check uses it instead of the .asc file.
        if (publicCertsDir != null) {
            cerFile = CommonFileTool.newFile(publicCertsDir, "sign.cer");
        }
        return verifySign(ascFile, zipFile, cerFile, publicCertsDir);
    }

    private static ProcedureVerifyResult verifySign(File ascFile, File zipFile, File cerFile,
        File publicCertsDir) throws IPACertificateInvalidException {

        ProcedureVerifyResult procedureVerifyResult = new ProcedureVerifyResult();
        // 获取证书指纹数据
        CertificateInfo cert = CertificateHelper.getCertifateInfo(cerFile);
        // Fingerprints are read before the try block, so a certificate that cannot be read
        // propagates IPACertificateInvalidException to the caller instead of yielding
        // VALID_FAILED.
        procedureVerifyResult.setFingerprints(cert.getFingerprints());
        try {
            boolean isIntegrated;
            if (publicCertsDir != null) {
                isIntegrated = IntegrityUtils.verifyFile(zipFile, publicCertsDir);
            } else {
                isIntegrated = IntegrityUtils.verifyFile(zipFile, ascFile, cerFile);
            }
            if (!isIntegrated) {
                procedureVerifyResult.setTrustedMsg("VALID_FAILED");
                return procedureVerifyResult;
            }
            boolean isTrusted = CertificateManager.isCertImported(UserPaths.AGENT_KEYSTORE_PROCESSES,
                cert);

            procedureVerifyResult.setTrustedMsg(isTrusted ? "VALID_TRUSTED" : "VALID_UNTRUSTED");
            return procedureVerifyResult;
        } catch (CertificateException | SignatureException | NoSuchAlgorithmException | InvalidKeyException
            | IOException | VerifyException e) {
            // Any listed verification error is treated like an integrity failure: it is logged and
            // reported as VALID_FAILED, with the fingerprints already set.
            LOGGER.error("Error occur when verify the asc file of process", e);
            procedureVerifyResult.setTrustedMsg("VALID_FAILED");
            return procedureVerifyResult;
        }
    }
}
