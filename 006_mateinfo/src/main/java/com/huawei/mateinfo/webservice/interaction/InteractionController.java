/*
 * Exposes web-service endpoints for human-interaction tasks: reading a task's context through
 * ClientInfoService, and forwarding create and query requests to the management side through
 * ManagementHttpRequestSender. Only the query path does more than forward. It parses the
 * management reply and stops early if the reply failed or the task's interactionStatus is 1.
 * Otherwise, for a pause task, it zips the task's procedure folder without the names in
 * ROBOT_FILE_NAME and uploads the zip. It then merges the attachment id into the caller's
 * procedure context and stores that context back through ClientInfoService. Every path returns the
 * management reply string unchanged.
 */
package com.huawei.mateinfo.webservice.interaction;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.mateinfo.agent.config.HttpUrlHolder;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.service.ResponseMessage;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.agent.spi.ClientInfoService;
import com.huawei.mateinfo.ipa.common.service.file.constants.Folder;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;
import com.huawei.mateinfo.webservice.common.ClientRequestBuilder;
import com.huawei.mateinfo.webservice.interaction.dto.InteractionTaskQueryDto;
import com.huawei.mateinfo.webservice.request.ManagementHttpRequestSender;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.jws.WebParam;
import javax.jws.WebService;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Controller;

/**
 * 与人交互场景对外提供的服务接口
 */
@WebService
@Controller
public class InteractionController {
    /**
     * 浅层复制任务过程文件夹下文件，排除敏感目录
     */
    public static final String PROCEDURE_COPY_TEMP_PATH = "Procedure_copy_tempDir";

    /**
     * 交互任务状态：交互完成
     */
    private static final Integer STATUS_COMPLETE = 1;

    private static final Logger LOGGER = LogManager.getLogger(InteractionController.class);

    /**
     * 数据文件过滤器
     */
    private static final FileFilter FILE_FILTER = new FileFilter() {
        @Override
        public boolean accept(File file) {
            // Entries whose exact name is in the set are left out of the copy; for a directory
            // this drops its whole subtree. ROBOT_FILE_NAME is read only when accept runs, so it
            // being declared below this field is harmless.
            return !ROBOT_FILE_NAME.contains(file.getName());
        }
    };

    /**
     * 机器人敏感目录文件名
     */
    private static final Set<String> ROBOT_FILE_NAME = new HashSet<String>() {
        private static final long serialVersionUID = -4142479775375470322L;

        {
            // The double-brace initializer fills the set once when the class loads; matching is
            // exact and case-sensitive.
            add("Input");
            add("Pic");
            add("ScreenShot");
            add("Project");
            add("Robot.json");
            add("Robot.xml");
            // The temp directory is created inside the procedure folder it copies from, so
            // excluding its name keeps the copy from descending into its own destination.
            add(PROCEDURE_COPY_TEMP_PATH);
        }
    };

    /**
     * 获取背景信息
     *
     * @param taskUid 任务唯一uid
     * @return Response消息
     */
    public String getContext(@WebParam(name = "taskUid")String taskUid) {
        String result;
        // An AgentRuntimeException's message goes back to the caller as is; any other exception is
        // logged with the taskUid and replaced by a fixed error message.
        try {
            // 根据taskUid查询信息返回结果
            result = ClientInfoService.getInstance().getContextInfo(taskUid);
        } catch (AgentRuntimeException e) {
            return ResponseMessage.getErrorResponse(e.getMessage());
        } catch (Exception e) {
            LOGGER.error("Failed to get context for task where taskUid={}", taskUid, e);
            return ResponseMessage.getErrorResponse("Failed to get context for client exception.");
        }
        // The success response carries no message, only the context string as its result.
        return ResponseMessage.getSuccessResponse(null, result);
    }

    /**
     * 创建与人交互任务
     *
     * @param taskInfo 与人交互任务数据信息
     * @return Response消息
     */
    public String createInteractionTask(@WebParam(name = "taskInfo")String taskInfo) {
        // The raw taskInfo string is wrapped by ClientRequestBuilder and posted; the management
        // reply is returned without inspection.
        return ManagementHttpRequestSender
                .sendRequestToManagement(HttpUrlHolder.createInteractionTask(),
                        ClientRequestBuilder.buildClientReqJson(taskInfo));
    }

