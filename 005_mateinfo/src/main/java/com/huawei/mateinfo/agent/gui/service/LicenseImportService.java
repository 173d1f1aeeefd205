/*
 * Validates and imports licence files as a Spring service looked up through ClientBeanFactory.
 * importLicense runs checkLicense, which throws AgentRuntimeException for a tampered, global-type,
 * expired or ESN-mismatched file, and only then copies the file, writes a success audit entry and
 * updates the client's global licence status. A separate helper tells whether an expiry time lies
 * within 30 days.
 */
package com.huawei.mateinfo.agent.gui.service;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.log.AuditLogService;
import com.huawei.mateinfo.agent.spi.ClientBeanFactory;
import com.huawei.mateinfo.agent.spi.ClientStatusManager;
import com.huawei.mateinfo.common.LicenseUtils;
import com.huawei.mateinfo.ipa.common.agent.LicenseType;
import com.huawei.mateinfo.ipa.common.agent.dto.License;
import com.huawei.mateinfo.ipa.common.agent.utils.ExtractLicense;
import com.huawei.mateinfo.ipa.common.agent.utils.LicenseValidator;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class LicenseImportService {

    public static LicenseImportService getInstance() {
        return ClientBeanFactory.getBean(LicenseImportService.class);
    }

    public void importLicense(File licenseFile) throws IOException {
        // Checks run before the copy, so a rejected file is never copied and the status is not
        // updated.
        checkLicense(licenseFile);
        LicenseUtils.copyLicenseToDir(licenseFile);
        AuditLogService.log("Import license", "license name: " + licenseFile.getName(), "", "Success");
        ClientStatusManager.getInstance().updateGlobalLicenseStatus(false, null);
    }

    private void checkLicense(File licenseFile) {
        // Integrity is verified first, before the file's contents are extracted and compared.
        if (!LicenseValidator.licenceValid(licenseFile)) {
            AuditLogService.log("Import license", "license name: " + licenseFile.getName(),
                    "License file has been tempered", "Failed");
            throw new AgentRuntimeException("general.error.license.tamper");
        }

        License license = ExtractLicense.extractLicense(licenseFile);

        if (license.getLicType().equals(LicenseType.GLOBAL_LICENSE.getValue())) {
            throw new AgentRuntimeException("general.error.license.type.wrong");
        }

        // Expiry is compared in epoch milliseconds against the current time; a licence expiring
        // exactly now still passes.
        if (license.getExpireTime() < (new Date()).getTime()) {
            AuditLogService.log("Import license", "license name: " + licenseFile.getName(),
                    "Expired", "Failed");
            throw new AgentRuntimeException("general.error.license.expired");
        }

        if (!StringUtils.equals(RPAConfiguration.getEsn(), license.getEsn())) {
            AuditLogService.log("Import license", "license name: " + licenseFile.getName(),
                    "ESN unmatched", "Failed");
            throw new AgentRuntimeException("general.error.license.esn.unmatch");
        }
    }

    public boolean isLicenseNearlyExpired(Long expiredTime) {
        // True when under 30 days remain, including already expired times, where the difference is
        // negative; e.g. 10 days left gives 864000000 ms, below 2592000000 ms. A null argument
        // would fail on unboxing.
        return expiredTime - new Date().getTime() < TimeUnit.DAYS.toMillis(30L);
    }
}
