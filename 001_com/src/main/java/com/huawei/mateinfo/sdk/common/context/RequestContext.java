/*
 * Per-request metadata, namely remote user, address, host, port, user agent, auth type, remote
 * service and an authenticated flag, each kept in its own holder. Getters and setters pass
 * straight through to the holder, the has-methods treat null and empty strings as absent, and
 * clearAll destroys every holder.
 */
package com.huawei.mateinfo.sdk.common.context;

import com.huawei.mateinfo.sdk.common.context.holder.Holder;
import com.huawei.mateinfo.sdk.common.context.holder.request.RemoteAddressHolder;
import com.huawei.mateinfo.sdk.common.context.holder.request.RemoteHostHolder;
import com.huawei.mateinfo.sdk.common.context.holder.request.RemotePortHolder;
import com.huawei.mateinfo.sdk.common.context.holder.request.RemoteServiceHolder;
import com.huawei.mateinfo.sdk.common.context.holder.request.RemoteUserHolder;
import com.huawei.mateinfo.sdk.common.context.holder.request.RequestAuthTypeHolder;
import com.huawei.mateinfo.sdk.common.context.holder.request.RequestAuthenticatedHolder;
import com.huawei.mateinfo.sdk.common.context.holder.request.UserAgentHolder;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 请求上下文
 *
 */
public class RequestContext {

    /**
     * Each holder stores one value; this class adds only naming and type conversion around them.
     */
    private Holder<String> remoteUserHolder = new RemoteUserHolder();

    private Holder<String> remoteAddressHolder = new RemoteAddressHolder();

    private Holder<String> remoteHostHolder = new RemoteHostHolder();

    private Holder<String> remotePortHolder = new RemotePortHolder();

    private Holder<String> userAgentHolder = new UserAgentHolder();

    private Holder<String> requestAuthTypeHolder = new RequestAuthTypeHolder();

    private Holder<String> remoteServiceHolder = new RemoteServiceHolder();

    private Holder<Boolean> requestAuthenticatedHolder = new RequestAuthenticatedHolder();

    /**
     * Destroys all eight holders; ContextManager.clearAll calls this alongside the system and
     * custom contexts.
     */
    public void clearAll() {
        remoteUserHolder.destroy();
        remoteAddressHolder.destroy();
        remoteHostHolder.destroy();
        remotePortHolder.destroy();
        userAgentHolder.destroy();
        requestAuthTypeHolder.destroy();
        remoteServiceHolder.destroy();
        requestAuthenticatedHolder.destroy();
    }

    public String getRequestAuthType() {
        return requestAuthTypeHolder.getValue();
    }

    public void setRequestAuthType(String type) {
        requestAuthTypeHolder.setValue(type);
    }

    /**
     * The has-methods test only for a non-empty string; the content itself is not checked.
     */
    public boolean hasRemoteUser() {
        return StringUtils.isNotEmpty(remoteUserHolder.getValue());
    }

    public String getRemoteUser() {
        return remoteUserHolder.getValue();
    }

    public void setRemoteUser(String trackId) {
        remoteUserHolder.setValue(trackId);
    }

    public boolean hasRemoteAddress() {
        return StringUtils.isNotEmpty(remoteAddressHolder.getValue());
    }

    public String getRemoteAddress() {
        return remoteAddressHolder.getValue();
    }

    public void setRemoteAddress(String trackId) {
        remoteAddressHolder.setValue(trackId);
    }

    public boolean hasRemoteHost() {
        return StringUtils.isNotEmpty(remoteHostHolder.getValue());
    }

    public String getRemoteHost() {
        return remoteHostHolder.getValue();
    }

    public void setRemoteHost(String ip) {
        remoteHostHolder.setValue(ip);
    }

    public boolean hasRemotePort() {
        return StringUtils.isNotEmpty(remotePortHolder.getValue());
    }

    public Integer getRemotePort() {
        String value = remotePortHolder.getValue();
        // The port is stored as text. Null or empty gives null, and NumberUtils.toInt turns text
        // that is not a number into 0: "8080" gives 8080 and "abc" gives 0.
        return StringUtils.isNotEmpty(value) ? NumberUtils.toInt(value) : null;
    }

    public void setRemotePort(Integer port) {
        // A null port is stored as the string "null", which hasRemotePort reports as present and
        // getRemotePort turns into 0.
        remotePortHolder.setValue(String.valueOf(port));
    }

    public boolean hasUserAgent() {
        return StringUtils.isNotEmpty(userAgentHolder.getValue());
    }

    public String getUserAgent() {
        return userAgentHolder.getValue();
    }

    public void setUserAgent(String agent) {
        userAgentHolder.setValue(agent);
    }

    public String getRemoteService() {
        return remoteServiceHolder.getValue();
    }

    public void setRemoteService(String service) {
        remoteServiceHolder.setValue(service);
    }

    public boolean isRequestAuthenticated() {
        // Unboxes the holder's Boolean, so a null stored value throws NullPointerException here.
        return requestAuthenticatedHolder.getValue();
    }

    public void setRequestAuthenticated(boolean authenticated) {
        // The primitive is autoboxed, so this setter itself never stores null.
        requestAuthenticatedHolder.setValue(authenticated);
    }
}
