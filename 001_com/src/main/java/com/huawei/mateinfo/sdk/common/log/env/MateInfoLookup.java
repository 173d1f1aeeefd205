/*
 * Log4j lookup plugin registered under the prefix mateinfo, so a configuration reference such as
 * ${mateinfo:key} resolves to the MateInfoEnv property of that key; the log event is ignored.
 */
package com.huawei.mateinfo.sdk.common.log.env;

import com.huawei.mateinfo.sdk.common.env.MateInfoEnv;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.lookup.AbstractLookup;

@Plugin(category = "Lookup", name = "mateinfo")
public class MateInfoLookup extends AbstractLookup {
    @Override
    public String lookup(LogEvent event, String key) {
        return MateInfoEnv.getInstance().getProperty(key);
    }
}
