package com.huawei.mateinfo.agent.service.heartbeat;

/**
 * The common part of a heartbeat: where the client runs, how it logs in, what kind of client it
 * is, and whether the server should check the licence or only the connection.
 */
public class HeartbeatRequest {
    /**
     * Fields left unset stay null, and both flags default to false. A request with only ip and
     * loginType is therefore a plain heartbeat that asks for neither a licence check nor a
     * connection test.
     */
    private String ip;

    private String ipv6;

    /**
     * One of the LoginType values.
     */
    private Integer loginType;

    /**
     * The mode of the AgentType.
     */
    private Integer clientType;

    private String esn;

    /**
     * Expiry of the local licence in epoch milliseconds, null when there is none.
     */
    private Long expireTime;

    /**
     * Asks the server to check the licence of this client.
     */
    private boolean checkLic;

    /**
     * Marks a connection test rather than a regular heartbeat.
     */
    private boolean checkConn;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIpv6() {
        return ipv6;
    }

    public void setIpv6(String ipv6) {
        this.ipv6 = ipv6;
    }

    /**
     * Boxed, so a missing login type stays null instead of turning into 0, which could be mistaken
     * for a real type.
     */
    public Integer getLoginType() {
        return loginType;
    }

    public void setLoginType(Integer loginType) {
        this.loginType = loginType;
    }

    public Integer getClientType() {
        return clientType;
    }

    public void setClientType(Integer clientType) {
        this.clientType = clientType;
    }

    public String getEsn() {
        return esn;
    }

    public void setEsn(String esn) {
        this.esn = esn;
    }

    public Long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Long expireTime) {
        this.expireTime = expireTime;
    }

    public boolean isCheckLic() {
        return checkLic;
    }

    public void setCheckLic(boolean checkLic) {
        this.checkLic = checkLic;
    }

    public boolean isCheckConn() {
        return checkConn;
    }

    public void setCheckConn(boolean checkConn) {
        this.checkConn = checkConn;
    }
}