    /**
     * 声明一个类型继承TypeReference，防止编译器擦除
     */
    private static class QueryResponseMessage extends TypeReference<ResponseMessage<Object>> {
    }

    /**
     * 查询与人交互任务
     *
     * @param queryDto 查询对象
     * @return Response消息
     */
    public String queryInteractionTask(@WebParam(name = "queryDto")String queryDto) {
        String queryResult = ManagementHttpRequestSender
                .sendRequestToManagement(HttpUrlHolder.queryInteractionTask(),
                        ClientRequestBuilder.buildClientReqJson(queryDto));
        // QueryResponseMessage keeps the generic type ResponseMessage<Object> available to the
        // JSON parser.
        ResponseMessage<Object> responseMessage = JsonUtils.parseObject(queryResult,
                new QueryResponseMessage());
        // A failed reply is passed straight back, and no context file is uploaded.
        if (!responseMessage.isSuccess()) {
            return queryResult;
        }
        // The untyped result is serialized and parsed again into a map so single fields can be
        // read by key.
        Map<String, Object> queryResultMap = JsonUtils.parseToMap(
                JsonUtils.toJsonString(responseMessage.getResult(), new Class<?>[0]));
        // The status is compared with the Integer 1, so it must parse as a JSON integer; a
        // completed interaction skips the upload.
        if (STATUS_COMPLETE.equals(queryResultMap.get("interactionStatus"))) {
            return queryResult;
        }
        InteractionTaskQueryDto queryTaskDto = JsonUtils.parseObject(queryDto, InteractionTaskQueryDto.class);
        // Only a query whose JSON has isPauseTask true zips and uploads the procedure folder; a
        // null or non-pause DTO returns the reply alone.
        if (Objects.nonNull(queryTaskDto) && queryTaskDto.isPauseTask()) {
            String attachmentId = uploadContextFile(queryTaskDto.getTaskUid());
            // procedureContext must be a JSON object string; the three keys below are added to it
            // or overwrite existing ones.
            Map<String, Object> contextMap = JsonUtils.parseToMap(queryTaskDto.getProcedureContext());
            contextMap.put("contextFile", attachmentId);
            contextMap.put("interactionUid", queryTaskDto.getUid());
            contextMap.put("queryReturnRet", queryTaskDto.getQueryReturnRet());
            queryTaskDto.setProcedureContext(JsonUtils.toJsonString(contextMap, new Class<?>[0]));
            // The enriched context is stored under taskUid, the same key used to find the
            // procedure folder.
            ClientInfoService.getInstance().setResultProcedureContext(queryTaskDto.getTaskUid(),
                    queryTaskDto.getProcedureContext());
        }
        return queryResult;
    }

    /**
     * Copies the procedure folder into a filtered temp directory, zips that, uploads the zip to
     * the task folder and returns what uploadFile returns.
     */
    private String uploadContextFile(String uid) {
        String procedureDir = ClientInfoService.getInstance().getProcedurePath(uid);
        File procedureFilePath = CommonFileTool.newFile(procedureDir);
        File tempDir = CommonFileTool.newFile(procedureDir + File.separator + PROCEDURE_COPY_TEMP_PATH);
        String zipPath = null;
        try {
            FileUtils.copyDirectory(procedureFilePath, tempDir, FILE_FILTER);
            // For procedure folder /p the zip becomes /p/Procedure_copy_tempDir.zip, which sits
            // beside the temp directory.
            zipPath = tempDir.getCanonicalPath() + ".zip";
            CommonFileTool.zip(tempDir.getCanonicalPath(), zipPath);
            return AgentHttpClientFactory.getHttpClient()
                    .uploadFile(zipPath, Folder.TASK_FOLDER.getFolderName());
        } catch (IOException e) {
            // Any IOException from copy, path resolution, zip or upload is rethrown as
            // AgentRuntimeException with a fixed message.
            throw new AgentRuntimeException("Failed to upload context file.");
        } finally {
            // Runs on success and on failure, so the temp copy and the zip never stay in the
            // procedure folder after the call.
            CommonFileTool.deleteFile(tempDir);
            CommonFileTool.deleteFile(zipPath);
        }
    }
}
