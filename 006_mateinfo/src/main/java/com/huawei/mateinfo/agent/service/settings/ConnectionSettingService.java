/*
 * Stores the agent's connection settings and tests them against the management center. Each save
 * method builds a small map of keys and hands it to RPAConfiguration.updateConfigs, encrypting
 * secrets first, and clearLoginInfo blanks the login keys again. checkConnection validates the
 * credentials for the current login mode and the proxy settings. It then sends one heartbeat
 * through a throwaway HTTP client and turns an unsuccessful reply into an exception. parseAddress
 * and getMCAddress convert between host:port text and the stored ip and port keys.
 */
package com.huawei.mateinfo.agent.service.settings;

import com.huawei.mateinfo.agent.config.HttpUrlHolder;
import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.dto.ManagementCenterAddress;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.service.ResponseMessage;
import com.huawei.mateinfo.agent.service.heartbeat.CommonHeartbeatRunner;
import com.huawei.mateinfo.agent.service.heartbeat.HeartbeatRequest;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClient;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.agent.service.login.LoginLifeCycleManager;
import com.huawei.mateinfo.agent.spi.HeartbeatService;
import com.huawei.mateinfo.common.ConnectionErrorHelper;
import com.huawei.mateinfo.common.PasswordUtil;
import com.huawei.mateinfo.ipa.common.agent.LoginType;
import com.huawei.mateinfo.ipa.common.agent.dto.HeartbeatResponse;
import com.huawei.mateinfo.ipa.common.utils.CommonValidator;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;
import com.huawei.mateinfo.ipa.runtime.http.HttpRuntimeException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 连接测试
 *
 */
