/*
 * Stores, loads and converts the parameter sets of a procedure; each row is tagged with the
 * procedure, an optional schedule, a task type and a creation time. At import, initial parameters
 * are read from the JSON file inside the unzipped package and saved as INIT rows. Edited values
 * are saved as RUN_NOW or SCHEDULED rows, with sensitive values and credential passwords
 * encrypted. Before execution, the matching rows are written back to that same file. Parameters of
 * remotely managed procedures are fetched over HTTP instead, and table data for the GUI comes with
 * secrets blanked.
 */
package com.huawei.mateinfo.agent.gui.service.procedure;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.mateinfo.agent.config.HttpUrlHolder;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.gui.common.ResourceHelper;
import com.huawei.mateinfo.agent.log.AuditLogService;
import com.huawei.mateinfo.agent.model.LocalProcedure;
import com.huawei.mateinfo.agent.model.ProcedureParam;
import com.huawei.mateinfo.agent.model.ProcedureParams;
import com.huawei.mateinfo.agent.model.ProcedureSource;
import com.huawei.mateinfo.agent.model.TaskType;
import com.huawei.mateinfo.agent.repository.ProcedureParamRepository;
import com.huawei.mateinfo.agent.service.ResponseMessage;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.agent.service.task.procedure.ProcedurePrepareHandler;
import com.huawei.mateinfo.ipa.common.agent.AgentRelativePaths;
import com.huawei.mateinfo.ipa.common.agent.dto.ParamCredentialValue;
import com.huawei.mateinfo.ipa.common.agent.param.ParamType;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;
import com.huawei.mateinfo.ipa.common.utils.PasswordUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * procedure param manager
 */
