/*
 * Holds the four locations inside an unpacked client configuration directory: the config archive,
 * its signature file, a public certificate and a directory of public certificates. buildConfigFile
 * derives all four from one temporary directory using fixed names, and the setters let a caller
 * replace any of them afterwards.
 */
package com.huawei.mateinfo.agent.service.settings;

import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;

import java.io.File;

public class ClientConfigPackage {
    /**
     * ConfigSettingService.readConfigs uses this same name to find the archive it unzips, so both
     * must agree.
     */
    public static final String CONFIG_PACKAGE_NAME = "config.zip";
    public static final String SIGN_FILE_NAME = "abstract.asc";
    public static final String PUBLIC_KEY_NAME = "public.cer";
    private File config;
    private File sign;
    private File publicKey;
    private File publicCertsDir;

    /**
     * Stores the references exactly as given, with no checks, so any of them may be null.
     */
    public ClientConfigPackage(File config, File sign, File publicKey, File publicCertsDir) {
        super();
        this.config = config;
        this.sign = sign;
        this.publicKey = publicKey;
        this.publicCertsDir = publicCertsDir;
    }

    /**
     * @return the config
     */
    public File getConfig() {
        return config;
    }

    /**
     * @param config the config to set
     */
    public void setConfig(File config) {
        this.config = config;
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

    /**
     * Joins each fixed name to tempPath. For a tempPath of /tmp/pkg the archive is
     * /tmp/pkg/config.zip and the certificate directory is /tmp/pkg/publicCerts.
     */
    public static ClientConfigPackage buildConfigFile(File tempPath) {
        File config = CommonFileTool.newFile(tempPath + File.separator + CONFIG_PACKAGE_NAME);
        File sign = CommonFileTool.newFile(tempPath + File.separator + SIGN_FILE_NAME);
        File publicKey = CommonFileTool.newFile(tempPath + File.separator + PUBLIC_KEY_NAME);
        File publicCertsDir = CommonFileTool.newFile(tempPath + File.separator + "publicCerts");
        return new ClientConfigPackage(config, sign, publicKey, publicCertsDir);
    }

}
