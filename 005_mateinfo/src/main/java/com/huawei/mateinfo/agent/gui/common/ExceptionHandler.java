/*
 * Handles exceptions from business threads in one place. Reflective wrappers are unwrapped first.
 * Certificate-trust failures then go to a trust prompt with an optional retry, localized business
 * exceptions to a translated message, and everything else to a generic internal-error dialog.
 * Dialogs are shown on the JavaFX thread, while event-log entries and SLF4J logging happen on the
 * calling thread. handleBackgroundException is separate: it only logs and records an event and
 * shows no dialog.
 */
package com.huawei.mateinfo.agent.gui.common;

import com.huawei.mateinfo.agent.exception.AgentInfoException;
import com.huawei.mateinfo.agent.exception.CertNotTrustedException;
import com.huawei.mateinfo.agent.gui.control.CustomStage;
import com.huawei.mateinfo.agent.gui.controller.certificate.CertManagementController;
import com.huawei.mateinfo.agent.gui.controller.dialog.ErrorDialogController;
import com.huawei.mateinfo.agent.service.logs.EventLogService;
import com.huawei.mateinfo.agent.service.logs.EventType;
import com.huawei.mateinfo.ipa.exception.I18nRuntimeException;

import java.lang.reflect.InvocationTargetException;

import javafx.application.Platform;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 异常处理逻辑
 */
public class ExceptionHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExceptionHandler.class);

    /**
     * 业务线程运行过程中，异常的统一处理入口
     */
    public static void handleException(Thread thread, Throwable throwable, CertificateTrustCallBack certificateTrustCallBack) {
        // When the direct cause is an InvocationTargetException, both wrapper layers are skipped
        // and the exception thrown by the invoked method is inspected. The thread argument plays
        // no part in routing.
        if (throwable.getCause() != null && throwable.getCause() instanceof InvocationTargetException) {
            throwable = throwable.getCause().getCause();
        }
        // Each branch returns, so a CertNotTrustedException only reaches the trust prompt and is
        // neither logged nor recorded in the event log here.
        if (throwable instanceof CertNotTrustedException) {
            handleCertNotTrustException(certificateTrustCallBack, (CertNotTrustedException) throwable);
            return;
        }
        if (throwable instanceof I18nRuntimeException) {
            handleI18nRuntimeException((I18nRuntimeException) throwable);
            return;
        }
        handleInnerError(throwable);
    }

    /**
     * 证书不信任
     *
     * @param certificateTrustCallBack 处理重试的回调函数， 本功能是信任证书的回调，不是所有异常都需要操作
     * @param certException       异常对象
     */
    private static void handleCertNotTrustException(CertificateTrustCallBack certificateTrustCallBack, CertNotTrustedException certException) {
        // The trust dialog is queued on the FX thread, so the retry callback also runs there. It
        // runs only when the user confirmed and a callback was given.
        Platform.runLater(() -> {
            boolean isConfirm = CertManagementController.trustSSLCert(certException.getX509Certificate());
            if (isConfirm && certificateTrustCallBack != null) {
                certificateTrustCallBack.callback();
            }
        });
    }

    /**
     * 业务异常处理
     *
     * @param i18nException 异常对象
     */
    private static void handleI18nRuntimeException(I18nRuntimeException i18nException) {
        String i18Key = i18nException.getMessageI18nKey();
        String message;
        // Falls back to the exception's own message when the i18n key is absent from the current
        // bundle, so the user still sees some text.
        if (ResourceHelper.containsKey(i18Key)) {
            message = ResourceHelper.getString(i18Key, i18nException.getParams());
        } else {
            message = i18nException.getMessage();
        }
        alertAndLog(message, i18nException);
    }

    /**
     * 内部异常，直接告知用户，并记录事件日志
     *
     * @param throwable throwable
     */
    private static void handleInnerError(Throwable throwable) {
        // The exception message fills the first placeholder of the localized template. If that key
        // were missing, ResourceHelper would return the key text itself.
        String message = ResourceHelper.getString("common.message.inner.error.occur", throwable.getMessage());
        alertError(message);
        EventLogService.getInstance().saveEventLog(EventType.ERROR, message, ExceptionUtils.getStackTrace(throwable));
        LOGGER.error("Occur internal exception", throwable);
    }

    /**
     * Variant without a retry callback: an untrusted certificate is still offered for trust, but
     * nothing is retried afterwards.
     */
    public static void handleException(Thread thread, Throwable throwable) {
        handleException(thread, throwable, null);
    }

    private static void alertAndLog(String message, Throwable throwable) {
        // AgentInfoException is treated as informational. It gets an info dialog and an INFO event
        // without a stack trace, and nothing is written to the SLF4J logger.
        if (throwable instanceof AgentInfoException) {
            GUIUtils.alertInfo(message);
            EventLogService.getInstance().saveEventLog(EventType.INFO, message);
        } else {
            alertError(message);
            LOGGER.error(message, throwable);
            EventLogService.getInstance().saveEventLog(EventType.ERROR, message, ExceptionUtils.getStackTrace(throwable));
        }
    }

    private static void alertError(String message) {
        // 在UI线程中显示错误对话框
        ErrorDialogController controller = new ErrorDialogController(message);
        GUIUtils.runOnUiThread(
            () -> {
                CustomStage dialogStage = StageManager.getDialogStage(controller);
                dialogStage.show();
            }
        );
    }

    /**
     * 后台任务处理异常
     *
     * @param message   message
     * @param throwable throwable
     */
    public static void handleBackgroundException(String message, Throwable throwable) {
        // 异常消息是国际化key时使用对应的文本，否则使用传入的提示信息
        String errorMsg;
        // If the exception message is itself a resource key, its translated text replaces the
        // caller's message; otherwise the given message is kept. A null message also keeps the
        // caller's text, because containsKey answers false for null.
        if (ResourceHelper.containsKey(throwable.getMessage())) {
            errorMsg = ResourceHelper.getString(throwable.getMessage());
        } else {
            errorMsg = message;
        }
        LOGGER.error(errorMsg, throwable);
        // 将异常写入事件日志
        EventLogService.getInstance().saveEventLog(EventType.ERROR, errorMsg, ExceptionUtils.getStackTrace(throwable));
    }
}
