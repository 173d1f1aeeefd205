/*
 * Starts the agent's HTTPS web service. It builds a Spring context from the agent configuration
 * class and reads ip and port from the webService.properties classpath resource. It then binds an
 * HttpsServer, installs a TLSv1.2 configurator built from the HTTPS keystore, publishes a JAX-WS
 * endpoint for each entry of ENDPOINT_MAP, and starts the server. startWebServer must run before
 * publishWebService, because publishing reads the Spring context it stores in a static field.
 */
package com.huawei.mateinfo.webservice;

import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.ipa.ssl.cert.KeyStoreManager;
import com.huawei.mateinfo.webservice.app2proxy.App2ProxyWebServiceImpl;
import com.huawei.mateinfo.webservice.appproxy.AppProxyWebServiceImpl;
import com.huawei.mateinfo.webservice.config.AgentConfiguration;
import com.huawei.mateinfo.webservice.controller.ClientActionController;
import com.huawei.mateinfo.webservice.controller.GlobalLicenseController;
import com.huawei.mateinfo.webservice.filestorage.FileStorageServiceImpl;
import com.huawei.mateinfo.webservice.globalsetting.GlobalSettingWebServiceImpl;
import com.huawei.mateinfo.webservice.https.HttpsInitializer;
import com.huawei.mateinfo.webservice.interaction.InteractionController;
import com.huawei.mateinfo.webservice.password.PasswordController;
import com.huawei.mateinfo.webservice.queuedata.QueueDataWebServiceImpl;
import com.huawei.mateinfo.webservice.taskjson.TaskResultJsonServiceImpl;
import com.huawei.us.certverification.client.UsCertValidationSSLContextWrapper;
import com.huawei.us.common.random.UsSecureRandom;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.ws.Endpoint;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * web服务启动
 *
 */
public class WebServer {
    private static final Logger LOGGER = LogManager.getLogger(WebServer.class);

    // webservice发布路径及对应实现类
    private static final HashMap<String, Class<?>> ENDPOINT_MAP = new HashMap<String, Class<?>>() {
        private static final long serialVersionUID = 6291982311746260099L;

        {
            put("/queuedata", QueueDataWebServiceImpl.class);
            put("/globalLicense", GlobalLicenseController.class);
            put("/appproxy", AppProxyWebServiceImpl.class);
            put("/fileStorage", FileStorageServiceImpl.class);
            put("/globalSetting", GlobalSettingWebServiceImpl.class);
            put("/password", PasswordController.class);
            put("/task", TaskResultJsonServiceImpl.class);
            put("/interaction", InteractionController.class);
            put("/appproxy/v2", App2ProxyWebServiceImpl.class);
            put("/clientAction", ClientActionController.class);
        }
    };

    /**
     * Null until startWebServer assigns it; publishWebService depends on it being set.
     */
    private static ApplicationContext applicationContext;

    /**
     * 启动https服务
     *
     */
    public static void startWebServer() {
        // Creating the context instantiates the configured beans at once, so bean setup errors
        // surface here before any socket is bound.
        applicationContext = new AnnotationConfigApplicationContext(AgentConfiguration.class);
        Properties webServiceProperties = getWebServiceProperties();
        // A missing "port" property makes getProperty return null, and parseInt then throws
        // NumberFormatException.
        int servicePort = Integer.parseInt(webServiceProperties.getProperty("port"));
        String serviceIp = webServiceProperties.getProperty("ip");
        HttpsServer httpsServer = null;
        try {
            // A backlog of 0 tells the JDK server to use the system default queue length.
            httpsServer = HttpsServer.create(new InetSocketAddress(serviceIp, servicePort), 0);
        } catch (IOException e) {
            LOGGER.error("init https server error", e);
        }
        // Falls back to an unbound server when binding failed; such a server has no listening
        // address until bind is called.
        if (httpsServer == null) {
            try {
                httpsServer = HttpsServer.create();
            } catch (IOException e) {
                LOGGER.error("init https server error");
            }
        }
        // setConfiguration returns null when SSL setup throws, and the method then stops without
        // publishing or starting anything.
        httpsServer = setConfiguration(httpsServer);
        if(Objects.isNull(httpsServer)){
            return;
        }
        // 发布webservice
        publishWebService(httpsServer);
        // All contexts are registered before start, so requests are only served once every
        // endpoint exists.
        httpsServer.start();
        LOGGER.info("start agent web service");
    }

