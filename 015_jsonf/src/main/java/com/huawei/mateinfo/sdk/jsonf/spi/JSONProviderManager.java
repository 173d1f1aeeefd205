/*
 * Keeps a static registry of `JSONProvider`s keyed by namespace, with at most one active provider.
 * On class initialisation it loads providers from the `json.providers` system property, then from
 * `ServiceLoader`. It then picks the active one: the namespace named by `active.json.provider`
 * (default "org.json") if registered, otherwise the first key the map yields. Registration,
 * activation and deactivation all update the same two shared fields. Messages go to an optional
 * `PrintWriter`.
 */
package com.huawei.mateinfo.sdk.jsonf.spi;

import com.google.common.collect.Iterables;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.reflect.ConstructorUtils;

/**
 * Abstract with a private constructor, so all use is through the static members. `ProviderManager`
 * contributes only its namespace constant.
 */
public abstract class JSONProviderManager implements ProviderManager  {

    /**
     * The value is a colon-separated list of provider class names, e.g. "p.A:q.B" yields two load
     * attempts.
     */
    public static final String SYS_PROPERTY_JSON_PROVIDERS = "json.providers";
    /**
     * Names the namespace to activate at startup. When unset, "org.json" is tried.
     */
    public static final String SYS_PROPERTY_ACTIVE_JSON_PROVIDER = "active.json.provider";

    /**
     * While null, `print2Writer` drops every message.
     */
    private static final AtomicReference<PrintWriter> LOG_WRITER = new AtomicReference<>();
    private static final AtomicReference<JSONProvider> ACTIVE_PROVIDER = new AtomicReference<>();
    /**
     * `ConcurrentHashMap` rejects null keys, and its iteration order is unspecified, so any
     * "first" provider picked from it is not the first registered.
     */
    private static final Map<String, JSONProvider> REGISTERED_PROVIDERS = new ConcurrentHashMap<>();

    private JSONProviderManager() {
    }

    /**
     * Retrieve the PrintWriter used to log messages in JSONProviderManager.
     * @return the currently configured PrintWriter used to log messages,
     * or null if it has not been configured.
     */
    public static PrintWriter getLogWriter() {
        return LOG_WRITER.get();
    }

    /**
     * Set the PrintWriter that JSONProviderManager should use to log messages.
     * @param out a PrintWriter to be used to log messages.
     */
    public static void setLogWriter(PrintWriter out) {
        LOG_WRITER.set(out);
    }

    public static void registerProvider(JSONProvider provider) {
        if (provider != null) {
            // A namespace already present is overwritten. `ACTIVE_PROVIDER` is not touched, so if
            // the replaced provider was active it stays active.
            REGISTERED_PROVIDERS.put(provider.getNameSpace(), provider);
            print2Writer("JSONProviderManager.registerProvider: " +  provider);
        } else  {
            throw new NullPointerException("JSON provider is null");
        }
    }

    public static void deregisterProvider(JSONProvider provider) {
        // Unlike `registerProvider`, a null argument is ignored silently.
        if (provider == null) return;

        print2Writer("JSONProviderManager.deregisterProvider: " +  provider);
        // Removal is by namespace, so it drops whichever provider holds that namespace, even a
        // different instance. The active provider is left as is.
        if (null == (REGISTERED_PROVIDERS.remove(provider.getNameSpace())))
            print2Writer("    couldn't find provider to unload");
    }

    public static Enumeration<JSONProvider> getRegisteredProviders() {
        // Copies the values into a new `Vector`, so the returned `Enumeration` does not reflect
        // later registrations.
        Vector<JSONProvider> result = new Vector<>();
        for (JSONProvider provider : REGISTERED_PROVIDERS.values()) {
            result.addElement(provider);
        }
        return result.elements();
    }

    public static boolean activeProvider(String namespace) {
        if (null == namespace) {
            throw new NullPointerException();
        }
        print2Writer("JSONProviderManager.activeProvider(\"" + namespace +  "\")");
        JSONProvider provider = REGISTERED_PROVIDERS.get(namespace);
        // If the namespace is unknown, the current active provider is kept and false is returned.
        if (null != provider) {
            print2Writer("activeProvider " +  provider.getClass().getName());
            ACTIVE_PROVIDER.set(provider);
            return true;
        } else
            print2Writer("activeProvider: no suitable provider");
        return false;
    }

