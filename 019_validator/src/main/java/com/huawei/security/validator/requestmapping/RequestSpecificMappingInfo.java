package com.huawei.security.validator.requestmapping;

/**
 * Describes the URL mapping of the request.
 */
public class RequestSpecificMappingInfo extends RequestMappingInfo {
    /**
     * Constructs an instance containing {@code patterns}, {@code methods},
     * and {@code dataPattern}.
     *
     * @param patterns Ant pattern
     * @param methods URL request method
     * @param dataPattern request body data pattern
     */
    public RequestSpecificMappingInfo(String[] patterns, String[] methods, String dataPattern) {
        super(patterns, methods, dataPattern);
    }

    /**
     * Constructs an instance containing all attributes of {@code other}.
     *
     * @param other The {@code RequestMappingInfo} object to be copied
     */
    public RequestSpecificMappingInfo(RequestMappingInfo other) {
        // Shares the other instance's array references rather than copying them, so changes to
        // those arrays show in both objects.
        super(other.patterns, other.methods, other.dataPattern);
    }
}
