package com.huawei.mateinfo.agent.dto;

/**
 * Host and port of the management center, both kept as the text the user entered or the
 * configuration holds.
 */
public class ManagementCenterAddress {
    private final String host;

    private final String port;

    /**
     * Neither value is parsed or checked here, so a port such as "8443" stays text until a caller
     * converts it.
     */
    public ManagementCenterAddress(String host, String port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }
}