    public static boolean deactiveProvider(String namespace) {
        if (null == namespace) {
            throw new NullPointerException();
        }
        print2Writer("JSONProviderManager.deactiveProvider(\"" + namespace +  "\")");
        JSONProvider provider = ACTIVE_PROVIDER.get();
        if (null == provider) {
            print2Writer("deactiveProvider: no suitable provider");
            return false;
        }
        // Only the currently active namespace can be deactivated. Any other namespace returns
        // false with no change.
        if  (!namespace.equals(provider.getNameSpace())) {
            print2Writer("deactiveProvider: no suitable provider");
            return false;
        }

        // Fall back to any other registered provider, or none.
        String waitToActive = null;
        // Picks the first other namespace in map order. For example, with "org.json" and "x"
        // registered and "org.json" active, "x" becomes active. With only "org.json" registered,
        // the active provider becomes null. The deactivated provider stays registered either way.
        for (String p : REGISTERED_PROVIDERS.keySet()) {
            if (!namespace.equals(p)) {
                waitToActive = p;
                break;
            }
        }
        ACTIVE_PROVIDER.set(null == waitToActive ? null : REGISTERED_PROVIDERS.get(waitToActive));
        return true;
    }

    public static JSONProvider getActiveProvider() {
        JSONProvider provider = ACTIVE_PROVIDER.get();
        if (null == provider)
            throw new NullPointerException("Failed to find any provide in use.");
        return provider;
    }

    public static JSONProvider getProvider(String namespace) {
        JSONProvider provider = REGISTERED_PROVIDERS.get(namespace);
        // `ConcurrentHashMap.get(null)` also throws `NullPointerException`, so a null namespace
        // fails before this check.
        if (null == provider)
            throw new NullPointerException("Failed to find any provide with prefix "  + namespace);
        return provider;
    }

    static {
        // Runs on the first use of any static member, including via `JSONProvider`'s static
        // methods, before any caller could have set a log writer.
        loadInitialProviders();
        print2Writer("JSONProviderManager initialized");
    }

    private static void print2Writer(String message) {
        PrintWriter writer = LOG_WRITER.get();
        if (writer != null) {
            writer.println(message);
            // Flushes after each message so output appears at once.
            writer.flush();
        }
    }
    /**
     * Property-listed classes register first and `ServiceLoader` providers second, so a service
     * provider with the same namespace replaces a property-listed one. Only then is the active
     * provider chosen.
     */
    private static void loadInitialProviders() {
        AccessController.doPrivileged(new PrivilegedAction<Void>() {
            @Override
            public Void run() {
                String property = System.getProperty(SYS_PROPERTY_JSON_PROVIDERS);
                if (null != property && !property.isEmpty()) {
                    print2Writer("JSONProviderManager.initialize: " + SYS_PROPERTY_JSON_PROVIDERS + " = " + property);
                    String[] providerClazzList = property.split(":");
                    print2Writer("number of providers:" + providerClazzList.length);
                    for (String providerClazz : providerClazzList) {
                        try {
                            print2Writer("Initialize: loading " + providerClazz);
                            // Only the listed reflective exceptions are caught and logged per
                            // class. The loop then continues with the next name.
                            Class<?> clazz = ClassUtils.getClass(providerClazz);
                            // Needs a no-argument constructor. An instance that is not a
                            // `JSONProvider` is built and then ignored without a log line.
                            Object provider = ConstructorUtils.invokeConstructor(clazz);
                            if (provider instanceof JSONProvider)
                                JSONProviderManager.registerProvider((JSONProvider) provider);
                        } catch (InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException | ClassNotFoundException ex) {
                            print2Writer("Initialize: load failed: " + ex);
                        }
                    }
                }
                return null; // nothing to return
            }
        });

        AccessController.doPrivileged(new PrivilegedAction<Void>() {
            @Override
            public Void run(){
                ServiceLoader<JSONProvider> loadedProviders = ServiceLoader.load(JSONProvider.class);
                Iterator<JSONProvider> iterator = loadedProviders.iterator();
                // The try covers the whole loop, so the first provider that fails to load or
                // register ends iteration and skips any later ones.
                try {
                    while (iterator.hasNext()) {
                        JSONProvider provider = iterator.next();
                        JSONProviderManager.registerProvider(provider);
                    }
                }
                catch (Throwable t) {
                    print2Writer("Initialize: load failed: " +  t);
                }
                return null; // nothing to return
            }
        });

        configProviders();
    }

    private static void configProviders() {
        // With nothing registered, no provider becomes active and `getActiveProvider` throws until
        // one is activated.
        if (!REGISTERED_PROVIDERS.isEmpty()) {
            String namespace = System.getProperty(SYS_PROPERTY_ACTIVE_JSON_PROVIDER, "org.json");
            if (REGISTERED_PROVIDERS.containsKey(namespace)) {
                ACTIVE_PROVIDER.set(REGISTERED_PROVIDERS.get(namespace));
            } else {
                // Takes the key at index 0 of the map's iteration order, which is not registration
                // order.
                String key = Iterables.get(REGISTERED_PROVIDERS.keySet(), 0);
                ACTIVE_PROVIDER.set(REGISTERED_PROVIDERS.get(key));
            }
        }
    }

}
