/*
 * Loads wsf-validate.properties into a lazily created singleton and exposes raw property lookups
 * plus a list of upload request class names. The loader first tries the file under the given
 * directory, then the resource loader. If both fail, the properties stay empty. Only the argument
 * of the first getInstance call counts; later calls return that same instance whatever path they
 * pass.
 */
package com.huawei.security.validator.util;

import com.huawei.security.validator.log.WSFValidatorLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;

/**
 * 参数校验配置获取
 */
public final class ValidateSecurityConfiguration {
    /**
     * 配置文件名
     */
    public static final String FILE_NAME = "wsf-validate.properties";
    /**
     * 上传校验类名称
     */
    public static final String UPLOAD_CLASS = "uploadclass";
    private static final Logger LOG = WSFValidatorLog.getLogger();
    
    private Properties properties = new Properties();
    /**
     * Volatile, so the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private static volatile ValidateSecurityConfiguration instance = null;
    private List<String> uploadClassList  = new ArrayList<String>(10);
    private ValidateSecurityConfiguration(String propertyFile) {
        LOG.info("[WSF-ParamValidate] Attempting to load properties file: {}.", propertyFile);
        // The directory and file name are joined with the platform separator, for example
        // "/opt/conf" becomes "/opt/conf/wsf-validate.properties" on Unix.
        try (InputStream inputStream = new FileInputStream(propertyFile + File.separator + FILE_NAME)) {
            properties.load(inputStream);
        } catch (IOException e) {
            String propertyFilePath;
            if (EmptyUtils.isEmpty(propertyFile)) {
                propertyFilePath =  FILE_NAME;
            } else {
               // The fallback path uses "/" on every platform. An empty directory gives just the
               // bare file name.
               propertyFilePath = propertyFile + "/" + FILE_NAME;
            }
            LOG.info("[WSF-ParamValidate] Load {} failed, Attempting to load from {}.",
                    propertyFile, propertyFilePath);
            try (InputStream inputStream  = Resources.getResourceAsStream(propertyFilePath)) {
                properties.load(inputStream);
            } catch (IOException e1) {
                // Failure is only logged. The properties stay empty, and the upload list then
                // holds only the default class.
                LOG.info("[WSF-ParamValidate] Could not find {} from {}.", FILE_NAME, propertyFilePath);
            }
        }
        String uploadClass =  properties.getProperty(UPLOAD_CLASS);
        if (EmptyUtils.hasText(uploadClass)) {
            // The value is split on semicolons, for example "a.B;c.D" becomes "a.B" and "c.D".
            String[] uploadClassArray =  uploadClass.split(";");
            uploadClassList.addAll(Arrays.asList(uploadClassArray));
            // The generic servlet request types are dropped. List.remove(Object) removes only the
            // first matching entry of each name.
            uploadClassList.remove("javax.servlet.http.HttpServletRequestWrapper");
            uploadClassList.remove("javax.servlet.ServletRequestWrapper");
            uploadClassList.remove("javax.servlet.http.HttpServletRequest");
        }
        // Added whether or not anything was configured. If the configuration also lists it, it
        // appears twice.
        uploadClassList.add("com.huawei.security.upload.servlet.SecurityUploadHttpServletRequest");
    }

    /**
     * 获取配置参数实例
     * @return 实例
     * @param propertyFile 配置文件所在路径
     */
    public static ValidateSecurityConfiguration getInstance(String propertyFile) {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // building an instance.
            synchronized (ValidateSecurityConfiguration.class) {
                if (instance == null) {
                    instance = new ValidateSecurityConfiguration(propertyFile);
                }
            }
        }
        return instance;
    }

    /**
     * 通过属性名获取值
     * @param key 属性名
     * @return 提供属性值
     */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    /**
     * 获取上传文件校验类列表
     * @return 上传文件校验类列表
     */
    public List<String> getUploadClassList() {
        // Returns the internal list itself, so a caller's changes are seen by every user of the
        // singleton.
        return uploadClassList;
    }
}
