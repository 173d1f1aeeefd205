package com.huawei.mateinfo.agent;

import com.huawei.mateinfo.agent.config.AbstractUrlManager;
import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.dto.ManagementCenterAddress;
import com.huawei.mateinfo.agent.i18n.I18nMessageHelper;
import com.huawei.mateinfo.agent.service.ResponseMessage;
import com.huawei.mateinfo.agent.service.certificate.CertificateManager;
import com.huawei.mateinfo.agent.service.heartbeat.AbstractClientStatusManager;
import com.huawei.mateinfo.agent.service.heartbeat.CommonHeartbeatRunner;
import com.huawei.mateinfo.agent.service.heartbeat.CommonHeartbeatService;
import com.huawei.mateinfo.agent.service.heartbeat.HeartbeatRequest;
import com.huawei.mateinfo.agent.service.settings.ConnectionSettingService;
import com.huawei.mateinfo.agent.spi.ClientBeanFactory;
import com.huawei.mateinfo.agent.spi.ClientInfoService;
import com.huawei.mateinfo.agent.spi.ClientStatusManager;
import com.huawei.mateinfo.agent.spi.HeartbeatService;
import com.huawei.mateinfo.agent.spi.RequestUrlManager;
import com.huawei.mateinfo.ipa.common.agent.AgentType;
import com.huawei.mateinfo.ipa.common.agent.dto.HeartbeatResponse;
import com.huawei.mateinfo.ipa.common.legacy.facade.SecureFacade;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import stubs.mc.ManagementCenterStandIn;

/**
 * The agent as the tests of this part run it, once per JVM: a fresh user directory, the key store,
 * the management center stand-in with a machine account and a user, the connection settings,
 * the stand-in's certificate imported into the agent keystore, and a Spring context with small
 * implementations of the agent's SPIs (005 holds the real ones).
 */
public final class TestAgent {
    /**
     * The tests assert against these values, so changing one here also changes what they expect.
     */
    public static final String ACCESS_ID = "agent-ak";

    public static final String SECRET_KEY = "agent-sk-0123";

    public static final String TENANT_NAME = "Tenant One";

    public static final String USER = "robot.user";

    public static final String USER_PASSWORD = "Passw0rd!1";

    public static final String AGENT_ID = "ws-1001";

    private static ManagementCenterStandIn standIn;

    private TestAgent() {
    }

    /**
     * The first call builds everything and later calls return the same instance. It is
     * synchronized so tests on different threads cannot set the agent up twice.
     */
    public static synchronized ManagementCenterStandIn start() throws Exception {
        if (standIn != null) {
            return standIn;
        }
        // Clears settings left by an earlier run, so every setting below is written fresh.
        FileUtils.deleteDirectory(new File(UserPaths.RPA_CONFIG_DIR));
        // The key store survives between runs and is created only when its directory is missing.
        if (!new File(InstallPaths.AGENT_ENCRYPT_ROOT_DIR).exists()) {
            SecureFacade.initialOrRotate(InstallPaths.AGENT_ENCRYPT_ROOT_DIR);
        }
        Files.createDirectories(Paths.get(UserPaths.AGENT_CONFIG_DIR));
        // createFile throws FileAlreadyExistsException if the file is still there.
        Files.createFile(Paths.get(UserPaths.AGENT_CONFIG_FILE));

        // Started with 0; the port actually in use is read back through port() below.
        standIn = ManagementCenterStandIn.start(0);
        // The machine account is in "Tenant One" and the user below is in "Tenant Two". The
        // different tenants show which login a tenant name came from.
        standIn.admin("POST", "/machine", Map.of(), "{\"accessId\":\"" + ACCESS_ID + "\",\"secretKey\":\""
            + SECRET_KEY + "\",\"tenantId\":\"t1\",\"tenantName\":\"" + TENANT_NAME + "\"}");
        standIn.admin("POST", "/user", Map.of(), "{\"account\":\"" + USER + "\",\"password\":\"" + USER_PASSWORD
            + "\",\"tenantId\":\"t2\",\"tenantName\":\"Tenant Two\"}");

        ConnectionSettingService settings = ConnectionSettingService.getInstance();
        // AGENT_ID is the workstation id the heartbeat test later looks for among disconnected
        // workstations.
        settings.saveConnectionSettings(new ManagementCenterAddress("127.0.0.1", String.valueOf(standIn.port())),
            AGENT_ID);
        // Must match the machine account just created, or the server answers requests with 401.
        settings.saveAccessInfo(ACCESS_ID, SECRET_KEY);
        RPAConfiguration.updateEncryptConfig("rpa.jks.password", "keystore-pass-1");
        RPAConfiguration.updateConfig("rpa.agent.type", AgentType.EXECUTOR.getKey());
        startContext();

        // The certificate is written to the file first because importCerts reads it from there.
        Path cer = Paths.get(UserPaths.RPA_SERVER_CERTS_DIR, "management-center.cer");
        standIn.writeCertificate(cer);
        CertificateManager.importCerts(UserPaths.AGENT_KEYSTORE_FILE, cer.toString(), "management-center");
        return standIn;
    }

