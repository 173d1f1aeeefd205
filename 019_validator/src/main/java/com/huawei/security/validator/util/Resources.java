package com.huawei.security.validator.util;

import com.huawei.security.validator.log.WSFValidatorLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.slf4j.Logger;

/**
 * 处理配置文件路径转换
 *
 */
public final class Resources {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Every lookup here goes through this wrapper, which chooses the class loaders to search.
     */
    private static ClassLoaderWrapper classLoaderWrapper = new ClassLoaderWrapper();

    private Resources() {
    }

    /**
     * 获取内部属性
     *
     * @param resource 类路径下的文件名字
     * @return 资源中加载的属性
     * @throws IOException IO异常
     */
    public static Properties getResourceAsProperties(String resource) throws IOException {
        Properties properties = new Properties();
        // try-with-resources closes the stream even when load throws.
        try (InputStream in = getResourceAsStream(resource)) {
            properties.load(in);
        }
        return properties;
    }

    /**
     * 获取内部属性
     *
     * @param loader 类加载器
     * @param resource 加载器下载文件名字
     * @return 资源中加载的属性
     * @throws IOException IO异常
     */
    public static Properties getResourceAsProperties(ClassLoader loader, String resource) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = getResourceAsStream(loader, resource)) {
            properties.load(in);
        }
        return properties;
    }

    /**
     * 获取类路径资源
     *
     * @param streamResource 类路径下的文件名字
     * @return 资源输入流
     * @throws IOException IO异常
     */
    public static InputStream getResourceAsStream(String streamResource) throws IOException {
        // A null loader leaves loader selection to ClassLoaderWrapper.
        return getResourceAsStream(null, streamResource);
    }

    /**
     * 获取类路径资源
     *
     * @param classLoader 类加载器
     * @param resource 加载器下载文件名字
     * @return 资源输入流
     * @throws IOException IO异常
     */
    public static InputStream getResourceAsStream(ClassLoader classLoader, String resource) throws IOException {
        InputStream in = classLoaderWrapper.getResourceAsStream(resource, classLoader);

        // A missing resource becomes an IOException instead of a null stream, so callers never
        // receive null.
        if (in == null) {
            LOG.error("Could not find resource {}", resource);
            // The resource name is logged but kept out of the exception message.
            throw new IOException("Could not find resource");
        }

        return in;
    }

    /**
     * 获取类路径资源URL
     *
     * @param resource 文件名字
     * @return 返回URL 类路径
     * @throws IOException IO异常
     */
    public static URL getResourceURL(String resource) throws IOException {
        return getResourceURL(null, resource);
    }

    /**
     * 获取类路径资源URL
     *
     * @param classLoader 类加载器的名字
     * @param resourceName 类加载器下载文件名字
     * @return 返回URL 类路径
     * @throws IOException IO异常
     */
    public static URL getResourceURL(ClassLoader classLoader, String resourceName) throws IOException {
        // A missing resource likewise throws IOException instead of returning null.
        URL url = classLoaderWrapper.getResourceAsURL(resourceName, classLoader);

        if (url != null) {
            return url;
        }
        LOG.error("Could not find resource {}", resourceName);
        throw new IOException("Could not find resource");
    }
}
