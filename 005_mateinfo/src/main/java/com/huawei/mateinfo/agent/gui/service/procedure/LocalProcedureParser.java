/*
 * Unpacks a local procedure zip into a timestamped temporary folder under the scan path, finds the
 * procedure root folder (following at most one nested zip), reads its Robot.xml and builds a
 * LocalProcedure from it. Packages are rejected if the procedure count limit is reached or the
 * parsed robot already exists. Before the signature is verified, the signing certificate and the
 * root folder are copied into a name_version folder under the user processes directory. Each
 * failure becomes a ProcedureParseResult carrying a message key, and an empty Optional means no
 * procedure folder was found. The temporary folder is deleted in the finally block on every exit
 * path, so the copied work folder is the only lasting output.
 */
package com.huawei.mateinfo.agent.gui.service.procedure;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.model.LocalProcedure;
import com.huawei.mateinfo.agent.model.ProcedureSource;
import com.huawei.mateinfo.ipa.common.agent.model.Robot;
import com.huawei.mateinfo.ipa.common.agent.service.RobotInfoParser;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.FileSecurityException;
import com.huawei.mateinfo.ipa.exception.IPACertificateInvalidException;
import com.huawei.mateinfo.ipa.exception.IPAXmlUnmarshalException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parser of local procedure packages
 */
public class LocalProcedureParser {
    private static final Logger LOGGER = LoggerFactory.getLogger(LocalProcedureParser.class);
    private static final String PROCEDURE_ALREADY_EXIST = "process.error.scan.procedure.already.exist";

    /**
     * 解析单个本地自动化流程包
     *
     * @param procedureZip 待解析的本地流程路径
     * @return 本地流程解析结果
     */
    public static Optional<ProcedureParseResult> parseProcedure(File procedureZip) {
        // 扫描文件解压缩目录
        File procedureScanDir = CommonFileTool.newFile(RPAConfiguration.getProcedureScanPath());
        // 解压缩临时目录用于存放压缩包解压的文件
        File tempUnzipRootDir = CommonFileTool.newFile(procedureScanDir,
                CommonFileTool.getFileName(procedureZip) + "_" + System.currentTimeMillis());
        // The try block also wraps the early limit check, so the finally cleanup runs even before
        // anything has been unpacked.
        try {
            // The limit is checked before unzipping, so a full procedure list costs no extraction.
            if (ProcedureManagerService.getInstance().isProcedureOverSize()) {
                return Optional.of(new ProcedureParseResult("process.error.scan.procedure.num.maximum"));
            }
            // 获取流程包根目录的路径
            String procedureDirectory = getUnzipProcedureDir(procedureZip, tempUnzipRootDir);
            // 如果不满足流程包文件夹结构，则直接返回empty
            if (procedureDirectory == null) {
                // Unlike the other exits, this one carries no message key: the archive simply had
                // no usable folder layout.
                return Optional.empty();
            }
            // 获取Robot.xml文件
            File xmlFile = RobotInfoParser.getRobotXmlFile(CommonFileTool.newFile(procedureDirectory));
            if (xmlFile == null) {
                LOGGER.error("Robot.xml not found. Zip package name: " + procedureZip.getName());
                return Optional.of(new ProcedureParseResult("process.error.scan.parse.xml.failed"));
            }
            // A malformed Robot.xml throws IPAXmlUnmarshalException, which is mapped below to the
            // parse-xml key.
            Robot robotInfo = RobotInfoParser.parseRobotInfo(xmlFile);
            if (ProcedureManagerService.getInstance().isProcedureExist(robotInfo)) {
                return Optional.of(new ProcedureParseResult(PROCEDURE_ALREADY_EXIST));
            }
            // 准备好存放流程文件的工作目录
            File procedureWorkDir = prepareProcedureDir(tempUnzipRootDir, procedureDirectory, robotInfo);

            // The signature is checked against the temporary root. This works because the earlier
            // steps copy files rather than move them, so the archive tree is still intact here.
            ProcedureVerifyResult procedureVerifyResult = ProcedureSignValidator.verifySign(tempUnzipRootDir);
            LocalProcedure localProcedure = getLocalProcedure(procedureZip, robotInfo, procedureWorkDir,
                    procedureVerifyResult);

            return Optional.of(new ProcedureParseResult(localProcedure));
        } catch (IPAXmlUnmarshalException e) {
            LOGGER.error("Failed to unmarshal Robot.xml. Zip package name: " + procedureZip.getName(), e);
            return Optional.of(new ProcedureParseResult("process.error.scan.parse.xml.failed"));
        } catch (IPACertificateInvalidException e) {
            LOGGER.error("Failed to parse certificate info. Zip package name: " + procedureZip.getName(), e);
            return Optional.of(new ProcedureParseResult("process.error.scan.parse.cert.failed"));
        } catch (IOException | FileSecurityException exception) {
            LOGGER.error("Failed to analyze zip. Zip package name: " + procedureZip.getName(), exception);
            return Optional.of(new ProcedureParseResult("process.error.scan.analyze.zip.failed"));
        } finally {
            // 删除临时解压目录
            CommonFileTool.deleteFile(tempUnzipRootDir);
        }
    }