    /**
     * Registers small SPI implementations; none of them is built until refresh() at the end.
     */
    private static void startContext() {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.registerBean(ClientBeanFactory.class);
        // Every message resolves to its own key and ignores vars, so assertions compare raw keys.
        context.registerBean(I18nMessageHelper.class, () -> (key, vars) -> key);
        context.registerBean(RequestUrlManager.class, () -> new AbstractUrlManager() {
            @Override
            protected Map<String, String> getCustomUrlMap() {
                // The client test derives the task URLs by replacing "/workstation/heartbeat" in
                // the heartbeat URL, so this path must stay as it is.
                return Map.of("heartbeat", "/workstation/heartbeat", "disconnect", "/workstation/disconnect");
            }
        });
        context.registerBean(ClientStatusManager.class, () -> new AbstractClientStatusManager() {
            @Override
            protected File getStatusFile() {
                // HeartbeatServiceTest reads "online" back from this file.
                return new File(InstallPaths.LOGS_PATH, "status.log");
            }

            // These hooks do nothing; the tests observe status through the file and isConnOnline
            // instead.
            @Override
            public void postOnline(boolean isStatusChange) {
            }

            @Override
            public void postOffline(boolean isStatusChange) {
            }
        });
        context.registerBean(HeartbeatService.class, TestAgent::heartbeatService);
        // Default methods of ClientInfoService run their own body, and every other method returns
        // null. A method with a primitive return type would therefore throw NullPointerException.
        InvocationHandler defaults = (proxy, method, args) ->
            method.isDefault() ? InvocationHandler.invokeDefault(proxy, method, args) : null;
        context.registerBean(ClientInfoService.class, () -> (ClientInfoService) Proxy.newProxyInstance(
            TestAgent.class.getClassLoader(), new Class<?>[] {ClientInfoService.class}, defaults));
        context.refresh();
    }

    /**
     * The response handlers and shutdown do nothing. Only the request bodies matter to the tests.
     */
    private static HeartbeatService heartbeatService() {
        return new CommonHeartbeatService() {
            @Override
            public CommonHeartbeatRunner getHeartbeatRunner() {
                return new CommonHeartbeatRunner() {
                    @Override
                    protected void shutdownHeartbeat() {
                    }

                    @Override
                    protected void doHandleResponse(HeartbeatResponse heartbeatResponse) {
                    }

                    @Override
                    protected void doHandleErrorResponse(ResponseMessage<HeartbeatResponse> responseMessage) {
                    }

                    @Override
                    protected HeartbeatRequest buildHeartbeatRequest() {
                        // Delegates, so the runner and the service send the same request.
                        return createRequest();
                    }
                };
            }

            @Override
            public HeartbeatRequest createRequest() {
                // Only ip and loginType are set, and every other field keeps its default, so
                // checkLic stays false.
                HeartbeatRequest request = new HeartbeatRequest();
                request.setIp(RPAConfiguration.getLocalHost());
                // The login mode that the login tests switch to user login and back to machine
                // login.
                request.setLoginType(RPAConfiguration.getInt("rpa.login.type"));
                return request;
            }

            @Override
            protected Map<String, Object> buildDisConnectRequest() {
                // The heartbeat test looks for AGENT_ID among the disconnected workstations after
                // stop().
                return Map.of("workstationId", RPAConfiguration.getAgentId());
            }
        };
    }
}
