package com.huawei.mateinfo.sdk.security.file;

import com.huawei.mateinfo.sdk.common.spi.api.MateInfoSpi;
import com.huawei.mateinfo.sdk.security.file.config.FileCheckConfigAccessor;

/**
 * The using application's file check configuration, as a test registers it: CSV injection is
 * checked.
 */
@MateInfoSpi
public class TestFileCheckConfig implements FileCheckConfigAccessor {
    @Override
    public boolean isCheckCsvInject() {
        // Turns the CSV injection check on for these tests.
        return true;
    }
}
