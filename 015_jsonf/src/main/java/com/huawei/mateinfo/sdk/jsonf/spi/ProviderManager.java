/*
 * Holds the shared provider-namespace constant, which `JSONProviderManager` inherits by
 * implementing it.
 */
package com.huawei.mateinfo.sdk.jsonf.spi;

public interface ProviderManager {

    String JSONF_PROVIDER_NAMESPACE = "jsonfProviderNamespace";

}
