/*
 * Locates the pieces of an unpacked import package in a temporary directory: an archive found by
 * its .zip suffix, plus a signature file, a public certificate and a certificate directory at
 * fixed names. buildPackageFile needs the directory to list at least one entry and to contain a
 * .zip entry, and throws package.analyze.fail otherwise. The other three paths are built from
 * fixed names whatever the listing holds.
 */
package com.huawei.mateinfo.agent.service.settings;

import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;

import java.io.File;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;

public class ClientImportPackage {
    public static final String SIGN_FILE_NAME = "abstract.asc";
    public static final String PUBLIC_KEY_NAME = "public.cer";
    /**
     * Unlike in ClientConfigPackage, the archive name is not fixed but found by its suffix.
     */
    private File packageFile;
    private File sign;
    private File publicKey;
    private File publicCertsDir;

    public ClientImportPackage(File packageFile, File sign, File publicKey, File publicCertsDir) {
        this.packageFile = packageFile;
        this.sign = sign;
        this.publicKey = publicKey;
        this.publicCertsDir = publicCertsDir;
    }

    /**
     * @return the packageFile
     */
    public File getPackageFile() {
        return packageFile;
    }

    /**
     * @param packageFile the packageFile to set
     */
    public void setPackageFile(File packageFile) {
        this.packageFile = packageFile;
    }

    /**
     * @return the sign
     */
    public File getSign() {
        return sign;
    }

    /**
     * @param sign the sign to set
     */
    public void setSign(File sign) {
        this.sign = sign;
    }

    /**
     * @return the publicKey
     */
    public File getPublicKey() {
        return publicKey;
    }

    /**
     * @param publicKey the publicKey to set
     */
    public void setPublicKey(File publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * @return the publicCertsDir
     */
    public File getPublicCertsDir() {
        return publicCertsDir;
    }

    /**
     * @param publicCertsDir the publicCertsDir to set
     */
    public void setPublicCertsDir(File publicCertsDir) {
        this.publicCertsDir = publicCertsDir;
    }

    public static ClientImportPackage buildPackageFile(File tempPath) {
        File packageFile = null;
        File[] files = tempPath.listFiles();
        // listFiles returns null when tempPath is not a directory or cannot be read, so a null
        // listing and an empty one end in the same error.
        if (Objects.isNull(files) || ArrayUtils.isEmpty(files)) {
            throw new AgentRuntimeException("package.analyze.fail");
        } else {
            // Each match overwrites the previous one, so with several archives the last one in
            // listing order is kept, and File.listFiles guarantees no particular order.
            for (File file : files) {
                if (CommonFileTool.getSuffix(file.getName()).equals(".zip")) {
                    packageFile = file;
                }
            }
            File sign = CommonFileTool.newFile(tempPath + File.separator + SIGN_FILE_NAME);
            File publicKey = CommonFileTool.newFile(tempPath + File.separator + PUBLIC_KEY_NAME);
            File publicCertsDir = CommonFileTool.newFile(tempPath + File.separator + "publicCerts");
            // Reached when the listing holds only non-archive entries, for example just
            // abstract.asc and public.cer.
            if (packageFile == null) {
                throw new AgentRuntimeException("package.analyze.fail");
            } else {
                return new ClientImportPackage(packageFile, sign, publicKey, publicCertsDir);
            }
        }
    }

}