@Service
@Transactional
public class ProcedureParamService {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProcedureParamService.class);

    @Resource
    private ProcedureParamRepository procedureParamRepository;

    /**
     * save procedure params to file before execution
     *
     * @param localProcedure local procedure
     */
    public void saveProcedureParamToJson(LocalProcedure localProcedure) {
        // A procedure bound to a schedule uses its SCHEDULED rows and any other uses its RUN_NOW
        // rows; INIT rows are not written here.
        List<ProcedureParam> paramList = findAllByProcedureIdAndTaskType(localProcedure.getId(),
                localProcedure.getScheduledId() != null ? TaskType.SCHEDULED.getType() : TaskType.RUN_NOW.getType());
        ProcedureParams procedureParams = new ProcedureParams();
        procedureParams.setArguments(paramList);
        // This is the same path parseParam reads at import, so the package's original parameter
        // file is overwritten with the values chosen for this run.
        String procedureParamPath = localProcedure.getUnzipPath() + File.separator
                + AgentRelativePaths.PARAMETER_FILE_PARENT;
        try {
            FileUtils.writeStringToFile(CommonFileTool.newFile(procedureParamPath), JsonUtils.toString(procedureParams),
                    StandardCharsets.UTF_8);
            AuditLogService.log("Save parameters", localProcedure.getProcedureName() + " "
                    + localProcedure.getVersion(), "", "Success");
        } catch (IOException e) {
            AuditLogService.log("Save parameters", localProcedure.getProcedureName() + " "
                    + localProcedure.getVersion(), "Write to file failed", "Failed");
            // The failure is audited first, then the IOException is wrapped in an unchecked
            // exception carrying an i18n key.
            throw new AgentRuntimeException("param.setting.exception", e);
        }
    }

    /**
     * find all by procedure id and task type
     * @param procedureId procedure id
     * @param taskType task type
     * @return {@link List<ProcedureParam>}
     */
    public List<ProcedureParam> findAllByProcedureIdAndTaskType(Long procedureId, Integer taskType) {
        return procedureParamRepository.findAllByProcedureIdAndTaskType(procedureId, taskType);
    }

    /**
     * save init procedure param
     * @param newProcedureList new procedure list
     */
    public void saveInitProcedureParam(List<LocalProcedure> newProcedureList) {
        for (LocalProcedure localProcedure : newProcedureList) {
            // A package without a parameter file yields an empty list, so nothing is saved for it.
            List<ProcedureParam> procedureParams = parseParam(localProcedure.getUnzipPath() + File.separator
                    + AgentRelativePaths.PARAMETER_FILE_PARENT);
            for (ProcedureParam procedureParam : procedureParams) {
                procedureParam.setProcedureId(localProcedure.getId());
                procedureParam.setCreateTime(new Date().getTime());
                // Marked INIT so that queryParam with isInit true can later offer these as
                // defaults.
                procedureParam.setTaskType(TaskType.INIT.getType());
            }
            procedureParamRepository.saveAll(procedureParams);
        }
    }

    /**
     * save all params
     *
     * @param paramList       param list
     * @param localProcedure  local procedure
     * @param taskType        task type
     */
    public void saveAll(List<ProcedureParam> paramList, LocalProcedure localProcedure, TaskType taskType) {
        // Old rows are cleared before the new ones are stamped, but only for MC procedures or
        // RUN_NOW; see clearOldParam.
        clearOldParam(localProcedure, taskType);
        for (ProcedureParam param : paramList) {
            // Type and value are read before the stamping below, so validation and encryption use
            // the value as supplied.
            Integer paramType = param.getType();
            String paramValue = param.getValue();
            param.setProcedureId(localProcedure.getId());
            param.setScheduledId(localProcedure.getScheduledId());
            param.setTaskType(taskType.getType());
            param.setCreateTime(new Date().getTime());
            if (param.getValue() == null) {
                param.setValue("");
            }
            // 附件类型, 不做校验和加密
            if (paramType.equals((ParamType.ATTACHMENT.getType()))) {
                continue;
            }
            // Every non-attachment parameter is validated against its type before any encryption.
            ParamType.validate(paramValue, paramType);
            if (paramType.equals(ParamType.SENSITIVE.getType())) {
                // A sensitive value is encrypted as a whole.
                param.setValue(PasswordUtil.encrypt(paramValue));
            }
            // A credential value is a JSON object. Only its password field is encrypted, and the
            // object is re-serialized, so a blank password stays blank.
            if (paramType.equals(ParamType.CREDENTIAL.getType()) && StringUtils.isNotBlank(param.getValue())) {
                ParamCredentialValue value = JsonUtils.parseObject(paramValue, ParamCredentialValue.class);
                String password = value.getPassword();
                // 加密不加密, 取决于里面的值, 如果不是空再加密
                if (StringUtils.isNotBlank(password)) {
                    value.setPassword(PasswordUtil.encrypt(password));
                }
                param.setValue(JsonUtils.toString(value));
            }
        }
        // Attachment parameters skipped above are still saved here with their stamps.
        procedureParamRepository.saveAll(paramList);
    }

    /**
     * delete all by procedure id
     * @param procedureId procedure id
     */
    public void deleteAllByProcedureId(Long procedureId) {
        procedureParamRepository.deleteAllByProcedureId(procedureId);
    }

    /**
     * For local procedures saved as SCHEDULED or INIT nothing is deleted, so earlier rows of that
     * type stay alongside the new ones.
     */
    private void clearOldParam(LocalProcedure localProcedure, TaskType taskType) {
        // MC 来源的流程或立即运行时, 清除该任务类型下之前保存的参数
        if (ProcedureSource.MC.getSource().equals(localProcedure.getSource()) ||
                taskType == TaskType.RUN_NOW) {
            procedureParamRepository.deleteAllByProcedureIdAndTaskType(localProcedure.getId(), taskType.getType());
        }
    }

    /**
     * parse procedure param from file
     * @param paramFilePath param file path
     * @return {@link List<ProcedureParam>} param list
     */
    public List<ProcedureParam> parseParam(String paramFilePath) {
        Path paramPath = Paths.get(CommonFileTool.getValidPath(paramFilePath));
        File paramFile = paramPath.toFile();
        // A missing file means no parameters rather than an error, whereas a file that parses to
        // null is rejected.
        if (!paramFile.exists()) {
            return Collections.emptyList();
        }
        String paramsJson = CommonFileTool.readFile(paramFile);
        ProcedureParams procedureParams = JsonUtils.parseObject(paramsJson, ProcedureParams.class);
        if (procedureParams == null) {
            throw new AgentRuntimeException("param.invalid.paramEmpty");
        }
        List<ProcedureParam> arguments = procedureParams.getArguments();
        // An absent or empty arguments list also gives an empty, unmodifiable list.
        if (CollectionUtils.isEmpty(arguments)) {
            return Collections.emptyList();
        }
        // At most 1000 arguments are accepted: 1000 passes, and 1001 throws with the limit as the
        // message parameter.
        if (arguments.size() > 1000) {
            throw new AgentRuntimeException("param.invalid.paramIllegal", 1000);
        }
        return arguments;
    }

    /**
     * This TypeReference subclass keeps the full generic type
     * ResponseMessage<List<ProcedureParam>> for Jackson, which a plain Class object cannot carry.
     */
    private static class ResponseMessageProcedureParamList
            extends TypeReference<ResponseMessage<List<ProcedureParam>>> {
    }

    /**
     * 查询流程的参数清单
     *
     * @param procedure 流程信息
     * @return 参数清单
     */
    public List<ProcedureParam> pullParam(LocalProcedure procedure) {
        String response;
        try {
            // Posts the job id, procedure id and this agent's id to the parameter URL and gets the
            // response body back as a string.
            response = AgentHttpClientFactory.getHttpClient().sendJsonRequest(
                    HttpUrlHolder.pullParamUrl(), JsonUtils.toString(buildJobRequest(procedure)));
        } catch (AgentRuntimeException e) {
            // 任务失败类的错误, 提示信息中使用任务名称作为参数
            boolean isStop = ProcedureExecuteService.JOB_FAILED_I18N_KEY_SET.contains(e.getMessageI18nKey());
            // The new exception carries already localized text. Job-failed errors get the job name
            // as their only argument, and others keep their original arguments.
            throw new AgentRuntimeException(ResourceHelper.getString(e.getMessageI18nKey(),
                    isStop ? new Object[] {procedure.getJobName()} : e.getParams()));
        }
        ResponseMessage<List<ProcedureParam>> responseMessage =
                JsonUtils.parseObject(response, new ResponseMessageProcedureParamList());
        if (CollectionUtils.isNotEmpty(responseMessage.getResult())) {
            for (ProcedureParam param : responseMessage.getResult()) {
                // Attachment parameters with a value are handed to ProcedurePrepareHandler along
                // with the unzip folder; other types pass through untouched.
                if (param.getType().equals(ParamType.ATTACHMENT.getType())
                        && StringUtils.isNotBlank(param.getValue())) {
                    ProcedurePrepareHandler.parsingFileTypeParameters(procedure.getUnzipPath(), param);
                }
            }
        }
        // The result list is returned as received, so it can be null or empty when the response
        // carries none.
        return responseMessage.getResult();
    }

    private Map<String, Object> buildJobRequest(LocalProcedure procedure) {
        Map<String, Object> job = new HashMap<>();
        // "id" holds the job id, not the procedure id, which goes under "procedureId".
        job.put("id", procedure.getJobId());
        job.put("procedureId", procedure.getProcedureId());
        job.put("workstationId", RPAConfiguration.getAgentId());
        return job;
    }

    /**
     * query param from procedure
     *
     * @param localProcedure local procedure
     * @param isInit         is init param
     * @return {@link List<ProcedureParam>} param list
     */
    @Transactional(readOnly = true)
    public List<ProcedureParam> queryParam(LocalProcedure localProcedure, boolean isInit) {
        // isInit picks the INIT defaults taken from the package, otherwise the SCHEDULED rows;
        // RUN_NOW rows are not returned here.
        List<ProcedureParam> params = findAllByProcedureIdAndTaskType(localProcedure.getId(),
                isInit ? TaskType.INIT.getType() : TaskType.SCHEDULED.getType());
        if (isInit) {
            // Ids of INIT rows are cleared so the returned objects no longer carry the identities
            // of the stored defaults when they are saved again through saveAll.
            params.forEach(procedureParam -> procedureParam.setId(null));
        }
        return params;
    }

    /**
     * get table data from param list, with sensitive values and passwords cleared
     *
     * @param procedureParams list
     * @return list
     */
    public ObservableList<ProcedureParam> getTableDataList(List<ProcedureParam> procedureParams) {
        // The params are changed in place, so the caller's objects lose those values too; the
        // returned JavaFX list holds the same objects.
        ObservableList<ProcedureParam> data = FXCollections.observableArrayList();
        for (ProcedureParam param : procedureParams) {
            if (param.getType().equals(ParamType.SENSITIVE.getType())) {
                param.setValue("");
            }
            // Credential values keep their other fields and only the password is blanked; blank
            // credential values are left as they are.
            if (param.getType().equals(ParamType.CREDENTIAL.getType()) && StringUtils.isNotBlank(param.getValue())) {
                ParamCredentialValue credentialValue = JsonUtils.parseObject(param.getValue(), ParamCredentialValue.class);
                credentialValue.setPassword("");
                param.setValue(JsonUtils.toString(credentialValue));
            }
            data.add(param);
        }
        return data;
    }
}