    /**
     * 封装内部本地流程对象
     *
     * @param procedureZip        本地流程zip包
     * @param robotInfo           本地流程Robot对象
     * @param procedureWorkDir    本地流程工作目录
     * @param procedureVerifyResult 本地流程签名校验结果
     * @return 本地流程对象
     * @throws IOException 文件读取异常
     */
    private static LocalProcedure getLocalProcedure(File procedureZip, Robot robotInfo, File procedureWorkDir,
            ProcedureVerifyResult procedureVerifyResult) throws IOException {
        // The fingerprints and trust message come from the signature check and the name and
        // version from Robot.xml. The time and source path come from the zip itself, and the unzip
        // path is the canonical work folder.
        LocalProcedure localProcedure = new LocalProcedure();
        localProcedure.setFingerprints(procedureVerifyResult.getFingerprints());
        localProcedure.setTrustStatus(procedureVerifyResult.getTrustedMsg());
        localProcedure.setProcedureName(robotInfo.getName());
        localProcedure.setVersion(robotInfo.getVersion());
        localProcedure.setLastModifiedTime(procedureZip.lastModified());
        localProcedure.setSourcePath(procedureZip.getCanonicalPath());
        localProcedure.setUnzipPath(procedureWorkDir.getCanonicalPath());
        localProcedure.setSource(ProcedureSource.LOCAL.getSource());
        // The last run time starts at 0 until executeProcedure stamps the current time.
        localProcedure.setLastRunTime(0L);
        return localProcedure;
    }

    /**
     * 准备好存放流程文件的工作目录
     *
     * @param tempUnzipRootDir      本地流程临时存放目录
     * @param procedureDirectory    本地流程根目录
     * @param robotInfo             本地流程robot对象
     * @return                      本地流程工作目录
     * @throws IOException          文件读取异常
     */
    private static File prepareProcedureDir(File tempUnzipRootDir, String procedureDirectory, Robot robotInfo)
            throws IOException {
        // 将cer证书复制到流程根目录中
        moveCertFileToWorkDir(tempUnzipRootDir, procedureDirectory);
        // The certificate must be copied first so that it ends up inside the folder copied to the
        // work directory.
        return moveProcedureDir(procedureDirectory, robotInfo);
    }

    /**
     * 将本地流程文件夹复制至工作目录
     *
     * @param procedureDirectory    本地流程根目录
     * @param robotInfo             本地流程robot对象
     * @return                      本地流程工作目录
     * @throws IOException          文件读取异常
     */
    private static File moveProcedureDir(String procedureDirectory, Robot robotInfo) throws IOException {
        // For example, a robot named Report with version 1.2 gets the folder Report_1.2.
        String procedureName = robotInfo.getName() + "_" + robotInfo.getVersion();
        File procedureWorkDir = CommonFileTool.newFile(UserPaths.ROBOT_PROCESSES_DIR + File.separator + procedureName);
        Path processesPath = CommonFileTool.newFile(UserPaths.ROBOT_PROCESSES_DIR).getCanonicalFile().toPath();
        Path workPath = procedureWorkDir.getCanonicalFile().toPath();
        // The canonical work path must lie strictly inside the processes directory. A name like
        // ../../x with version 1 resolves outside it, and a name that resolves to the directory
        // itself is also rejected, so neither can be written to.
        if (!workPath.startsWith(processesPath) || workPath.equals(processesPath)) {
            throw new IOException("Invalid procedure directory name: " + procedureName);
        }
        // If a folder with this name already exists, the copy merges into it instead of failing.
        FileUtils.copyDirectory(CommonFileTool.newFile(procedureDirectory), procedureWorkDir);
        return procedureWorkDir;
    }

