package com.huawei.security.validator.util;

import java.io.InputStream;
import java.net.URL;

/**
 * Looks a class path resource up in the given class loader, then the thread context class loader,
 * this class's loader and the system class loader, returning the first hit.
 */
public class ClassLoaderWrapper {
    /**
     * Opens the resource, or returns null when no class loader has it.
     *
     * @param resource resource name; a leading "/" is ignored
     * @param classLoader class loader tried first, may be null
     * @return stream of the resource, or null
     */
    public InputStream getResourceAsStream(String resource, ClassLoader classLoader) {
        // ClassLoader resource names take no leading slash, so "/a.xml" is looked up as "a.xml".
        String name = stripSlash(resource);
        for (ClassLoader loader : getClassLoaders(classLoader)) {
            // The given loader or the context loader may be null; null loaders are skipped.
            if (loader != null) {
                InputStream in = loader.getResourceAsStream(name);
                if (in != null) {
                    return in;
                }
            }
        }
        return null;
    }

    /**
     * Finds the resource URL, or returns null when no class loader has it.
     *
     * @param resource resource name; a leading "/" is ignored
     * @param classLoader class loader tried first, may be null
     * @return URL of the resource, or null
     */
    public URL getResourceAsURL(String resource, ClassLoader classLoader) {
        String name = stripSlash(resource);
        for (ClassLoader loader : getClassLoaders(classLoader)) {
            if (loader != null) {
                URL url = loader.getResource(name);
                if (url != null) {
                    return url;
                }
            }
        }
        return null;
    }

    private static String stripSlash(String resource) {
        if (resource != null && resource.startsWith("/")) {
            return resource.substring(1);
        }
        return resource;
    }

    private ClassLoader[] getClassLoaders(ClassLoader classLoader) {
        // The order decides which copy wins when several loaders hold the resource: the caller's
        // loader first, the system loader last.
        return new ClassLoader[] {
            classLoader,
            Thread.currentThread().getContextClassLoader(),
            getClass().getClassLoader(),
            ClassLoader.getSystemClassLoader()
        };
    }
}
