package com.huawei.mateinfo.ipa.common.agent.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.mateinfo.ipa.common.agent.AgentTestContext;
import com.huawei.mateinfo.ipa.common.agent.dto.License;
import com.huawei.mateinfo.ipa.exception.IPARuntimeException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Licence signature check and reading of the licence content.
 */
class LicenseValidatorTest {
    @TempDir
    Path dir;

    @BeforeAll
    static void context() {
        // The validator needs the shared Spring context for its i18n keys.
        AgentTestContext.start();
    }

    @Test
    void unsignedLicenceIsRefused() throws Exception {
        File licence = dir.resolve("license.bin").toFile();
        // 512 bytes that carry no signature must be refused with error.validate.fail.
        Files.write(licence.toPath(), new byte[512]);
        IPARuntimeException e = assertThrows(IPARuntimeException.class, () -> LicenseValidator.licenceValid(licence));
        assertEquals("error.validate.fail", e.getMessageI18nKey());
    }

    @Test
    void licenceContentIsRead() throws Exception {
        File bin = dir.resolve("license.txt").toFile();
        // "expired_at=" with no value must give a null expire time rather than failing to parse.
        Files.write(bin.toPath(), String.join("\n", "license_id=L-1", "lic_type=trial", "expired_at=",
            "allow_attended_robot=3", "allow_unattended_robot=2", "allow_studio=1").getBytes(StandardCharsets.UTF_8));
        License license = ExtractLicense.extractLicense(bin);
        assertEquals("L-1", license.getLicenseId());
        assertEquals("trial", license.getLicType());
        assertNull(license.getExpireTime());
        assertEquals(3, license.getAttendedExecutorCount());
        assertEquals(2, license.getUnattendedExecutorCount());
        assertEquals(1, license.getStudioCount());
    }
}
