package com.huawei.mateinfo.ipa.common.agent.dto;

/**
 * Call of an application service of the management center made for a procedure; it travels as
 * the custom value of a {@link ClientRequestDto}.
 */
public class AppRequestMsg {
    /**
     * Id of the application service.
     */
    private String serviceId;

    /**
     * Input handed to the service, as given by the procedure.
     */
    private String requestBody;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * Kept as the procedure gave it; this class does not parse it.
     */
    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }
}
