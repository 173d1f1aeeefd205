/*
 * Makes sure the robot runtime is installed on this machine before tasks may run. start hands a
 * check loop to a single-thread executor, and the loop calls downloadLastVersion. That method does
 * nothing if the robot folder exists, unzips an existing Robot.zip if one is present, and
 * otherwise asks the server for the package, downloads it and unzips it. Once the folder exists,
 * the loop sets the shared IS_READY flag that isPackageReady reports, then sends the device ESN
 * and pulls certificates. Each failure is reported and the pass is retried after five seconds
 * until the flag is set.
 */
package com.huawei.mateinfo.agent.service.robot;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.mateinfo.agent.config.HttpUrlHolder;
import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.gui.common.ExceptionHandler;
import com.huawei.mateinfo.agent.gui.controller.install.InstallManager;
import com.huawei.mateinfo.agent.service.ResponseMessage;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.agent.service.robot.dto.RobotInfo;
import com.huawei.mateinfo.agent.service.task.certificate.CertificateTaskExecutor;
import com.huawei.mateinfo.agent.util.AgentThreadTool;
import com.huawei.mateinfo.common.EsnUtils;
import com.huawei.mateinfo.ipa.common.service.file.constants.Folder;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;
import com.huawei.mateinfo.ipa.common.utils.ThreadUtils;
import com.huawei.mateinfo.ipa.runtime.http.HttpRuntimeException;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用于控制发布包的更新，即监控机器人包的发布、升级、下载、是否存在等。
 */
public class RobotProgramManagement {
    private static final Logger LOGGER = LoggerFactory.getLogger(RobotProgramManagement.class);
    private static final RobotProgramManagement INSTANCE = new RobotProgramManagement();
    /**
     * Static and only ever set to true here, so once the robot is ready any later run of the check
     * loop exits at once.
     */
    private static final AtomicBoolean IS_READY = new AtomicBoolean(false);
    /**
     * A single worker, so a second start call queues its loop behind the first. By the time that
     * loop runs, IS_READY is already set and it ends immediately.
     */
    private ExecutorService executorService = AgentThreadTool.newSingleThreadPool("Robot-download");

    /**
     * 压缩包大小限制500M内，解压后压缩包文件总数限制15K内，单个文件大小限制100M内
     */
    private static final long TOTAL_FILE_SIZE_LIMIT = 500 * 1024 * 1024;

    /**
     * 单个文件大小限制
     */
    private static final long SINGLE_FILE_SIZE_LIMIT = 100 * 1024 * 1024;
    public static final int FILE_COUNT_LIMIT = 15000;

    private RobotProgramManagement() {
    }

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static RobotProgramManagement getInstance() {
        return INSTANCE;
    }

    /**
     * 启动
     */
    public void start() {
        executorService.execute(new RobotProgramCheckRunnable());
    }

    /**
     * Robot程序是否可以执行
     *
     * @return true：可以 false：不可以
     */
    public boolean isPackageReady() {
        return IS_READY.get();
    }

    private void downloadLastVersion() {
        // Checks run cheapest first: an installed folder skips all work, a leftover zip is
        // installed without network access, and the server is asked only when neither exists.
        if (checkRobotExist()) {
            LOGGER.info("Robot exist,Not need to download Robot");
            return;
        }
        if (checkRobotZipExist()) {
            LOGGER.info("Robot.zip exist,start unzip Robot.zip");
            InstallManager.unzipRobotAndInstall();
            return;
        }
        RobotInfo robotInfo = getRobotInfo();
        // The download URL is built from the package's batch and attachment ids within the robot
        // folder.
        String downloadPakUrl = AgentHttpClientFactory.getHttpClient().buildDownloadUrl(robotInfo.getBatchId(),
                robotInfo.getAttachmentId(), Folder.ROBOT_FOLDER.getFolderName());
        // Saved as Robot.zip, the file unzipRobotAndInstall installs from.
        String pakZipFilePath = InstallPaths.ROBOT_ZIP_PATH;
        AgentHttpClientFactory.getHttpClient().downloadByGet(downloadPakUrl, pakZipFilePath);
        // The check loop re-tests checkRobotExist afterwards, since this call returning normally
        // does not by itself prove that the folder exists.
        InstallManager.unzipRobotAndInstall();
        LOGGER.info("Install Robot:[name={},version={}] success", robotInfo.getName(), robotInfo.getVersion());
    }

    private boolean checkRobotExist() {
        File robotRootFile = CommonFileTool.newFile(InstallPaths.ROBOT_PYTHON_PATH);
        return robotRootFile.exists();
    }

    private boolean checkRobotZipExist() {
        File robotRootZip = CommonFileTool.newFile(InstallPaths.ROBOT_ZIP_PATH);
        return robotRootZip.exists();
    }

