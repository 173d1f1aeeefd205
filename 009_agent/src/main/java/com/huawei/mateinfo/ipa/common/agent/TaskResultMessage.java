/*
 * Pairs each task outcome with an i18n key and a default English text, and offers reverse lookups
 * from that text back to the constant or its key. Each constant stores the two strings passed to
 * its constructor, and the getters return them as they are. Both static lookups scan values() in
 * declaration order and compare the whole text with equals, so the first constant whose text
 * matches wins. Most entries describe failures, but some report progress or success, such as
 * opening a connection or uploading a record file.
 */
package com.huawei.mateinfo.ipa.common.agent;

public enum TaskResultMessage {
    /**
     * 任务结果MESSAGE
     */
    FAILED_AND_CHECK_AGENT_LOG("agent.task.error.check_agent_log", "Failed to execute task, please check agent's log."),
    INTERRUPTED_MANUAL("agent.task.error.interrupted_manual", "The task is interrupted manually."),
    EXECUTE_TIME_OUT("agent.task.error.execute_timeout", "The current task execution has timed out"),
    EXECUTE_MAX_WAIT_TIME_OUT(
            "agent.task.error.execute_max_wait_time_out",
            "The current task initialization exceeds the maximum waiting time, and the execution fails"),
    FAILED_AND_CHECK_OUTPUT("agent.task.error.check_output_zip", "Task executed failed, please check Output.zip."),
    TASK_NOT_EXIST("agent.task.error.not_exist", "The Job for this task does not exist."),
    /**
     * This constant is separate from TASK_NOT_EXIST, with its own text and key, so a reverse
     * lookup on either text yields a different key.
     */
    TASK_NOT_EXIST_BEEN_DELETED(
            "agent.task.error.not_exist_has_been_deleted", "Related job id not exist or has been deleted."),
    START_BPM_PROCESS_EXCEPTION("agent.task.error.start_bpm_process", "Start bpm process occur exception"),
    BPMN_PROCESS_COMPLETED(
            "agent.task.error.Bpmn_process_is_completed", "Bpmn process is already complete."),
    UPGRADE_AGENT_TIME_OUT("agent.task.error.upgrade_agent_timeout", "Upgrade agent package timeout."),
    INTERNAL_ERROR_MSG(
            "agent.task.error.internal_error_msg",
            "Internal exception, please try latter or contact administrator"),
    FAILED_UPLOAD_RESULT_FILE(
            "agent.task.error.upload_result_file_failed",
            "Failed to upload result file :output.zip to orchestrator."),
    FAILED_PACKAGE_SERVER_IS_BUSY(
            "agent.task.error.create_agent_package_failed",
            "Create agent package failed because the server is busy,please try recreate latter."),
    EXECUTOR_NOT_EXIST(
            "agent.task.error.executor_not_exist",
            "Executor is not exist,please check if it is deleted."),
    CLUSTER_NOT_EXIST(
            "agent.task.error.cluster_not_exist",
            "Cluster is not exist,please check if it is deleted."),
    CLUSTER_SIZE_ZERO(
            "agent.task.error.cluster_size_zero",
            "Cluster size is zero,please check if it is deleted."),
    CHANGE_ROBOT_PACKAGE_ERROR(
            "agent.task.error.change_robot_error",
            "An error occurred during the change! if your executor can not work properly, please roll back robot package manually!"), // NOPMD
    UPGRADE_AGENT_PACKAGE_ERROR(
            "agent.task.error.upgrade_agent_error",
            "An error occurred during the upgrade! if your workstation can't start up ,please start agent_copy."), // NOPMD
    CHANGE_ROBOT_PACKAGE_FAILED(
            "agent.task.error.change_robot_package_failed",
            "Change robot package version failed, please check agent.log."),
    UPGRADE_AGENT_FAILED("agent.task.error.upgrade_agent_failed", "Upgrade agent failed."),
    /**
     * From here the keys use the robot.task.error prefix. Keys are written out per entry rather
     * than derived from the constant name; for example, PARES_PARAMETERS_FAILED maps to
     * robot.task.error.parse_parameters_failed.
     */
    EXECUTE_TASK_EXCEPTION(
            "robot.task.error.execute_robot_task_failed"
            ,"Execute robot task occur exception,please check agent logs."),
    PARES_PARAMETERS_FAILED(
            "robot.task.error.parse_parameters_failed"
            ,"Parse parameters.json failed,please check the validity of json."),
    LACK_OF_ATTACHMENT(
            "robot.task.error.get_procedure_attachment_failed"
            ,"Get task procedure attachment failed lack of attachment information."),
    PARAM_NOT_EXIST(
            "robot.task.error.param_no_exist"
            ,"Invalid input parameters cause param no exist."),
    PARAMETERS_RESPONSE_INVALID(
            "robot.task.error.param_response_invalid"
            ,"Parameters response invalid."),
    GET_PARAMETERS_FAILED(
            "robot.task.error.param_response_failed"
            ,"Get parameters failed message."),
    PARAMETERS_NOT_EXIST(
            "robot.task.error.parameters_no_exist"
            ,"Parameters not exist."),
    INPUT_PARAMETERS_NOT_EXIST(
            "robot.task.error.input_param_no_exist"
            ,"Input params no exist in parameter settings."),
    CONFIG_PATH_INVALID(
            "agent.task.error.config_path_invalid",
            "Config path validate io exception!"),
    /**
     * From here most keys start with failed. rather than agent.task.error, so key prefixes are not
     * uniform across the enum.
     */
    GET_ESN_FAILED(
            "failed.get_esn",
            "Failed to run esn.exe to get esn."),
    UNZIP_LICENSE_FAILED(
            "failed.Unzip_license",
            "Unzip license.zip failed."),
    FIND_BIN_FAILED(
            "failed.find_bin_file",
            "find .bin file failed."),
    TARGAT_LICENSE_NOT_EXIST(
            "failed.target_license",
            "Target License is not exist."),
    RESPONSE_MESSAGE_FAILED(
            "failed.response_message",
            "Response message is not type of ResponseMessage responseMsg."),
    TASK_RESPONSE_VALID(
            "failed.pull_task_response",
            "Pull task response is not valid json"),
    /**
     * For this entry and several that follow, the message text is itself a dotted key-like string
     * such as general.message.accessInfo.isNull. The lookups still compare that exact text, so
     * getKeyByMessage on it returns failed.accessInfo_isNull.
     */
    ACCESSINFO_ISNULL(
            "failed.accessInfo_isNull",
            "general.message.accessInfo.isNull"),
    GUI_ALREADYRUNNING(
            "failed.common.gui_alreadyRunning",
            "common.message.gui.alreadyRunning"),
    CHECK_GUI_PROCESS_ERROR(
            "failed.common.check_gui_process",
            "Error occured during checking GUI running process"),
    SHOW_SYSTEM_TRAY_ERROR(
            "failed.common.show_system_tray_failed",
            "Failed to show system tray."),
    /**
     * The stored text ends with a period, so only "install.message.agent.configNotExist."
     * including the period matches this constant.
     */
    CONFIG_NOT_EXIST(
            "failed.install.config_not_exist",
            "install.message.agent.configNotExist."),
    USER_CONFIG_NOT_EXIST(
            "failed.install.userConfig_not_exist",
            "install.message.userConfig.found."),
    AGENT_INSTALL_HOME_INVALID(
            "failed.install.agent_install_home_invalid",
            "Agent install home is invalid!"),
    FILE_COPY_INVALID(
            "failed.install.copy_file_IOException",
            "IOException occur during copy files in installment process."),
    COMMOND_EXECTUE_FAILED(
            "failed.commond_execute",
            "Command execute failed!"),
    PROCESSNAME_INVALID(
            "failed.processName_invalid",
            "processName is not valid"),
    CREATE_HTTPCLIENT_EXCEPTION(
            "failed.create_httpclient",
            "Create httpclient occur exception"),
    SSL_EXCEPTION("failed.build_ssl_connection_failed", "SSL exception"),
    NETWORK_EXCEPTION("failed.Network", "Network exception"),
    EXECUTE_RESPONSE_FAILED(
            "failed.execute_response_entity",
            "Failed to execute response entity."),
    FAILED_DOWNLOAD_FAIL("failed.download_file", "Failed to download file."),
    FAILED_UPLOAD_FAIL("failed.upload_file", "Failed to upload file."),
    FAILED_EXECUTE_REQUEST("failed.execute_request", "Failed to execute request."),
    FAILED_GET_URL_PARAMS("failed.get_url_param", "Failed to get url params string."),
    FAILED_PARSE_PARAMS("failed.parse_url_param", "Failed to parse url param."),
    INVALID_AGENT_RDP_PATH("invalid.agent_rdp_root_path", "Agent rdp root path invalid."),
    INVALID_RDP_CONNECTION("invalid.rdp_connection_request", "Invalid RDP Connection Request."),
    /**
     * This entry and PULL_CERTIFICATES_FAILED share the key failed.pull_certificates, and their
     * texts differ only by a trailing period. "Pull Certificates failed." finds this constant and
     * "Pull Certificates failed" finds the other, and both resolve to the same key.
     */
    FAILED_PULL_CERTIFICATES("failed.pull_certificates", "Pull Certificates failed."),
    GET_CONFIG_PATH_ERROR(
            "config.path.error.get_the_config_path",
            "Error happened when get the config path."),
    GET_CONFIG_ABSOLUTE_PATH_ERROR(
            "config.path.error.get_config_absolute_path", "Get config absolute path occur error"),
    CREATE_AGENT_PROPERTIES_ERROR(
            "config.path.error.create_agent_properties",
            "Failed to create agent.properties for invalid file path"),
    AGENT_HOME_INVALID("invalid.agent_home", "Agent home is invalid!"),
    GET_CONFIG_FILE_ERROR(
            "config.path.error.get_the_config_file", "Error happened when load the config file."),
    COMMON_MESSAGE_INTERNAL_ERROR(
            "failed.common.message_internal_error",
            "An internal error occurs in the common message."),
    PULL_CERTIFICATES_FAILED("failed.pull_certificates", "Pull Certificates failed"),
    CREATE_AGENT_PACKAGE_TIMEOUT(
            "failed.create_agent_package_timeout", "Create agent package timeout"),
    EXECUTE_ROBOT_NOTEXIST(
            "failed.No_executor_robot",
            "No executor robot exist in orchestrator,please upload executor robot."),
    GET_ROBOT_INFO_ERROR(
            "failed.responseMessage_get_RobotInfo",
            "Get RobotInfo failed responseMessage is null."),
    GET_ROBOT_INFO_FAILED("failed.get_RobotInfo", "Get RobotInfo failed."),
    /**
     * The connection group includes a success outcome, so finding a text in this enum does not by
     * itself mean an error.
     */
    CONNECTION_SUCCESS("connection.success", "Open Connection Success!"),
    CONNECTION_FAILED("connection.failed", "Open Connection Failed"),
    CONNECTION_FAILED_UNKNOWN(
            "connection.failed_unknown_reason", "Open Connection Failed For Unknown Reason!"),
    /**
     * IP_UNABLE_TO_REASH and PORT_UNABLE_TO_REASH carry identical text. Because this one is
     * declared first, a lookup by that text always returns IP_UNABLE_TO_REASH and the key
     * connection.ip_unable_to_reach, never the port entry.
     */
    IP_UNABLE_TO_REASH(
            "connection.ip_unable_to_reach", "Failed to connect,because ip/port unable to reach!"),
    PORT_UNABLE_TO_REASH(
            "connection.port_unable_to_reach", "Failed to connect,because ip/port unable to reach!"),
    USERNAME_PASSWORD_ERROR(
            "connection.username_password_error",
            "Failed to connect,because username error or password error!"),
    CONNECTION_MF_INIT_FAILED(
            "connection.mf_init_failure", "Failed to connect because lack of media package!"),
    CONNECTION_NOT_ONLINE("connection.not_online", "Connector not online!"),
    CONNECTION_STATUS_EXCEPTION("connection.status_exception", "Connection status exception!"),
    CONNECTION_EXE_NO_EXIST("connection.exe_no_exist", "The wfreerdp.exe doesn't exist!"),
    RECORD_FILE_CANNOT_UPLOAD(
            "failed.record_file_can_not_upload", "The size of the screen recording file exceeds the upper limit. Check the file locally."),
    RECORD_FILE_CANNOT_ZIP(
            "failed.record_file_can_not_zip_or_upload", "Failed to zip or upload record file."),
    /**
     * The record and output entries are status texts, not failures.
     */
    RECORD_FILE_UPLOADING("screenRecord.uploading", "Record file is uploading"),
    RECORD_FILE_UPLOADING_SUCCESS("screenRecord.uploadingSuccess", "Record file upload success"),
    RECORD_FILE_NOT_EXIST("screenRecord.fileNotExist", "Record file not exist"),
    OUTPUT_FILE_UPLOADING("output.uploading", "Output file is uploading"),
    EXECUTOR_UNLICENSED("license.executorUnlicensed","The executor is unlicensed."),
    /**
     * The two literals are joined with no space, so the stored text is "No heartbeat received over
     * 30 seconds,change the status to offline". A lookup must pass exactly that string.
     */
    HEARTBEAT_TIMEOUT("agent.task.error.heartbeat_timeout","No heartbeat received over 30 seconds,"
            + "change the status to offline"),
    /**
     * The same concatenation applies here and to FORBID_OFFLINE: there is no space after the comma
     * in the stored text.
     */
    TERMINATE_OFFLINE("agent.task.error.agent_terminate_offline","Client is terminated in management center,"
            + "change the status to offline"),
    FORBID_OFFLINE("agent.task.error.studio_forbid_offline","Client is forbidden in management center,"
            + "change the status to offline"),
    INITIATIVE_OFFLINE("agent.task.error.initiative_offline","Client takes the initiative to offline"),
   /**
    * This lone semicolon closes the constant list. The trailing comma before it is legal, and the
    * semicolon is required because fields and methods follow.
    */
   ;

