/*
 * Imports a signed configuration package. Each zip that the asset analysis yields is unpacked into
 * a fresh temporary folder under the agent directory. Its signing certificate is read, and if it
 * is not yet in the agent's public keystore it is shown to the caller's confirm function and
 * imported once accepted. After trust is settled, the package file's signature is checked, and
 * only then is the unpacked folder handed to the consumer. The temporary folder is deleted
 * afterwards in every case, so the consumer must finish with the files before it returns.
 */
package com.huawei.mateinfo.agent.service.settings;

import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.service.certificate.CertificateManager;
import com.huawei.mateinfo.ipa.common.utils.AssetUtil;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.CommonValidator;
import com.huawei.mateinfo.ipa.common.utils.FileSecurityException;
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
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageImportService {
    private static final Logger LOGGER = LoggerFactory.getLogger(PackageImportService.class);

    /**
     * Eagerly created singleton; with the private constructor, getInstance is the only way to
     * reach it.
     */
    private static final PackageImportService INSTANCE = new PackageImportService();

    private PackageImportService() {
    }

    public static PackageImportService getInstance() {
        return INSTANCE;
    }

    /**
     * Passes importZipAsset as the callback to AssetUtil.analyzeAssetPackage, forwarding the same
     * consumer and confirm function to it.
     */
    public void importAssetPackage(File assetFile, Consumer<File> consumer, Function<CertificateInfo, Boolean> confirmFunc) throws IOException {
        // 分析配置包
        AssetUtil.analyzeAssetPackage(assetFile, zipAsset -> this.importZipAsset(zipAsset, consumer, confirmFunc));
    }

    public void importZipAsset(File zipAsset, Consumer<File> consumer, Function<CertificateInfo, Boolean> confirmFunc) {
        // Validate and extract package
        // 创建临时目录用于解压
        String tempFolderPath = UserPaths.AGENT_DIR + File.separator + UUID.randomUUID().toString();
        // A random UUID folder name keeps repeated or concurrent imports from extracting into the
        // same place.
        CommonFileTool.createDirectories(tempFolderPath);
        try {
            // 解压文件
            File importPackage = CommonFileTool.newFile(tempFolderPath);
            CommonFileTool.unzip(zipAsset, importPackage);
            // 信任
            if (this.trustAndVerify(importPackage, confirmFunc)) { // 将导入并转换的本地包的路径作为参数，使用提供的consumer函数进行处理
                // The consumer runs only when the certificate is trusted and the signature
                // verified; if the user declines, the method returns quietly without calling it.
                consumer.accept(importPackage);
            }
        } catch (IOException | FileSecurityException e) {
            // IO and file-security failures while unpacking or reading are logged and rethrown
            // under the package.analyze.fail key.
            LOGGER.error("Gdk asset package analyze error: ", e);
            throw new AgentRuntimeException("package.analyze.fail");
        } finally {
            // Runs on success, refusal and failure alike, so the unpacked files exist only while
            // the consumer call is running.
            CommonFileTool.deleteFile(tempFolderPath);
        }
    }

    /**
     * Order matters: the certificate is made trusted (and possibly imported) before the signature
     * check relies on it. It returns false only when the user refuses; other problems throw.
     */
    private boolean trustAndVerify(File importPackage, Function<CertificateInfo, Boolean> confirmFunc) throws IOException {
        // 构建导入客户端工具包，该工具包包含文件和密钥
        ClientImportPackage clientImportPackage = ClientImportPackage.buildPackageFile(importPackage);
        // 获取证书信息
        CertificateInfo certificateInfo = this.getCertificateInfo(clientImportPackage);
        // 判断证书是否被信任
        if (!this.trustTargetCertificate(clientImportPackage, certificateInfo, confirmFunc)) {
            return false;
        }
        // 对配置包进行签名验证
        this.verifySignOfConfig(clientImportPackage);

        return true;
    }

    /**
     * An already imported certificate skips the prompt. Otherwise the confirm function decides,
     * and on acceptance the certificate file is added to the public keystore under the alias
     * "public" plus a random UUID, so each import gets a distinct alias.
     */
    private boolean trustTargetCertificate(ClientImportPackage clientImportPackage, CertificateInfo certificateInfo, Function<CertificateInfo, Boolean> confirmFunc) throws IOException {
        if (this.isCertImported(certificateInfo)) {
            return true;
        }
        //判断用户是否确认证书
        boolean confirmResult = confirmFunc.apply(certificateInfo);
        if (!confirmResult) {
            return false;
        }

        // 导入公钥证书
       String certPath;
       // Prefers the package's own public key file and falls back to sign.cer in the public
       // certificates directory, the same choice getCertificateInfo makes.
       if (clientImportPackage.getPublicKey().exists()) {
           certPath = CommonFileTool.getValidPath(clientImportPackage.getPublicKey().getCanonicalPath());
       } else {
            certPath = CommonFileTool.getValidPath(clientImportPackage.getPublicCertsDir().getCanonicalPath()) + File.separator + "sign.cer";
       }
       CertificateManager.importCerts(UserPaths.AGENT_KEYSTORE_PUBLIC_KEY,
               certPath, "public" + UUID.randomUUID());
        return true;
    }

    /**
     * 返回配置包中签名公钥的证书信息
     * @return 配置包中签名公钥的证书信息
     */
    public CertificateInfo getCertificateInfo(ClientImportPackage clientImportPackage) {
        File packageFile = clientImportPackage.getPackageFile();
        // 签名公钥文件
        File publicKey = clientImportPackage.getPublicKey();

        // If the package file and public key fail the completeness check, sign.cer under the
        // public certificates directory is used instead.
        try {
            // 检查包文件和公钥文件的完整性
            if (!CommonValidator.isPackageCompleted(packageFile, publicKey)) {
                // 如果压缩包中的公钥文件不存在，则从公钥证书目录中获取sign.cer文件
                publicKey = CommonFileTool.newFile(clientImportPackage.getPublicCertsDir() + File.separator + "sign.cer");
                if (!publicKey.exists()) {
                    // Thrown inside the try but not caught by the catch below, so the caller sees
                    // config.incomplete rather than the signature-failure key.
                    throw new AgentRuntimeException("config.incomplete");
                }
            }

            // 获取证书信息并返回
            return CertificateHelper.getCertifateInfo(publicKey);
        } catch (IOException | IPACertificateInvalidException e) {
            // Unreadable or invalid certificates are reported under the same
            // config.sign.verify.fail key as a failed signature.
            LOGGER.error("Error occur when verify the asc file of config", e);
            throw new AgentRuntimeException("config.sign.verify.fail");
        }
    }

    /**
     * 验证配置的asc文件签名是否合法，不合法时抛出异常
     */
    public void verifySignOfConfig(ClientImportPackage clientConfigPackage) {
        File packageFile = clientConfigPackage.getPackageFile();
        // 签名文件
        File sign = clientConfigPackage.getSign();
        // 签名公钥文件
        File publicKey = clientConfigPackage.getPublicKey();
        try {
            // 检查包文件的完整性
            if (!CommonValidator.isPackageCompleted(packageFile)) {
                throw new AgentRuntimeException("config.incomplete");
            }
            boolean verifyResult;
            // 判断是否存在新的公钥证书
            if (clientConfigPackage.getPublicCertsDir().exists()) {
                // When the public certificates directory is present, it takes precedence:
                // verification uses the certificates there instead of the separate sign and public
                // key files.
                verifyResult = IntegrityUtils.verifyFile(packageFile, clientConfigPackage.getPublicCertsDir());
            } else {
                verifyResult = IntegrityUtils.verifyFile(packageFile, sign, publicKey);
            }
            // A false result and each of the listed checked exceptions both end in
            // config.sign.verify.fail.
            if (!verifyResult) {
                // 签名验证失败
                throw new AgentRuntimeException("config.sign.verify.fail");
            }
        } catch (CertificateException | SignatureException | NoSuchAlgorithmException | InvalidKeyException | IOException | VerifyException e) {
            LOGGER.error("Error occur when verify the asc file of config", e);
            throw new AgentRuntimeException("config.sign.verify.fail");
        }
    }

    /**
     * 判断证书是否已导入
     */
    public boolean isCertImported(CertificateInfo publicKeyCert) {
        // With no keystore file, nothing has been imported yet, so the certificate counts as new
        // and the user will be asked to confirm it.
        if (CommonFileTool.isFileExsit(UserPaths.AGENT_KEYSTORE_PUBLIC_KEY)) {
            return CertificateManager.isCertImported(UserPaths.AGENT_KEYSTORE_PUBLIC_KEY, publicKeyCert);
        }
        return false;
    }

}
