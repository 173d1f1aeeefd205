/*
 * Names the orchestrator editions by lowercase key and resolves a stored key back to an edition.
 */
package com.huawei.mateinfo.ipa.common.agent;

public enum OrchestratorEdition {

    LITE("lite"),

    CLOUD("cloud");

    private String key;

    OrchestratorEdition(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Compares keys without regard to case, so "LITE" gives LITE. Any unmatched key gives CLOUD,
     * including null, since equalsIgnoreCase(null) returns false.
     */
    public static OrchestratorEdition get(String key) {
        for (OrchestratorEdition edition : OrchestratorEdition.values()) {
            if (edition.key.equalsIgnoreCase(key)) {
                return edition;
            }
        }

        return OrchestratorEdition.CLOUD;
    }
}