    /**
     * Both fields are set once by the constructor and never reassigned in this enum, so each
     * constant keeps its declared key and text pair.
     */
    private String i18nKey;
    private String message;

    TaskResultMessage(String i18nKey, String message) {
        this.i18nKey = i18nKey;
        this.message = message;
    }

    public String getI18nKey() {
        return i18nKey;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Scans the constants in declaration order and returns the first whose text equals the
     * argument exactly, case-sensitive and untrimmed, or null when none matches. A null argument
     * matches nothing because equals(null) is false, so it also yields null. For example, "Upgrade
     * agent failed." returns UPGRADE_AGENT_FAILED, while "upgrade agent failed." returns null.
     */
    public static TaskResultMessage getTaskResultMessageByMessage(String message) {
        for (TaskResultMessage taskResultMessage : TaskResultMessage.values()) {
            if (taskResultMessage.getMessage().equals(message)) {
                return taskResultMessage;
            }
        }
        return null;
    }

    /**
     * Runs the same scan as getTaskResultMessageByMessage but returns the matched constant's i18n
     * key. Unmatched text, including null, is returned unchanged rather than replaced. For
     * example, "Network exception" gives failed.Network, while "Disk full" comes back as "Disk
     * full".
     */
    public static String getKeyByMessage(String message) {
        for (TaskResultMessage taskResultMessage : TaskResultMessage.values()) {
            if (taskResultMessage.getMessage().equals(message)) {
                return taskResultMessage.getI18nKey();
            }
        }
        return message;
    }
}
