/*
 * Replaces the agent's local server certificates with the list the server returns for this
 * workstation. doExecute fetches the list first and moves any existing certificate files into a
 * temporary backup folder beside the certificates folder. It then downloads each listed
 * certificate; if a download fails, it clears the folder and moves the backup back, and on success
 * it deletes the backup. pullCertificatesByInstall downloads the list only when the certificates
 * folder does not yet exist. Each download path is checked by ensureInsideDir so a certificate
 * name cannot place a file outside that folder.
 */
package com.huawei.mateinfo.agent.service.task.certificate;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.mateinfo.agent.config.HttpUrlHolder;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.service.ResponseMessage;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.agent.service.task.CommonTaskExecutor;
import com.huawei.mateinfo.agent.service.task.dto.TaskExcResult;
import com.huawei.mateinfo.agent.service.task.dto.TaskInfo;
import com.huawei.mateinfo.ipa.common.agent.dto.Certificate;
import com.huawei.mateinfo.ipa.common.service.file.constants.Folder;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;
import com.huawei.mateinfo.ipa.exception.IPARuntimeException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *Certificate Task Executor Class
 *
 */
public class CertificateTaskExecutor extends CommonTaskExecutor {
    private static final Logger LOGGER = LoggerFactory.getLogger(CertificateTaskExecutor.class);
    private static CertificateTaskExecutor INSTANCE = new CertificateTaskExecutor();

    public static CertificateTaskExecutor getInstance() {
        return INSTANCE;
    }

    private CertificateTaskExecutor() {

    }

    @Override
    public TaskExcResult doExecute(TaskInfo taskInfo) throws IPARuntimeException {
        TaskExcResult taskResult = createBasicTaskResult(taskInfo);
        // Fetched before any file is touched, so a failed or rejected request throws with the old
        // certificates still in place.
        List<Certificate> certificateList = getCertificatesFromApi();
        String folder = Folder.CERTIFICATE_FOLDER.getFolderName();
        File certs = CommonFileTool.newFile(UserPaths.RPA_SERVER_CERTS_DIR);
        // listFiles returns null when the folder is missing or is not a folder, hence the null
        // check before the old certificates are moved aside.
        File[] files = certs.listFiles();
        Path backup = null;
        if (files != null && files.length > 0) {
            // Old certificates are moved aside before the new list is downloaded and are put back
            // if a download fails partway.
            try {
                // The backup is created in the parent of the certificates folder, so the later
                // listFiles calls on the certificates folder never see it.
                backup = Files.createTempDirectory(certs.toPath().toAbsolutePath().getParent(), "certs-backup");
                for (File cert : files) {
                    Files.move(cert.toPath(), backup.resolve(cert.getName()));
                }
            } catch (IOException e) {
                // clearCurrent is false here so files not yet moved stay put while the moved ones
                // return; if createTempDirectory itself failed, backup is still null and nothing
                // is restored.
                restoreCertificates(certs, backup, false);
                throw new AgentRuntimeException("Backup certificates failed: " + e.getMessage());
            }
        }

        try {
            for (Certificate certificate : certificateList) {
                // The first failing certificate ends the loop, leaving the folder with only the
                // certificates downloaded so far until the catch restores it.
                download(certificate, folder);
            }
        } catch (RuntimeException e) {
            // clearCurrent true deletes the partly downloaded new files before the old ones
            // return; the original exception is rethrown so the caller still sees the failure.
            restoreCertificates(certs, backup, true);
            throw e;
        }
        // backup stays null when the folder was empty or missing, and then there is nothing to
        // delete.
        if (backup != null) {
            CommonFileTool.deleteFile(backup.toFile());
        }
        taskResult.setResult("success");
        return taskResult;
    }

    /**
     * Getting cert files from the server during the installation
     */
    public static void pullCertificatesByInstall() {
        // Runs only when the folder is absent; an existing folder, even an empty one, is left as
        // it is.
        if (!CommonFileTool.isFileExsit(UserPaths.RPA_SERVER_CERTS_DIR)) {
            List<Certificate> certificateList = getCertificatesFromApi();
            CommonFileTool.mkdirs(UserPaths.RPA_SERVER_CERTS_DIR);
            for (Certificate certificate : certificateList) {
                download(certificate, Folder.CERTIFICATE_FOLDER.getFolderName());
            }
        }
    }

