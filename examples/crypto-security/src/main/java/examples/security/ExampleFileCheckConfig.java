package examples.security;

import com.huawei.mateinfo.sdk.common.spi.api.MateInfoSpi;
import com.huawei.mateinfo.sdk.security.file.config.FileCheckConfigAccessor;

/**
 * This application's file check configuration (the SPI the security utilities ask): CSV files are
 * checked for formula injection.
 */
@MateInfoSpi
public class ExampleFileCheckConfig implements FileCheckConfigAccessor {
    @Override
    public boolean isCheckCsvInject() {
        // Always true, so CSV injection checking cannot be turned off through this accessor.
        return true;
    }
}
