/*
 * Defines the string keys under which the agent stores and reads its local settings as constants
 * shared across the agent. The settings cover keystore, agent identity, management endpoint,
 * proxy, login credentials, tenant and several paths. Most keys are dotted property names, many
 * with an "rpa." prefix. TENANT_HEADER instead holds the name of a request header.
 */
package com.huawei.mateinfo.ipa.common.agent;

public interface AgentPropKey {

    /*-------- 本地存储的配置key --------*/

    String AGENT_JKS_KEY = "rpa.jks.path";
    String AGENT_JKS_PASSWD_KEY = "rpa.jks.password";
    String AGENT_EDITION_KEY = "rpa.agent.edition";
    String AGENT_ID_KEY = "rpa.agentId";
    String AGENT_NAME_KEY = "rpa.agentName";
    String AGENT_TYPE_KEY = "rpa.agent.type";
    String AGENT_MANAGEMENT_PORT_KEY = "rpa.management.port";
    String AGENT_MANAGEMENT_IP_KEY = "rpa.management.ip";
    String AGENT_ORCHESTRATOR_ID = "rpa.orchestrator.id";
    String AGENT_MACHINE_USERNAME = "rpa.management.machine.username";
    String AGENT_MACHINE_USER_PASSWORD = "rpa.management.machine.password";
    String AGENT_PRIVACY_ACCEPT = "rpa.agent.privacyAccepted";
    String AGENT_GUI_LANGUAGE = "rpa.agent.gui.language";
    String AGENT_BOOT_PATH = "rpa.agent.boot.path";
    String AGENT_INSTANCE_ID_KEY = "rpa.agent.instance.id";
    String AGENT_PROXY_PORT_KEY = "rpa.proxy.port";
    String AGENT_PROXY_HOST_KEY = "rpa.proxy.host";
    String AGENT_PROXY_USERNAME = "rpa.proxy.username";
    String AGENT_PROXY_PASSWORD = "rpa.proxy.password";
    //false 表示 关闭，true 表示开启。
    String AGENT_PROXY_ENABLED = "rpa.proxy.enabled";
    // 本地存放crl的生成时间
    String AGENT_CRL_TIME = "rpa.crl.time";
    // 本地存放证书的状态
    String AGENT_CERT_STATUS = "rpa.cert.status";
    // 租户头信息
    String TENANT_HEADER = "x-ipa-tenant";

    /**
     * These two keys have no "user." prefix, unlike USER_TENANT_ID and USER_TENANT_NAME further
     * down, so the two pairs are separate entries and are not interchangeable.
     */
    String TENANT_ID = "tenantId";
    String TENANT_NAME = "tenantName";
    String PROCEDURE_SCAN_PATH = "rpa.procedure.scan.path";
    /**
     * the relative path for screen recording files
     */
    String RECORD_FILE_SAVE_PATH = "rpa.record.file.save.path";
    String AGENT_CLOSE_DEFAULT_ACTION = "rpa.close.default.action";
    String AGENT_USER_ACCOUNT = "rpa.user.account";
    String AGENT_USER_PASSWORD = "rpa.user.password";
    String AGENT_USER_FORCE_LOGIN = "rpa.user.force.login";
    String AGENT_LOGIN_TYPE = "rpa.login.type";
    String AGENT_CLIENT_ID = "rpa.client.id";
    String AGENT_CLIENT_SECRET = "rap.client.secret";
    String USER_TENANT_ID = "user.tenantId";
    String USER_TENANT_NAME = "user.tenantName";
    String AGENT_IMEI = "rpa.imei";
}