    /**
     * Download Certificate
     */
    private static void download(Certificate certificate, String folder) {
        // The attachment id is passed as both of the first two arguments.
        String url = AgentHttpClientFactory.getHttpClient()
                .buildDownloadUrl(certificate.getAttachmentId(), certificate.getAttachmentId(), folder);
        // Checked before the download starts, so a rejected name throws before any file is
        // written.
        ensureInsideDir(UserPaths.RPA_SERVER_CERTS_DIR, certificate.getCertificateName());
        AgentHttpClientFactory.getHttpClient()
                .downloadByGet(url, UserPaths.RPA_SERVER_CERTS_DIR + File.separator + certificate.getCertificateName());
        LOGGER.info("Succeed to download cert file: {}", certificate.getCertificateName());
    }

    /**
     * Does nothing when backup is null, since nothing was moved. Otherwise it moves every
     * backed-up file back, replacing files of the same name. The backup folder is deleted only if
     * every move succeeded; if any move fails, the file's name is logged and the folder is kept
     * with the files that could not be moved.
     */
    private static void restoreCertificates(File certs, Path backup, boolean clearCurrent) {
        if (backup == null) {
            return;
        }
        File[] current = certs.listFiles();
        if (clearCurrent && current != null) {
            for (File cert : current) {
                CommonFileTool.deleteFile(cert);
            }
        }
        boolean restored = true;
        File[] saved = backup.toFile().listFiles();
        if (saved != null) {
            for (File cert : saved) {
                try {
                    Files.move(cert.toPath(), certs.toPath().resolve(cert.getName()),
                            StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    restored = false;
                    LOGGER.error("Failed to restore cert file: {}", cert.getName());
                }
            }
        }
        if (restored) {
            CommonFileTool.deleteFile(backup.toFile());
        }
    }

    /**
     * Normalizing resolves "." and ".." segments. With base /certs, the name "../x.pem" becomes
     * /x.pem, which does not start with /certs and is rejected. The name "." resolves to /certs
     * itself and is rejected by the equals test. Path.startsWith compares whole name elements, so
     * /certs2/x does not count as inside /certs.
     */
    private static void ensureInsideDir(String baseDir, String fileName) {
        Path base = Paths.get(baseDir).toAbsolutePath().normalize();
        Path target = Paths.get(baseDir + File.separator + fileName).toAbsolutePath().normalize();
        if (!target.startsWith(base) || target.equals(base)) {
            throw new AgentRuntimeException("Invalid certificate file name: " + fileName);
        }
    }

    private static List<Certificate> getCertificatesFromApi() {
        String response = AgentHttpClientFactory.getHttpClient()
                .sendJsonRequest(HttpUrlHolder.pullCertificateUrl(), JsonUtils.toString(buildPullRequest()));
        ResponseMessage<List<Certificate>> responseMessage = JsonUtils.parseObject(response, new CertificateResponseList());
        // A response that parses to null and one flagged unsuccessful both throw; only the latter
        // appends the server's message.
        if (responseMessage == null) {
            throw new AgentRuntimeException("Pull Certificates failed");
        } else if (!responseMessage.isSuccess()) {
            throw new AgentRuntimeException("Pull Certificates failed:" + responseMessage.getMessage());
        } else {
            return responseMessage.getResult();
        }
    }

    /**
     * The subclass fixes the generic type so JsonUtils can deserialize into
     * ResponseMessage<List<Certificate>>.
     */
    private static class CertificateResponseList extends TypeReference<ResponseMessage<List<Certificate>>> {

    }

    /**
     * The request body carries only the agent id under the key workstationId.
     */
    private static Map<String, Object> buildPullRequest() {
        String workstationId = RPAConfiguration.getAgentId();
        Map<String, Object> request = new HashMap<>();
        request.put("workstationId", workstationId);
        return request;
    }

}
