/*
 * Provides static helpers that locate classpath or file resources through one shared pattern
 * resolver and load properties or YAML files into a MapPropertySource under a name the caller
 * chooses. A missing file, or one that yields no sources, produces an empty source with that name
 * instead of an error. Read failures become unchecked exceptions. The absolute classpath root
 * directory is computed once and then cached for all later callers.
 */
package com.huawei.mateinfo.sdk.common.spring.utils;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.huawei.mateinfo.sdk.common.exception.MateInfoRuntimeException;
import com.huawei.us.common.file.UsFileUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.env.PropertiesPropertySourceLoader;
import org.springframework.boot.env.YamlPropertySourceLoader;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.PropertySource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Config file access utils.
 *
 */
public class ConfigFileUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigFileUtils.class);

    private static final YamlPropertySourceLoader YAML_LOADER = new YamlPropertySourceLoader();

    private static final PropertiesPropertySourceLoader PROPERTIES_LOADER = new PropertiesPropertySourceLoader();

    /**
     * The resolver is bound to this class's loader and accepts patterns such as classpath*:
     * prefixes and ant-style wildcards.
     */
    private static final PathMatchingResourcePatternResolver RESOURCE_RESOLVER = new PathMatchingResourcePatternResolver(ConfigFileUtils.class.getClassLoader());

    /**
     * The value is computed on the first getResourcePath call and reused after that.
     */
    private static final Supplier<String> RESOURCE_PATH = Suppliers.memoize(ConfigFileUtils::getResourceAbsolutePath);

    /**
     * Get resource list
     *
     * @param pathPattern Path pattern
     * @return Resource list
     */
    public static List<Resource> getResources(String pathPattern) {
        try {
            Resource[] resources = RESOURCE_RESOLVER.getResources(pathPattern);
            if (resources == null) {
                return new ArrayList<>();
            } else {
                // Arrays.asList returns a fixed-size view, so callers cannot add or remove
                // entries.
                return Arrays.asList(resources);
            }
        } catch (IOException e) {
            // The failure is logged with its pattern, then rethrown unchecked so callers need no
            // throws clause.
            LOGGER.error("Load file failed, [pathPattern]={}", pathPattern, e);
            throw new MateInfoRuntimeException("Load file failed. ", e);
        }
    }

    /**
     * Get resource
     *
     * @param path Path
     * @return Resource
     */
    public static Resource getResource(String path) {
        // No existence check is made, so the returned handle may point at nothing; loadProperties
        // and loadYaml deal with that through exists().
        return RESOURCE_RESOLVER.getResource(path);
    }

    /**
     * Load properties file
     *
     * @param name Config file or property source names.
     * @param path Resource path
     * @return Map Property
     */
    public static MapPropertySource loadProperties(String name, Resource path) {
        // A missing file is not an error: the caller gets an empty source under the requested
        // name, with an initial map capacity of 16.
        if (!path.exists()) {
            LOGGER.warn("Resource {} does not exist", path);
            return new MapPropertySource(name, new HashMap<>(16));
        }
        try {
            List<PropertySource<?>> propertySources = PROPERTIES_LOADER.load(name, path);
            if (CollectionUtils.isEmpty(propertySources)) {
                LOGGER.warn("Properties configuration:{} is empty.", path);
                return new MapPropertySource(name, new HashMap<>(16));
            }
            // Every returned source is cast to MapPropertySource and only the first one is kept.
            return propertySources.stream().map(t -> (MapPropertySource) t).collect(Collectors.toList()).get(0);
        } catch (IOException ex) {
            throw new IllegalStateException("Failed to load properties configuration from " + path, ex);
        }
    }

    /**
     * Load Yaml configuration.
     *
     * @param name Config file or property source names.
     * @param path Resource path.
     * @return Map .
     */
    public static MapPropertySource loadYaml(String name, Resource path) {
        if (!path.exists()) {
            LOGGER.warn("Resource {} does not exist", path);
            return new MapPropertySource(name, new HashMap<>(16));
        }
        try {
            // Multi-document YAML yields one source per document, so for a file with two documents
            // separated by ---, only the keys of the first are returned.
            List<PropertySource<?>> propertySources = YAML_LOADER.load(name, path);
            if (CollectionUtils.isEmpty(propertySources)) {
                LOGGER.warn("Yaml configuration:{} is empty.", path);
                return new MapPropertySource(name, new HashMap<>(16));
            }
            return propertySources.stream().map(t -> (MapPropertySource) t).collect(Collectors.toList()).get(0);
        } catch (IOException ex) {
            // Unlike in getResources, read failures here become IllegalStateException.
            throw new IllegalStateException("Failed to load yaml configuration from " + path, ex);
        }
    }

    /**
     * Get resource path.
     *
     * @return resource path.
     */
    public static String getResourcePath() {
        return RESOURCE_PATH.get();
    }

    /**
     * This uses the thread context class loader, not the loader bound to RESOURCE_RESOLVER.
     */
    private static String getResourceAbsolutePath() {
        try {
            // getResource("") gives the classpath root URL, whose path is percent-encoded.
            // Decoding turns /opt/my%20app/classes/ into /opt/my app/classes/, and
            // getCanonicalPath then returns it as an absolute path without the trailing slash.
            return UsFileUtils.getFile(StringUtils.uriDecode(Thread.currentThread().getContextClassLoader().getResource("").getFile(), StandardCharsets.UTF_8)).getCanonicalPath();
        } catch (IOException ex) {
            throw new IllegalStateException("Get resource Path error.", ex);
        }
    }
}
