/*
 * Base JavaFX application that keeps only one GUI process per launcher class running. When another
 * process is already running, it asks that instance to show its window through a SOAP request and
 * exits. Otherwise it hands the stage to the subclass's doStart. The ApplicationContext is a
 * static shared by the whole process: subclasses store it with setContext, and other code reads it
 * through getContext.
 */
package com.huawei.mateinfo.agent.gui;

import com.huawei.mateinfo.agent.config.RPAConstants;
import com.huawei.mateinfo.agent.gui.common.ExceptionHandler;
import com.huawei.mateinfo.agent.model.ShowWindowSoapBody;
import com.huawei.mateinfo.agent.model.SoapRequestXml;
import com.huawei.mateinfo.agent.service.httpclient.SoapRequestSender;
import com.huawei.mateinfo.common.ProcessUtils;
import com.huawei.mateinfo.ipa.common.utils.OSUtils;
import com.huawei.mateinfo.ipa.common.utils.XmlUtils;

import java.util.List;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.stage.Stage;

import org.springframework.context.ApplicationContext;

public abstract class AgentApplicationStarter extends Application {

    /**
     * The executable name is combined with the launcher's class name to find its processes:
     * javaw.exe is used on Windows, where the GUI runs without a console, and java elsewhere.
     */
    private static final String GUI_PROCESS_NAME = OSUtils.isWindowsOS() ? "javaw.exe" : "java";

    private static ApplicationContext applicationContext = null;

    protected static void setContext(ApplicationContext context) {
        applicationContext = context;
    }

    public static ApplicationContext getContext() {
        return applicationContext;
    }

    @Override
    public void start(Stage primaryStage) {
        // The handler is registered before any startup work, so an exception thrown on any thread,
        // including later background threads, is routed to ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(ExceptionHandler::handleException);
        try {
            if (started()) {
                sendShowWindowRequest();
                // This duplicate launch has already asked the running instance to bring up its
                // window, so it quits without creating anything of its own.
                Platform.exit();
            } else {
                doStart(primaryStage);
            }
        } catch (Throwable th) {
            // Any Throwable from the check or from doStart is reported here instead of propagating
            // into the JavaFX launcher.
            ExceptionHandler.handleException(Thread.currentThread(), th);
        }
    }

    /**
     * open GUI
     */
    public static void sendShowWindowRequest() {
        String agentActionUrl = RPAConstants.WEB_SERVICE_URL_PREFIX + "/clientAction";
        SoapRequestXml<ShowWindowSoapBody> xmlModel = new SoapRequestXml<>();
        xmlModel.setBody(new ShowWindowSoapBody());
        xmlModel.setTns("http://controller.webservice.mateinfo.huawei.com/");
        String xmlStr = XmlUtils.marshal(xmlModel);
        // The marshalled envelope is posted to the clientAction endpoint under the web service
        // prefix, where the already running agent receives it.
        SoapRequestSender.doPostSoap(agentActionUrl, xmlStr);
    }

    protected abstract void doStart(Stage primaryStage);

    private boolean started() {
        String className = getClass().getCanonicalName();
        List<String> pidList = ProcessUtils.getPidList(GUI_PROCESS_NAME, className);
        // 本进程也会算在里面
        return pidList.size() > 1;
    }
}
