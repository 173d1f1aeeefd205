/*
 * Finds, validates and installs the agent's license file, a .bin file stored in two places. One
 * copy sits in the user config folder and one in the install cfg/license folder; lookups try the
 * user folder first. isCheckLicense and getLicenseExpireTime both read whichever file that lookup
 * finds. downloadLicenseFile fetches a zip into the install folder and unpacks it there. It then
 * copies the extracted .bin into both folders as license.bin, which is the name later lookups will
 * find.
 */
package com.huawei.mateinfo.common;

import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.ipa.common.agent.dto.License;
import com.huawei.mateinfo.ipa.common.agent.utils.ExtractLicense;
import com.huawei.mateinfo.ipa.common.agent.utils.LicenseValidator;
import com.huawei.mateinfo.ipa.common.service.file.constants.Folder;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.exception.IPARuntimeException;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(LicenseUtils.class);

    /**
     * Both folders are resolved once, when the class loads, from the configured user and install
     * paths.
     */
    private static final File USER_LICENSE_DIR = CommonFileTool.newFile(getNewLicenseDir());
    private static final File INSTALL_LICENSE_DIR = CommonFileTool.newFile(getLicenseDir());

    public static String getLicenseZipPath() {
        return InstallPaths.ROBOT_BOOT_PATH + File.separator + "cfg" + File.separator + "license" + File.separator + "license.zip";
    }

    public static String getLicenseDir() {
        return InstallPaths.ROBOT_BOOT_PATH + File.separator + "cfg" + File.separator + "license";
    }

    public static String getNewLicenseDir() {
        return UserPaths.RPA_CONFIG_DIR + File.separator + "license";
    }

    /**
     * check whether check license
     *
     * @return true if necessary, or false
     */
    public static boolean isCheckLicense() {
        File localLicenseFile = getLicenseFile();
        // A license check is required when no local .bin exists, or when it fails validation, has
        // expired, or belongs to another ESN. A licence that cannot be verified (no public key on
        // the class path, unreadable content) is not valid either.
        try {
            // Objects.isNull short-circuits, so validation runs only when a file was found.
            return Objects.isNull(localLicenseFile) || !isLocalLicenseValid(localLicenseFile);
        } catch (IPARuntimeException e) {
            LOGGER.warn("Failed to validate the local license, it must be checked.", e);
            return true;
        }
    }

    /**
     * whether local license is valid
     *
     * @param licenseFile license file
     * @return true if valid, or false if invalid
     */
    private static boolean isLocalLicenseValid(File licenseFile) {
        // The signature check runs first; the license is parsed only when that check passes.
        if (!LicenseValidator.licenceValid(licenseFile)) {
            return false;
        }
        License license = ExtractLicense.extractLicense(licenseFile);
        // Expiry is compared in epoch milliseconds against the current time. StringUtils.equals is
        // null-safe, so a missing configured ESN matches only a license with no ESN.
        return license.getExpireTime() > new Date().getTime() && StringUtils.equals(RPAConfiguration.getEsn(), license.getEsn());
    }


    /**
     * get local license
     *
     * @return local license file
     */
    private static File getLicenseFile() {
        File userLicense = getLicenseFile(USER_LICENSE_DIR);
        // A .bin in the user folder wins even if the install folder also holds one.
        return Objects.nonNull(userLicense) ? userLicense : getLicenseFile(INSTALL_LICENSE_DIR);
    }

    /**
     * Returns null when the folder is missing or cannot be listed, or when it holds no .bin file.
     * With several .bin files, the first in listFiles order is returned, and that order is not
     * guaranteed.
     */
    private static File getLicenseFile(File licenseDir) {
        if (!licenseDir.exists()) {
            return null;
        }
        File[] licenseFiles = licenseDir.listFiles();
        if (licenseFiles != null) {
            for (File f : licenseFiles) {
                if (f.getName().endsWith(".bin")) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Returns null rather than throwing when no license file is found; parse errors from
     * extractLicense are not caught.
     */
    public static Long getLicenseExpireTime() {
        File licenseFile = getLicenseFile();
        if (Objects.nonNull(licenseFile) && licenseFile.exists()) {
            License license = ExtractLicense.extractLicense(licenseFile);
            return license.getExpireTime();
        }
        return null;
    }

    /**
     * download license zip and then unzip it to the license dir
     *
     * @param attachmentId attachmentId
     */
    public static void downloadLicenseFile(String attachmentId) {
        String url = AgentHttpClientFactory.getHttpClient().buildDownloadUrl(attachmentId, attachmentId, Folder.LICENSE_FOLDER.getFolderName());
        AgentHttpClientFactory.getHttpClient().downloadByGet(url, LicenseUtils.getLicenseZipPath());
        try {
            // The archive is unpacked straight into the install license folder, next to the
            // downloaded zip.
            CommonFileTool.unzip(CommonFileTool.newFile(LicenseUtils.getLicenseZipPath()), INSTALL_LICENSE_DIR);
            File licenseFile = getLicenseFile(INSTALL_LICENSE_DIR);
            if (Objects.isNull(licenseFile)) {
                LOGGER.error("License file not exist.");
                throw new AgentRuntimeException("License file not exist.");
            }
            copyLicenseToDir(licenseFile);
            // The zip is deleted only after both copies succeed.
            CommonFileTool.deleteFile(CommonFileTool.newFile(getLicenseZipPath()));
            if (!licenseFile.getName().equals("license.bin")) {
                // The copies are now named license.bin, so an extracted file under another name is
                // removed. A file already named license.bin is kept because it is itself the
                // install copy.
                CommonFileTool.deleteFile(licenseFile);
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Unzip license.zip failed!", e);
            throw new AgentRuntimeException("Unzip license.zip failed.");
        }
    }

    public static void copyLicenseToDir(File newLicenseFile) throws IOException {
        File licenseFile;
        // 复制到user路径
        licenseFile = CommonFileTool.newFile(USER_LICENSE_DIR, "license.bin");
        // Skips the copy when the source already is the target, so a file is never copied onto
        // itself; otherwise FileUtils.copyFile overwrites any existing license.bin.
        if (!newLicenseFile.equals(licenseFile)) {
            FileUtils.copyFile(newLicenseFile, licenseFile);
        }
        // 复制到install路径
        licenseFile = CommonFileTool.newFile(INSTALL_LICENSE_DIR, "license.bin");
        if (!newLicenseFile.equals(licenseFile)) {
            FileUtils.copyFile(newLicenseFile, licenseFile);
        }
    }

}