public class ConnectionSettingService {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConnectionSettingService.class);
    /**
     * Eager singleton; the service keeps no fields of its own, and all state lives in
     * RPAConfiguration.
     */
    private static final ConnectionSettingService INSTANCE = new ConnectionSettingService();
    /**
     * Used both when parsing an address that has no colon and when formatting one, where this port
     * is left out.
     */
    private static final String DEFAULT_MC_PORT = "443";

    private ConnectionSettingService() {
    }

    public static ConnectionSettingService getInstance() {
        return INSTANCE;
    }

    /**
     * Both values are stored encrypted, and the login type is set to machine login in the same
     * update.
     */
    public void saveAccessInfo(String accessID, String secretKey) {
        Map<String, Object> newAccessInfo = new HashMap<>();
        newAccessInfo.put("rpa.management.machine.username", PasswordUtil.encrypt(accessID));
        newAccessInfo.put("rpa.management.machine.password", PasswordUtil.encrypt(secretKey));
        newAccessInfo.put("rpa.login.type", LoginType.MACHINE_LOGIN.getType());
        RPAConfiguration.updateConfigs(newAccessInfo);
    }

    /**
     * Only the password is encrypted, which is why the parameterless checkConnection reads the
     * account with getString and the password with getDecryptString.
     */
    public void saveUserInfo(String userAccount, String userPass) {
        Map<String, Object> newUserInfo = new HashMap<>();
        newUserInfo.put("rpa.user.account", userAccount);
        newUserInfo.put("rpa.user.password", PasswordUtil.encrypt(userPass));
        newUserInfo.put("rpa.login.type", LoginType.USER_LOGIN.getType());
        RPAConfiguration.updateConfigs(newUserInfo);
    }

    public void saveLoginType(Integer type) {
        Map<String, Object> newLoginType = new HashMap<>();
        newLoginType.put("rpa.login.type", type);
        RPAConfiguration.updateConfigs(newLoginType);
    }

    public void saveClient(String agentClientID, String agentClientSecret) {
        Map<String, Object> newClientInfo = new HashMap<>();
        newClientInfo.put("rpa.client.id", PasswordUtil.encrypt(agentClientID));
        newClientInfo.put("rap.client.secret", PasswordUtil.encrypt(agentClientSecret));
        RPAConfiguration.updateConfigs(newClientInfo);
    }

    public void saveUserTenant(String tenantId, String tenantName) {
        Map<String, Object> newTenantInfo = new HashMap<>();
        newTenantInfo.put("user.tenantId", tenantId);
        newTenantInfo.put("user.tenantName", tenantName);
        RPAConfiguration.updateConfigs(newTenantInfo);
    }

    /**
     * 检查连接
     *
     * @param accessInfo  accessInfo
     * @param secretKey   secretKey
     * @param isFrontCheck 是否前端点击检查按钮
     */
    public void checkConnection(String accessInfo, String secretKey, boolean isFrontCheck) {
        if (RPAConfiguration.isUserLogin()) {// true if user login mode
            UserInfoValidator.validateConnInfo(accessInfo, secretKey);
        } else if (RPAConfiguration.isMachineLogin()) {// true if machine login mode
            // When both values are empty, the stored machine credentials are used for validation
            // only; sendHeartbeatTest still receives the original arguments. If neither mode is
            // set, no credential check runs at all.
            AccessInfoValidator.validateConnInfo(accessInfo, secretKey, true);
        }
        // The proxy check runs before any network call, so an incomplete proxy setup fails fast.
        checkProxySettings();
        String responseMessage = sendHeartbeatTest(accessInfo, secretKey, isFrontCheck);
        handleHeartbeatTestResult(responseMessage);
    }

    private String sendHeartbeatTest(String accessID, String secretKey, boolean isFrontCheck) {
        if (RPAConfiguration.isUserLogin()) {// true if user login mode
            // In user mode a login session is opened before the heartbeat. The finally block
            // closes it again only for checks started from the front end.
            LoginLifeCycleManager.login(accessID, secretKey);
        }
        HeartbeatRequest heartbeatRequest = HeartbeatService.getInstance().createRequest();
        heartbeatRequest.setCheckConn(true);
        // A fresh random key gives each check its own client, so concurrent checks never share
        // one. The finally block removes that client whether the request succeeds or fails.
        String checkConnClientKey = UUID.randomUUID().toString();
        AgentHttpClient checkConnClient = AgentHttpClientFactory.getCheckConnClient(checkConnClientKey, accessID, secretKey);
        String responseMessage;
        try {
            responseMessage = checkConnClient.sendJsonRequest(HttpUrlHolder.heartbeatUrl(), JsonUtils.toString(heartbeatRequest));
        } catch (HttpRuntimeException | AgentRuntimeException e) {
            LOGGER.error("Error occur when sending heartbeat request for checking connection status", e);
            // Only these two exception types are converted here; any other runtime exception
            // propagates unchanged, and the finally block runs in both cases.
            throw ConnectionErrorHelper.getErrorException(e);
        } finally {
            AgentHttpClientFactory.clearCheckConnClient(checkConnClientKey);
            if (RPAConfiguration.isUserLogin() && isFrontCheck) {
                LoginLifeCycleManager.logout(accessID);
            }
        }

        return responseMessage;
    }

    private void handleHeartbeatTestResult(String responseMessage) {
        ResponseMessage<HeartbeatResponse> heartbeatResponse = JsonUtils.parseObject(responseMessage,
                new CommonHeartbeatRunner.HeartbeatResponseType());
        if (!heartbeatResponse.isSuccess()) {
            // Without an i18n key the raw server message is used. Otherwise the message is logged
            // and the key, message and parameters are passed on together.
            if (StringUtils.isEmpty(heartbeatResponse.getI18nKey()) ) { //非i18nKey错误直接抛出原异常
                throw ConnectionErrorHelper.getErrorException(heartbeatResponse.getMessage());
            }
            Object[] args = heartbeatResponse.getParams();
            LOGGER.error("Orchestrator response error message: " + heartbeatResponse.getMessage());
            throw ConnectionErrorHelper.getErrorException(heartbeatResponse.getI18nKey(), heartbeatResponse.getMessage(), args);
        }
    }

    /**
     * Checks the saved settings. User mode reads the account and the decrypted password, and every
     * other mode reads the decrypted machine credentials. isFrontCheck is false, so a user session
     * opened by the test stays logged in.
     */
    public void checkConnection() {
        String accessID = null;
        String secretKey = null;
        if (RPAConfiguration.isUserLogin()) {
            accessID = RPAConfiguration.getString("rpa.user.account");
            secretKey = RPAConfiguration.getDecryptString("rpa.user.password");
        } else {
            accessID = RPAConfiguration.getDecryptString("rpa.management.machine.username");
            secretKey = RPAConfiguration.getDecryptString("rpa.management.machine.password");
        }
        checkConnection(accessID, secretKey, false);
    }

    /**
     * 校验代理信息是否填写完整
     */
    private static void checkProxySettings() {
        // Nothing is checked when the proxy is disabled. Otherwise the four fields are checked in
        // order and the first empty one is reported.
        if (RPAConfiguration.isProxyEnabled()) {
            if (StringUtils.isEmpty(RPAConfiguration.getString("rpa.proxy.host"))) {
                throw new AgentRuntimeException("connection.message.proxy.host.must.notEmpty");
            }
            if (StringUtils.isEmpty(RPAConfiguration.getString("rpa.proxy.port"))) {
                throw new AgentRuntimeException("connection.message.proxy.port.must.notEmpty");
            }
            if (StringUtils.isEmpty(RPAConfiguration.getString("rpa.proxy.username"))) {
                throw new AgentRuntimeException("connection.message.proxy.username.must.notEmpty");
            }
            if (StringUtils.isEmpty(RPAConfiguration.getString("rpa.proxy.password"))) {
                throw new AgentRuntimeException("connection.message.proxy.password.must.notEmpty");
            }
        }
    }

    public void saveProxyInfo(String host, String port, String username, String password, boolean enable) {
        Map<String, Object> newProxyProperties = new HashMap<>();
        newProxyProperties.put("rpa.proxy.host", host);
        newProxyProperties.put("rpa.proxy.port", port);
        newProxyProperties.put("rpa.proxy.username", username);
        // The proxy password is encrypted with the agent encryption root directory, unlike the
        // single-argument encrypt calls above. Host, port and username are stored as given.
        password = PasswordUtil.encrypt(password, InstallPaths.AGENT_ENCRYPT_ROOT_DIR);
        newProxyProperties.put("rpa.proxy.password", password);
        newProxyProperties.put("rpa.proxy.enabled", enable);
        RPAConfiguration.updateConfigs(newProxyProperties);
    }

    /**
     * 保存agentId，host，mcPort等信息
     *
     * @param mcAddress
     * @param agentId
     */
    public void saveConnectionSettings(ManagementCenterAddress mcAddress, String agentId) {
        // The agent ID, then host and port, are validated before anything is written, so a bad
        // value leaves all three keys unchanged.
        if (!CommonValidator.validateID(agentId)) {
            throw new AgentRuntimeException("validate.agentId.invalid");
        }
        String mcPort = mcAddress.getPort();
        String mcIP = mcAddress.getHost();
        if (!CommonValidator.validateHost(mcIP) || !CommonValidator.validatePort(mcPort)) {
            throw new AgentRuntimeException("validate.address.invalid");
        }

        Map<String, Object> newProperties = new HashMap<>();
        newProperties.put("rpa.management.ip", mcIP);
        newProperties.put("rpa.management.port", mcPort);
        newProperties.put("rpa.agentId", agentId);

        RPAConfiguration.updateConfigs(newProperties);
    }

    public ManagementCenterAddress parseAddress(String mcAddress) {
        // 是否包含冒号":",没有包含则默认为端口为443
        int portLastIndex = mcAddress.lastIndexOf(":");
        // The last colon splits host from port, which keeps IPv6 colons in the host:
        // "[fe80::1]:8443" gives "[fe80::1]" and "8443", and the brackets are stripped below.
        // "example.com" gives port 443, and "example.com:" gives an empty port. A null address
        // throws NullPointerException.
        String portStr = (portLastIndex > -1) ? mcAddress.substring(portLastIndex + 1) : DEFAULT_MC_PORT;
        String ipStr = (portLastIndex > -1) ? mcAddress.substring(0, portLastIndex) : mcAddress;
        portStr = portStr.trim(); // 去除传来的地址中的多余空格
        ipStr = ipStr.trim();
        // 去掉包住IPv6地址的[]
        if (StringUtils.startsWith(ipStr, "[") && StringUtils.endsWith(ipStr, "]")) {
            ipStr = ipStr.substring(1, ipStr.length() - 1);
        }
        // The result is not validated here; saveConnectionSettings validates host and port before
        // storing them.
        return new ManagementCenterAddress(ipStr.trim(), portStr.trim());
    }

    public String getMCAddress() {
        String mcIP = RPAConfiguration.getString("rpa.management.ip");
        String mcPort = RPAConfiguration.getString("rpa.management.port");
        // An IPv6 address is always bracketed and given its port; for other hosts port 443 is
        // omitted, so parseAddress restores it.
        if (CommonValidator.validateIpAddress(mcIP) && CommonValidator.isIPv6Address(mcIP)) {
            return "[" + mcIP + "]" + ":" + mcPort;
        }
        // For example, host example.com with port 443 gives "example.com", and with port 8443 it
        // gives "example.com:8443".
        return StringUtils.equals(mcPort, DEFAULT_MC_PORT) ? mcIP : mcIP + ":" + mcPort;
    }

    public boolean checkMCAddressChanged(ManagementCenterAddress newMCAddress) {
        String oldMCIP = RPAConfiguration.getString("rpa.management.ip");
        String oldMCPort = RPAConfiguration.getString("rpa.management.port");
        if (StringUtils.isEmpty(oldMCIP) || StringUtils.equals(oldMCIP, "127.0.0.1")) {
            //未存储管控地址
            return false;
        } else if (StringUtils.equals(oldMCIP, newMCAddress.getHost()) && StringUtils.equals(oldMCPort, newMCAddress.getPort())) {
            //存储管控地址未变
            return false;
        }
        //存储的管控地址发生变化
        return true;
    }

    /**
     * Blanks the machine credentials, the user credentials and both pairs of tenant keys, one
     * updateConfig call each. The login type, client ID and secret, proxy settings and management
     * center address are left as they are.
     */
    public void clearLoginInfo() {
        //机机登录信息
        RPAConfiguration.updateConfig("rpa.management.machine.username", "");
        RPAConfiguration.updateConfig("rpa.management.machine.password", "");

        //用户角色登录信息
        RPAConfiguration.updateConfig("rpa.user.account", "");
        RPAConfiguration.updateConfig("rpa.user.password", "");
        RPAConfiguration.updateConfig("user.tenantName", "");
        RPAConfiguration.updateConfig("user.tenantId", "");

        //租户信息
        RPAConfiguration.updateConfig("tenantName", "");
        RPAConfiguration.updateConfig("tenantId", "");
    }
}
