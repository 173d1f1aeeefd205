package com.huawei.mateinfo.webservice.app2proxy.dto;

import com.huawei.mateinfo.ipa.common.agent.dto.AppRequestMsg;

/**
 * An application service call from a procedure: the service's URI (two or more path segments),
 * and the procedure and version that make it, which are passed on with the request.
 */
public class ClientAppRequestMsg extends AppRequestMsg {
    /**
     * Needs at least two path segments, as in "/orders/create". The class sets this rule, but
     * nothing here enforces it.
     */
    private String serviceUri;

    private String projectName;

    private String version;

    public String getServiceUri() {
        return serviceUri;
    }

    public void setServiceUri(String serviceUri) {
        this.serviceUri = serviceUri;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
