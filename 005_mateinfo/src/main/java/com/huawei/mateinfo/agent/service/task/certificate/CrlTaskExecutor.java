/*
 * Refreshes the agent's certificate revocation lists (CRLs) from the server, then removes the
 * certificates those lists revoke. doExecute and pullCrl both fetch this workstation's CRL list,
 * clear the local CRL folder and download each CRL into it after a path check. Both then call
 * removeRevokedCert. That method deletes revoked server certificate files and has
 * CertificateManager purge revoked entries from three keystores, resetting the shared HTTP client
 * when the agent keystore changed.
 */
package com.huawei.mateinfo.agent.service.task.certificate;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.mateinfo.agent.config.HttpUrlHolder;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.service.ResponseMessage;
import com.huawei.mateinfo.agent.service.certificate.CertificateManager;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.agent.service.task.CommonTaskExecutor;
import com.huawei.mateinfo.agent.service.task.dto.TaskExcResult;
import com.huawei.mateinfo.agent.service.task.dto.TaskInfo;
import com.huawei.mateinfo.ipa.common.agent.dto.Crl;
import com.huawei.mateinfo.ipa.common.service.file.constants.Folder;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;
import com.huawei.mateinfo.ipa.ssl.cert.CRLUtils;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *Revocation List Task Executor Class
 *
 */
public class CrlTaskExecutor extends CommonTaskExecutor {
    private static final Logger LOGGER = LoggerFactory.getLogger(CrlTaskExecutor.class);
    private static CrlTaskExecutor INSTANCE = new CrlTaskExecutor();

    public static CrlTaskExecutor getInstance() {
        return INSTANCE;
    }

    private CrlTaskExecutor() {

    }

    @Override
    public TaskExcResult doExecute(TaskInfo taskInfo) {
        TaskExcResult taskResult = createBasicTaskResult(taskInfo);
        // Fetched before anything is deleted, so a failed request leaves the old CRLs in place.
        List<Crl> crlList = getCrlFromApi();
        String folder = Folder.CRL_FOLDER.getFolderName();
        File crlDir = CommonFileTool.newFile(UserPaths.CRL_DIR);
        File[] files = crlDir.listFiles();
        // doExecute deletes the entries inside the folder, while pullCrl deletes and recreates the
        // folder itself.
        if (files != null && files.length > 0) {
            for (File crl : files) {
                CommonFileTool.deleteFile(crl);
            }
        }

        // A failing download throws out of the loop, leaving only the CRLs fetched so far and
        // skipping removeRevokedCert.
        for (Crl crl : crlList) {
            download(crl, folder);
        }

        // Runs only after every CRL is downloaded, so the revocation checks use the complete new
        // set.
        removeRevokedCert();
        taskResult.setResult("success");
        return taskResult;
    }

    /**
     * Getting crl files from the server
     */
    public static void pullCrl() {
        // The list is fetched first, as in doExecute, so a failed fetch changes no CRL file; then the
        // old CRL folder gives way to the fetched CRLs.
        List<Crl> crlList = getCrlFromApi();
        if (CommonFileTool.newFile(UserPaths.CRL_DIR).exists()) {
            CommonFileTool.deleteFile(UserPaths.CRL_DIR);
        }
        CommonFileTool.mkdirs(UserPaths.CRL_DIR);
        for (Crl crl : crlList) {
            download(crl, Folder.CRL_FOLDER.getFolderName());
        }
        removeRevokedCert();
    }

    /**
     * Crl files will be downloaded to the specified path
     */
    private static void download(Crl crl, String folder) {
        // The attachment id is passed as both of the first two arguments, as in the certificate
        // download.
        String url = AgentHttpClientFactory.getHttpClient()
                .buildDownloadUrl(crl.getAttachmentId(), crl.getAttachmentId(), folder);
        // A CRL name that would resolve outside CRL_DIR throws before any download starts.
        ensureInsideDir(UserPaths.CRL_DIR, crl.getCrlName());
        AgentHttpClientFactory.getHttpClient()
                .downloadByGet(url, UserPaths.CRL_DIR + File.separator + crl.getCrlName());
        LOGGER.info("Succeed to download crl file: {}", crl.getCrlName());
    }

    /**
     * For example, "../other.crl" normalizes to a path outside the CRL folder and is rejected; "."
     * normalizes to the folder itself and is rejected by the equals test.
     */
    private static void ensureInsideDir(String baseDir, String fileName) {
        Path base = Paths.get(baseDir).toAbsolutePath().normalize();
        Path target = Paths.get(baseDir + File.separator + fileName).toAbsolutePath().normalize();
        if (!target.startsWith(base) || target.equals(base)) {
            throw new AgentRuntimeException("Invalid crl file name: " + fileName);
        }
    }

    private static List<Crl> getCrlFromApi() {
        String response = AgentHttpClientFactory.getHttpClient()
                .sendJsonRequest(HttpUrlHolder.pullCrlUrl(), JsonUtils.toString(buildPullRequest()));
        // A response that parses to null and one flagged unsuccessful both throw, so neither
        // caller deletes any CRL.
        ResponseMessage<List<Crl>> responseMessage = JsonUtils.parseObject(response, new CrlResponseList());
        if (responseMessage == null) {
            throw new AgentRuntimeException("Pull Crl failed");
        } else if (!responseMessage.isSuccess()) {
            throw new AgentRuntimeException("Pull Crl failed:" + responseMessage.getMessage());
        } else {
            return responseMessage.getResult();
        }
    }

    /**
     * Delete revoked certificates obtained based on the revoked certificates list
     */
    private static void removeRevokedCert() {
        // Collects whether anything was removed on either side so a single warning covers both.
        boolean isRevoked = false;
        // Agent to Server
        File certs = CommonFileTool.newFile(UserPaths.RPA_SERVER_CERTS_DIR);
        File[] files = certs.listFiles();
        if (files != null && files.length > 0) {
            for (File cerFile : files) {
                // Each file in the server certificates folder is checked against the CRLs in
                // CRL_DIR; a revoked one is deleted.
                if (CRLUtils.isRevoked(cerFile, UserPaths.CRL_DIR)) {
                    CommonFileTool.deleteFile(cerFile);
                    isRevoked = true;
                }
            }
        }
        // Server to Agent
        if (CertificateManager.removeRevokedCert(UserPaths.AGENT_KEYSTORE_FILE)) {
            AgentHttpClientFactory.resetHttpClient();
            isRevoked = true;
        }
        // The return values of these two calls are not used, so they neither reset the client nor
        // raise the warning.
        CertificateManager.removeRevokedCert(UserPaths.AGENT_KEYSTORE_PUBLIC_KEY);
        CertificateManager.removeRevokedCert(UserPaths.AGENT_KEYSTORE_PROCESSES);
        if (isRevoked) {
            LOGGER.warn("Certificate has been revoked. Please check!");
        }
    }

    /**
     * The subclass fixes the generic type so JsonUtils can deserialize into
     * ResponseMessage<List<Crl>>.
     */
    private static class CrlResponseList extends TypeReference<ResponseMessage<List<Crl>>> {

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
