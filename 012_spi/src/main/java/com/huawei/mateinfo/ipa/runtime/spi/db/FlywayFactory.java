/*
 * Builds a Flyway migration instance from a supplied Flyway Configuration.
 */
package com.huawei.mateinfo.ipa.runtime.spi.db;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.configuration.Configuration;

public interface FlywayFactory {

    Flyway getFlyway(Configuration configuration);
}