    /**
     * 将cer证书文件复制至流程根目录
     *
     * @param unzipRootDir          本地流程临时存放目录
     * @param procedureDirectory    本地流程根目录
     * @throws IOException          文件读写异常
     */
    private static void moveCertFileToWorkDir(File unzipRootDir, String procedureDirectory) throws IOException {
        // Only the archive's top level is searched for a certificate, using getCertFile's
        // publicCerts/sign.cer rule or any top-level .cer file.
        File certFile = getCertFile(unzipRootDir.getCanonicalPath());
        if (certFile != null) {
            // A package without a certificate is not an error here; the signature check decides
            // its trust status.
            FileUtils.copyFileToDirectory(certFile, CommonFileTool.newFile(procedureDirectory));
        }
    }

    /**
     * 解压流程包至rootDir，并返回流程包文件夹的路径
     *
     * @param procedureZip      本地流程zip包
     * @param unzipDirectory    解压目录
     * @return                  流程包文件夹的路径
     * @throws IOException      文件读写异常
     */
    private static String getUnzipProcedureDir(File procedureZip, File unzipDirectory) throws IOException {
        // 校验zip包，防止zip bomb攻击
        CommonFileTool.unzip(procedureZip, unzipDirectory, 1024L * 1024L * 1024L, 200 * 1024L * 1024L, 10000);
        // A depth of 2 allows the top-level listing plus one level of nested zip.
        return getProcessFolder(unzipDirectory.getCanonicalPath(), 2);
    }

    /**
     * 递归获取流程文件夹的路径
     *
     * @param targetDirectory   targetDirectory
     * @param maxDepth          zip文件递归解压层数
     * @return                  String
     * @throws IOException      文件读写异常
     */
    private static String getProcessFolder(String targetDirectory, int maxDepth) throws IOException {
        // Reaching 0 means the package nests a zip inside an already nested zip, which is not
        // followed.
        if (maxDepth == 0) {
            // zip解析不超过2层
            return null;
        }
        File targetDir = CommonFileTool.newFile(targetDirectory);
        File[] subFiles = targetDir.listFiles();
        // listFiles returns null when the path is not a readable directory.
        if (subFiles == null) {
            return null;
        }
        // Apart from the certificate folder, the first entry returned by listFiles decides the
        // result, and that order is not defined, so a package with several top-level entries may
        // resolve to any of them.
        for (File subFile : subFiles) {
            // The certificate folder sits beside the procedure folder and must not be taken as the
            // procedure root.
            if (subFile.isDirectory() && "publicCerts".equals(subFile.getName())) {
                continue;
            }
            if (subFile.isDirectory()) {
                // The path is built from the given string rather than canonicalised again.
                return targetDir + File.separator + subFile.getName();
            }
            String suffix = CommonFileTool.getSuffix(subFile);
            // Only .zip files, in any letter case, are followed; other plain files are skipped.
            if (StringUtils.equalsIgnoreCase(suffix, ".zip")) {
                // 内层zip包没存放在文件夹中时，先解压后读取
                String subDirName = subFile.getName().substring(0, subFile.getName().lastIndexOf("."));
                String innerTargetDir = targetDirectory + File.separator + subDirName;
                // 限制解压大小与文件数量
                CommonFileTool.unzip(subFile, CommonFileTool.newFile(innerTargetDir), 1024L * 1024L * 1024L,
                        200 * 1024L * 1024L, 10000);
                maxDepth -= 1;
                // The first zip reached decides the result, and any entries after it are not
                // examined.
                return getProcessFolder(innerTargetDir, maxDepth);
            }
        }
        // This is reached when the listing holds only non-zip files or the certificate folder.
        return null;
    }

    /**
     * 获取证书文件
     *
     * @param directory         directory
     * @return                  cert file
     */
    public static File getCertFile(String directory) {
        // Lookups are by plain string concatenation, so the directory argument should not end with
        // a separator.
        String certsDir = directory + File.separator + "publicCerts";
        File[] listFile;
        // 判断是否存在publicCerts文件夹，过滤证书名为sign.cer
        if (CommonFileTool.newFile(certsDir).exists()) {
            // When publicCerts exists, only a file named exactly sign.cer inside it counts, and
            // there is no fallback to top-level .cer files.
            listFile = CommonFileTool.newFile(certsDir).listFiles((dir, name) ->
                    name.equals("sign.cer"));
        } else {
            listFile = CommonFileTool.newFile(directory).listFiles((dir, name) -> name.endsWith(".cer"));
        }
        if (Objects.isNull(listFile) || ArrayUtils.isEmpty(listFile)) {
            return null;
        }
        // If several .cer files match, the first in listFiles order is used.
        return listFile[0];
    }
}