    private RobotInfo getRobotInfo() {
        String response = null;
        // Any HttpRuntimeException from the newer endpoint, whatever its cause, sends the request
        // to the older list endpoint instead.
        try {
            response = AgentHttpClientFactory.getHttpClient()
                    .sendJsonRequest(HttpUrlHolder.pullRobotUrl(), JsonUtils.toString(getPullRobotRequest()));
        } catch (HttpRuntimeException e) {
            //兼容老版本获取版本
            return getRobotByQueryList();
        }
        // A null response, a null parse result, an unsuccessful reply or an empty result each
        // throw AgentRuntimeException, which the check loop catches and retries after five
        // seconds.
        if (Objects.isNull(response)) {
            throw new AgentRuntimeException("GetRobotInfo failed.");
        }
        ResponseMessage<RobotInfo> responseMessage = JsonUtils.parseObject(response,
                new RobotInfoListResponseType());
        if (Objects.isNull(responseMessage)) {
            throw new AgentRuntimeException(("Get RobotInfo failed"));
        }
        if (!responseMessage.isSuccess()) {
            throw new AgentRuntimeException(
                    "Get RobotInfo failed:" + responseMessage.getMessage());
        }
        RobotInfo result = responseMessage.getResult();
        if (Objects.isNull(result)) {
            throw new AgentRuntimeException("No executor robot exist in orchestrator,please upload executor robot");
        }
        return result;
    }

    /**
     * Asks the older endpoint for page 1 of size 1 ordered by uploadTime descending, so the single
     * returned entry is the most recently uploaded package.
     */
    private RobotInfo getRobotByQueryList() {
        String response = AgentHttpClientFactory.getHttpClient()
                .sendJsonRequest(HttpUrlHolder.pullRobotUrlOld(), JsonUtils.toString(buildGetLastRequest()));
        ResponseMessage<List<RobotInfo>> responseMessage = JsonUtils.parseObject(response,
                new RobotInfoListResponseTypeList());
        if (responseMessage == null) {
            throw new AgentRuntimeException("Get RobotInfo failed responseMessage is null");
        }
        if (!responseMessage.isSuccess()) {
            throw new AgentRuntimeException("Get RobotInfo failed:" + responseMessage.getMessage());
        }
        List<RobotInfo> results = responseMessage.getResult();
        if (CollectionUtils.isEmpty(results)) {
            throw new AgentRuntimeException("No executor robot exist in orchestrator,please upload executor robot");
        }
        return results.get(0);
    }

    /**
     * Subclassed TypeReferences keep the generic response type at runtime, so JSON parsing can
     * build RobotInfo values rather than plain maps.
     */
    private static class RobotInfoListResponseTypeList extends
            TypeReference<ResponseMessage<List<RobotInfo>>> {
    }

    private static class RobotInfoListResponseType extends
            TypeReference<ResponseMessage<RobotInfo>> {
    }

    /**
     * 发布包检查Runnable
     */
    class RobotProgramCheckRunnable implements Runnable {
        @Override
        public void run() {
            // Loops until the robot is ready, pausing 5000 ms after each failed pass.
            while (!IS_READY.get()) {
                LOGGER.info("Robot Program is not ready,start to install or check Robot");
                try {
                    LOGGER.info("Start to install or check Robot robot package");
                    downloadLastVersion();
                    // A download that ends without the robot folder is treated as a failed unzip
                    // and retried from the top after the pause.
                    if (!checkRobotExist()) {
                        LOGGER.error("Download success but unzip occur exception, robot path no exist");
                        ThreadUtils.sleep(5000);
                        continue;
                    }
                    // The flag is set before the ESN push and the certificate pull. An exception
                    // from either is caught once, and the loop then exits without retrying them.
                    IS_READY.compareAndSet(false, true);
                    LOGGER.info("Finished Robot install, Robot Program is ready");
                    String response = EsnUtils.pushEsn();
                    Map<String, Object> responseMap = JsonUtils.parseToMap(response);
                    // Comparing the string form accepts either a Boolean true or the text true; a
                    // missing key becomes the string null and counts as a failure.
                    if (responseMap != null && "true".equals(responseMap.get("success") + "")) {
                        LOGGER.info("Send esn to server successfully.");
                    } else {
                        LOGGER.error("Failed to send esn to server caused by {}", response);
                    }
                    //安装机器人成功后，拉取证书
                    CertificateTaskExecutor.pullCertificatesByInstall();
                } catch (Exception e) {
                    ExceptionHandler.handleBackgroundException("Download occur exception", e);
                    ThreadUtils.sleep(5000);
                }
            }
        }
    }

    private Map<String, Object> getPullRobotRequest() {
        // The newer endpoint selects the package for this workstation by its agent id.
        String workstationId = RPAConfiguration.getAgentId();
        Map<String, Object> request = new HashMap<>();
        request.put("workstationId", workstationId);
        return request;
    }

    private Map<String, Object> buildGetLastRequest() {
        Map<String, Object> request = new HashMap<>();
        request.put("pageNo", 1);
        request.put("pageSize", 1);
        request.put("orderBy", "uploadTime");
        request.put("order", "desc");
        return request;
    }
}
