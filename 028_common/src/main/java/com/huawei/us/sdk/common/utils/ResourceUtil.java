/*
 * Builds a string property map by laying an external properties file over a classpath resource,
 * and reads the service namespace from the environment. getPropertiesAsMap loads the bundled
 * resource first, then loads the external file on top, so the file's keys override the bundled
 * ones. It looks for the external file in the folder's config subfolder when the file named by
 * sdk.config.path exists there, and otherwise in the folder itself. Any IOException is logged, and
 * the method returns whatever was loaded before the failure.
 */
package com.huawei.us.sdk.common.utils;

import com.huawei.us.common.file.UsFileLiteUtils;
import com.huawei.us.sdk.common.config.ServerMetaConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ResourceUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceUtil.class);
    private static final String CONFIG_PATH = "config";

    private ResourceUtil() {
    }

    public static java.util.Map<String, String> getPropertiesAsMap(
        final String propertyPath, final String extPropertyFolder) {
        java.util.Map<String, String> propertyMap = new ConcurrentHashMap<>(100);
        try {
            if (!StringUtils.isEmpty(propertyPath)) {
                LOGGER.debug("load property from local resources {}", propertyPath);
                // A missing resource gives a null stream, which loadConfig turns into an
                // IOException that ends the whole load, so the external file is then skipped as
                // well.
                try (InputStream localConfigInputStream = ResourceUtil.class.getResourceAsStream(propertyPath)) {
                    // 取出本地的jar包中的config文件内容作为基本内容
                    loadConfig(localConfigInputStream, propertyMap);
                }
            }
            // 加载config文件内容
            String configPath = null;

            // For example, with folder /opt/app and sdk.config.path /sdk.properties, this checks
            // /opt/app/config/sdk.properties; if that file is absent, the load falls back to
            // /opt/app/sdk.properties.
            File tmpFile = UsFileLiteUtils.getFile(extPropertyFolder + File.separator
                + CONFIG_PATH + Optional.ofNullable(propertyMap.get("sdk.config.path")).orElse(""));
            if (tmpFile.exists()) {
                configPath = extPropertyFolder + File.separator + CONFIG_PATH;
            } else {
                configPath = extPropertyFolder;
            }

            String extPropertyPath = Optional.ofNullable(configPath).orElse("")
                    + Optional.ofNullable(propertyMap.get("sdk.config.path")).orElse("");
            // 拿到要访问的外挂配置文件的路径
            if (StringUtils.isEmpty(extPropertyPath)) {
                // This return is reached only when extPropertyFolder is empty, sdk.config.path is
                // unset and the checked path does not exist.
                return propertyMap;
            }
            LOGGER.debug("load property from external property file, path: {}", extPropertyPath);
            try (InputStream extConfigInputStream = UsFileLiteUtils.getFileInputStream(extPropertyPath)) {
                // 将外挂文件内容加载到map变量用于接收
                loadConfig(extConfigInputStream, propertyMap);
            }
        } catch (IOException e) {
            LOGGER.warn("load property failed: {}", e.getMessage());
        }
        return propertyMap;
    }


    /**
     * Copies each property with a String name into the map, overwriting existing keys.
     * propertyNames also walks the defaults chain, so default values are copied too, and names
     * that are not Strings are skipped.
     */
    public static void loadToMap(Properties properties, java.util.Map<String, String> propertyMap) {
        Enumeration<?> propertyNames = properties.propertyNames();
        while (propertyNames.hasMoreElements()) {
            Object objectName = propertyNames.nextElement();
            if (objectName instanceof String) {
                String name = (String) objectName;
                String value = properties.getProperty(name);
                propertyMap.put(name, value);
            }
        }
    }

    /*获取当前sdk所在服务的namespace
    环境变量优先级： KUBE_POD_NAMESPACE, REGISTER_NODE_NAMESPACE
    */
    public static String getLocalNamespace() {
        // Both getenv calls run every time, because orElse evaluates its argument eagerly; the
        // result is null when neither variable is set.
        return Optional.ofNullable(System.getenv("KUBE_POD_NAMESPACE"))
                .orElse(Optional.ofNullable(System.getenv("REGISTER_NODE_NAMESPACE"))
                        .orElse(null));
    }

    /**
     * Null input is reported as an IOException so callers handle it along with read failures.
     * Properties.load reads ISO 8859-1 with escapes and leaves the stream open, and the callers
     * close it in try-with-resources.
     */
    private static void loadConfig(InputStream inputStream, Map<String, String> propMap) throws IOException {
        if (Objects.isNull(inputStream) || Objects.isNull(propMap)) {
            throw new IOException("load properties from stream failed");
        }
        Properties properties = new Properties();
        properties.load(inputStream);
        loadToMap(properties, propMap);
    }

    public static boolean needNamespaceParam() {
        // True only when the lookup for XMS_SERVICE_VERSION, given null as its fallback, returns a
        // non-null value.
        return !Objects.isNull(ServerMetaConfig.getStringValueByName("XMS_SERVICE_VERSION", null));
    }
}
