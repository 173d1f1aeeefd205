/*
 * Keeps local records of source ProcedureSource.MC in step with the procedures the server lists
 * for this workstation. scanRemoteProcedures fetches that list into the shared remoteProcedureList
 * and prunes local records that are no longer listed; loadRemoteProcedureList then filters the
 * cached list for the GUI. downloadAndSaveProcedure stores a package zip and saves a resource
 * record with no jobId. unzipAndCreateJobProcedure later expands that zip into a per-job directory
 * and saves a job record.
 */
package com.huawei.mateinfo.agent.gui.service.procedure;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.mateinfo.agent.config.HttpUrlHolder;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.gui.controller.procedure.ProcedureManagerController;
import com.huawei.mateinfo.agent.model.LocalProcedure;
import com.huawei.mateinfo.agent.model.ProcedureSource;
import com.huawei.mateinfo.agent.repository.LocalProcedureRepository;
import com.huawei.mateinfo.agent.service.ResponseMessage;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.agent.service.task.procedure.ProcedurePrepareHandler;
import com.huawei.mateinfo.agent.spi.ClientBeanFactory;
import com.huawei.mateinfo.agent.spi.ClientStatusManager;
import com.huawei.mateinfo.ipa.common.service.file.constants.Folder;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;
import com.huawei.mateinfo.ipa.runtime.http.HttpRuntimeException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteProcedureManageService {

    private static final Logger LOGGER = LoggerFactory.getLogger(RemoteProcedureManageService.class);
    /**
     * Created during class initialisation, when the instance field initialisers below also run, so
     * ClientBeanFactory must already be able to supply LocalProcedureRepository when this class is
     * first loaded.
     */
    private static final RemoteProcedureManageService INSTANCE = new RemoteProcedureManageService();
    /**
     * Set only by scanRemoteProcedures. loadRemoteProcedureList reads it without a null check, so
     * a scan must run before the first load. After a scan it may be an immutable empty list.
     */
    private List<LocalProcedure> remoteProcedureList;

    public static RemoteProcedureManageService getInstance() {
        return INSTANCE;
    }

    /**
     * Subclass that captures the full generic type, so JsonUtils can deserialise the reply into a
     * ResponseMessage holding a LocalProcedure list.
     */
    private static class ResponseMessageProcedureList extends TypeReference<
        ResponseMessage<List<LocalProcedure>>> {

    }

    private LocalProcedureRepository localProcedureRepository = ClientBeanFactory
        .getBean(LocalProcedureRepository.class);

    private ProcedureManagerService procedureManagerService = ProcedureManagerService.getInstance();

    private static final Integer JOB_RUNNING_STATUS = 1;

    /**
     * 加载远程流程到列表
     *
     * @param searchContent 过滤参数
     * @return 流程列表
     */
    public List<LocalProcedure> loadRemoteProcedureList(String searchContent) {
        // Only entries whose jobStatus equals JOB_RUNNING_STATUS (1) are kept, and a null status
        // is excluded. The search then keeps job names containing the text in any case, e.g. "rep"
        // matches "Daily Report"; null or empty text keeps every running entry.
        List<LocalProcedure> runProcedureList = remoteProcedureList.stream()
            .filter(procedure -> procedure.getJobStatus() != null
                && procedure.getJobStatus().equals(JOB_RUNNING_STATUS))
            .collect(Collectors.toList());
        List<LocalProcedure> filteredList;
        if (StringUtils.isEmpty(searchContent)) {
            filteredList = runProcedureList;
        } else {
            filteredList = new ArrayList<>();
            for (LocalProcedure procedure : runProcedureList) {
                if (StringUtils.containsIgnoreCase(procedure.getJobName(), searchContent)) {
                    filteredList.add(procedure);
                }
            }
        }
        return filteredList;
    }

    /**
     * 扫描远程流程
     *
     * @param skipOnlineCheck 是否跳过 MC在线检测
     */
    public void scanRemoteProcedures(boolean skipOnlineCheck) {
        // MC 不在线，且不强制扫描
        if (!skipOnlineCheck && ClientStatusManager.getInstance().isConnOffline()) {
            // 连接不上时提示信息
            GUIUtils.alertInfo(ResourceHelper.getString("process.error.remote.scan.failed"));
            // When offline and not forced, the previous cached list and all local records are left
            // untouched.
            return;
        }
        // 获取后台流程清单
        remoteProcedureList = getProcedureListFromManageCenter();
        deleteRedundantProcedure(remoteProcedureList);
    }

    /**
     * This class saves two kinds of MC records: those from unzipAndCreateJobProcedure carry an
     * unzip directory, and those from downloadAndSaveProcedure carry the zip in sourcePath. The
     * first pass removes records whose jobId is not listed and deletes their unzip directories;
     * e.g. with remote jobs 7 and 9, a record with jobId 5 goes. The second pass removes records
     * whose procedureUid is not listed and deletes their source files.
     */
    private void deleteRedundantProcedure(List<LocalProcedure> remoteProcedures) {
        // 远程流程为空时清空本地的远程流程及文件
        if (CollectionUtils.isEmpty(remoteProcedures)) {
            // An empty remote list wipes all MC records and files; the two passes below still run
            // afterwards, with empty id sets.
            clearRemoteProcedureAndFile();
        }
        // 删除 jobId 不在 remoteProcedures 中的 procedure 数据
        Set<Long> jobIdSet = remoteProcedures.stream().map(procedure -> procedure.getJobId())
            .collect(Collectors.toSet());
        List<LocalProcedure> redundantProcedurelist = localProcedureRepository.findByJobIdNotInAndSource(
            jobIdSet, ProcedureSource.MC.getSource());
        for (LocalProcedure jobProcedure : redundantProcedurelist) {
            procedureManagerService.removeProcedure(jobProcedure);
            CommonFileTool.deleteFile(CommonFileTool.newFile(jobProcedure.getUnzipPath()));
        }
        // 删除 procedureUid 不在 remoteProcedures 中的 procedure 数据
        Set<String> procedureUidSet = remoteProcedures.stream().map(procedure -> procedure.getProcedureUid())
            .collect(Collectors.toSet());
        redundantProcedurelist = localProcedureRepository.findByProcedureUidNotInAndSource(procedureUidSet,
            ProcedureSource.MC.getSource());
        for (LocalProcedure localProcedure : redundantProcedurelist) {
            procedureManagerService.removeProcedure(localProcedure);
            if (StringUtils.isNotBlank(localProcedure.getSourcePath())) {
                CommonFileTool.deleteFile(CommonFileTool.newFile(localProcedure.getSourcePath()));
            }
        }
    }

    /**
     * Posts {"workstationId": agent id} as JSON and parses the reply. A 404 yields an empty list.
     * Other HTTP errors and agent errors are rethrown as AgentRuntimeException with the
     * scan-failed message key, so scanRemoteProcedures leaves the cache unchanged in that case.
     */
    public List<LocalProcedure> getProcedureListFromManageCenter() {
        ResponseMessage<List<LocalProcedure>> responseMessage = null;
        try {
            // 获取后台流程清单
            String response = AgentHttpClientFactory.getHttpClient()
                .sendJsonRequest(HttpUrlHolder.getRemoteProcedure(), JsonUtils.toString(buildPullRequest()));
            responseMessage = JsonUtils.parseObject(response, new ResponseMessageProcedureList());
        } catch (HttpRuntimeException e) {
            if (e.getCode() == 404) {
                return Collections.emptyList();
            }
            throw new AgentRuntimeException("process.error.remote.scan.failed", e);
        } catch (AgentRuntimeException e) {
            throw new AgentRuntimeException("process.error.remote.scan.failed", e);
        }
        // 处理拉取的远程流程清单信息
        if (responseMessage == null) {
            // A null response, or a null or empty result, ends as an immutable empty list, which
            // callers must not add to.
            return Collections.emptyList();
        }
        List<LocalProcedure> remoteProcedures = responseMessage.getResult();
        if (CollectionUtils.isEmpty(remoteProcedures)) {
            return Collections.emptyList();
        }
        remoteProcedures.stream().forEach(procedure -> procedure.setSource(ProcedureSource.MC.getSource()));
        return remoteProcedures;
    }

    private Map<String, Object> buildPullRequest() {
        Map<String, Object> request = new HashMap<>();
        request.put("workstationId", RPAConfiguration.getAgentId());
        return request;
    }

    /**
     * Downloads a package by attachmentId into REMOTE_PROCEDURE_ZIP_DIR as name_version.zip; e.g.
     * procedure "Invoice", version "1.2" gives Invoice_1.2.zip. It then saves a new record
     * pointing at that file, with no jobId, which is how unzipAndCreateJobProcedure later finds
     * it. Errors inside the try are logged and shown as a GUI message, not thrown.
     */
    public void downloadAndSaveProcedure(LocalProcedure localProcedure) {
        GUIUtils.displayMessage(ResourceHelper.getString("download.notify.content",
            localProcedure.getProcedureName(), localProcedure.getVersion()));

        CommonFileTool.mkdirs(UserPaths.REMOTE_PROCEDURE_ZIP_DIR);
        try {
            String url = AgentHttpClientFactory.getHttpClient().buildDownloadUrl(null,
                localProcedure.getAttachmentId(), Folder.PROCEDURE_FOLDER.getFolderName());
            String downloadFileName = UserPaths.REMOTE_PROCEDURE_ZIP_DIR + File.separator + localProcedure.getProcedureName() + "_"
                + localProcedure.getVersion() + ".zip";
            AgentHttpClientFactory.getHttpClient().downloadByGet(url, downloadFileName);
            // 保存记录到数据库
            LocalProcedure resourceProcedure = new LocalProcedure();
            resourceProcedure.setSource(ProcedureSource.MC.getSource());
            resourceProcedure.setSourcePath(downloadFileName);
            resourceProcedure.setProcedureName(localProcedure.getProcedureName());
            resourceProcedure.setProcedureId(localProcedure.getProcedureId());
            resourceProcedure.setProcedureUid(localProcedure.getProcedureUid());
            resourceProcedure.setVersion(localProcedure.getVersion());
            resourceProcedure.setSupportConcurrency(localProcedure.getSupportConcurrency());
            resourceProcedure.setTrustStatus("VALID_TRUSTED");
            resourceProcedure.setLastModifiedTime(new Date().getTime());
            resourceProcedure.setLastRunTime(0L);
            // The record is saved only after the download call returns, so a failed download
            // leaves no database entry; the GUI list is reloaded only after a successful save.
            localProcedureRepository.save(resourceProcedure);
            GUIUtils.displayMessage(ResourceHelper.getString("download.success.content",
                localProcedure.getProcedureName(), localProcedure.getVersion()));
            ControllerManager.getController(ProcedureManagerController.class).reloadRemoteProcedureList();
        } catch (Exception e) {
            LOGGER.error("Download remote robot failed. {}", e);
            GUIUtils.displayMessage(ResourceHelper.getString("download.failed.content",
                localProcedure.getProcedureName(), localProcedure.getVersion()));
        }
    }

    /**
     * 清空远程流程
     */
    public void clearRemoteProcedureAndFile() {
        // Removes every record with source MC, of both kinds, and deletes whichever of its unzip
        // directory and source zip is set.
        List<LocalProcedure> localProcedureList = localProcedureRepository.findAllBySource(ProcedureSource.MC.getSource());
        for (LocalProcedure procedure : localProcedureList) {
            procedureManagerService.removeProcedure(procedure);
            if (StringUtils.isNotEmpty(procedure.getUnzipPath())) {
                CommonFileTool.deleteFile(procedure.getUnzipPath());
            }
            if (StringUtils.isNotEmpty(procedure.getSourcePath())) {
                CommonFileTool.deleteFile(procedure.getSourcePath());
            }
        }
    }
    private static final String RESULT_SUCCESS = "VALID_TRUSTED";

    /**
     * Expands the downloaded zip for one job. An existing record with the same jobId and
     * procedureId makes this a no-op, so repeated calls for one job do nothing. For example, job
     * "Nightly", procedure "Invoice", version "1.2" gives Nightly_Invoice_1.2 under
     * ROBOT_PROCESSES_DIR, with a temporary twin of the same name under REMOTE_PROCEDURE_ZIP_DIR.
     */
    public void unzipAndCreateJobProcedure(LocalProcedure localProcedure) {
        LocalProcedure jobProcedure = localProcedureRepository.findByJobIdAndProcedureId(localProcedure.getJobId(),
            localProcedure.getProcedureId());
        if (ObjectUtils.isNotEmpty(jobProcedure)) {
            return;
        }
        String dirName = localProcedure.getJobName() + "_" + localProcedure.getProcedureName() + "_" + localProcedure.getVersion();
        String unzipPath = CommonFileTool.getValidPath(UserPaths.ROBOT_PROCESSES_DIR + File.separator + dirName);
        CommonFileTool.deleteFile(unzipPath);
        CommonFileTool.mkdirs(unzipPath);

        String tempUnzipPath = CommonFileTool.getValidPath(UserPaths.REMOTE_PROCEDURE_ZIP_DIR + File.separator + dirName);
        // The zip comes from the record for the same procedureUid that has no jobId, i.e. the one
        // saved by downloadAndSaveProcedure.
        LocalProcedure resourceProcedure = localProcedureRepository.findByProcedureUidAndJobIdIsNull(localProcedure.getProcedureUid());
        if (resourceProcedure == null) {
            throw new AgentRuntimeException("process.message.remote.script.not.found");
        }
        // A resource record whose zip file no longer exists is removed before the not-found error
        // is thrown.
        if (!CommonFileTool.isFileExsit(resourceProcedure.getSourcePath())) {
            procedureManagerService.removeProcedure(resourceProcedure);
            throw new AgentRuntimeException("process.message.remote.script.not.found");
        }
        try {
            // The package is unzipped into the temporary directory, and only the workflow
            // directory returned by unzipSingleRobot is copied to the job directory. The finally
            // block removes the temporary directory on both success and failure.
            String workflowPath = ProcedurePrepareHandler.unzipSingleRobot(resourceProcedure.getSourcePath(), tempUnzipPath);
            FileUtils.copyDirectory(CommonFileTool.newFile(workflowPath), CommonFileTool.newFile(unzipPath));
        } catch (IOException e) {
            LOGGER.error("Unzip procedure packager occur exception", e);
            throw new AgentRuntimeException("Unzip procedure packager exception,please check agent logs.");
        } finally {
            CommonFileTool.deleteFile(tempUnzipPath);
        }
        // The passed object itself becomes the job record: it is marked VALID_TRUSTED, tagged MC,
        // and given the unzip path and a zero last run time before being saved.
        localProcedure.setTrustStatus(RESULT_SUCCESS);
        localProcedure.setSource(ProcedureSource.MC.getSource());
        localProcedure.setUnzipPath(unzipPath);
        localProcedure.setLastRunTime(0L);
        localProcedureRepository.save(localProcedure);
    }

}