    /**
     * HashMap iteration order is unspecified, so endpoints are published in no fixed order.
     * Spring's getBean by type throws if the class has no bean or more than one.
     */
    private static void publishWebService(HttpsServer httpsServer) {
        for (Map.Entry<String, Class<?>> endpointEntry : ENDPOINT_MAP.entrySet()) {
            HttpContext context = httpsServer.createContext(endpointEntry.getKey());
            Object bean = applicationContext.getBean(endpointEntry.getValue());
            // Endpoint.create wraps the bean as a JAX-WS endpoint, and publish(context) attaches
            // its handler to that server context.
            Endpoint endpointBean = Endpoint.create(bean);
            endpointBean.publish(context);
        }
    }

    /**
     * Returns the same server, configured for TLS when a keystore file exists. Returns it
     * unconfigured when HttpsInitializer gives no keystore file, and returns null on any key,
     * algorithm or I/O error.
     */
    private static HttpsServer setConfiguration(HttpsServer httpsServer) {

        try {
            // One password opens the keystore, the trust store and the private key, so all three
            // must share it.
            String password = HttpsInitializer.getHttpsPassword();
            UsCertValidationSSLContextWrapper sslContextWrapper = UsCertValidationSSLContextWrapper.getInstance("TLSv1.2");
            File keyStoreFile = HttpsInitializer.getHttpsKeyStore();
            if (Objects.nonNull(keyStoreFile)) {
                // 获取密钥库
                KeyStore keyStore = KeyStoreManager.getKeyStore(keyStoreFile, password.toCharArray());
                // 获取信任库
                TrustManagerFactory trustManagerFactory = KeyStoreManager.getTrustManagerFactory(keyStoreFile.getCanonicalPath(), password.toCharArray());
                // SunX509 key managers are initialised with the keystore password as the key
                // password; a private key under a different password fails with
                // UnrecoverableKeyException.
                KeyManagerFactory manager = KeyManagerFactory.getInstance("SunX509");
                manager.init(keyStore, password.toCharArray());
                // Combines key managers, trust managers and a secure random source into the
                // TLSv1.2 context that the configurator hands to the server.
                sslContextWrapper.init(manager.getKeyManagers(), trustManagerFactory.getTrustManagers(), UsSecureRandom.getInstance());
                HttpsConfigurator configurator = new HttpsConfigurator(sslContextWrapper.getSslContext());
                httpsServer.setHttpsConfigurator(configurator);
            }
        } catch (KeyManagementException | NoSuchAlgorithmException | UnrecoverableKeyException | KeyStoreException e) {
            LOGGER.error("init ssl context and configuration failed", e);
            // Null tells startWebServer to abort.
            return null;
        } catch (IOException e) {
            LOGGER.error("Get Keystore file failed", e);
            return null;
        }
        return httpsServer;
    }

    /**
     * The resource is re-read on every call; nothing is cached.
     */
    private static Properties getWebServiceProperties() {
        Properties webServiceProperties = new Properties();
        try (InputStream resourceStream = WebServer.class.getResourceAsStream("/webService.properties")) {
            webServiceProperties.load(resourceStream);
        } catch (IOException e) {
            LOGGER.error("Failed to load properties of web service.", e);
            // The IOException is rethrown as the unchecked AgentRuntimeException, so
            // startWebServer fails instead of running without ip and port.
            throw new AgentRuntimeException("Failed to load properties of web service.");
        }
        return webServiceProperties;
    }

    /**
     * 获取web服务端口
     *
     * @return web服务端口
     */
    public static String getWebServicePort() {
        // Returns the raw property string, or null when "port" is absent.
        Properties webServiceProperties = getWebServiceProperties();
        return webServiceProperties.getProperty("port");
    }

}
