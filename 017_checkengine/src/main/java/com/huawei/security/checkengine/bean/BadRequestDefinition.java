package com.huawei.security.checkengine.bean;

/**
 * Definition class for rejecting bad HTTP requests
 * 
 */
public final class BadRequestDefinition extends RequestDefinition {
    /**
     * Adds no state to RequestDefinition. The subtype only marks a definition as one that rejects
     * requests.
     */
    public BadRequestDefinition(boolean enabled, String identification, String description) {
        super(enabled, identification, description);
    }
}
