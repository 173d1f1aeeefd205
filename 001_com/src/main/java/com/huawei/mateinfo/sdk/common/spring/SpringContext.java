/*
 * Holds one application context in a static reference so code outside Spring can fetch beans. The
 * first non-null context set wins. getApplicationContext validates it, while the getBean variants
 * log and return null on BeansException.
 */
package com.huawei.mateinfo.sdk.common.spring;

import com.google.common.base.Preconditions;
import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;

import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ConfigurableApplicationContext;

@CommonAPI
public class SpringContext {

    private static final Logger LOGGER = LoggerFactory.getLogger(SpringContext.class);

    private static AtomicReference<ConfigurableApplicationContext> SPRING_CONTEXT = new AtomicReference<>();

    public static ConfigurableApplicationContext getApplicationContext() {
        Preconditions.checkNotNull(SPRING_CONTEXT.get(), 
                "Failed to get a valid spring application context, "
                + "make sure context has been properly initialized.");
        // Fails with IllegalStateException before the context is refreshed or after it is closed;
        // the null check above throws NullPointerException when nothing was set.
        Preconditions.checkState(SPRING_CONTEXT.get().isActive(),
                "Failed to get a active spring application context, "
                + "make sure context has been properly initialized.");
        return SPRING_CONTEXT.get();
    }

    public static void setApplicationContext(ConfigurableApplicationContext applicationContext) {
        // Only the first non-null context is stored; later calls change nothing, even if the
        // stored context has been closed.
        SPRING_CONTEXT.compareAndSet(null, applicationContext);
    }

    public static <T> T getBean(Class<T> clazz) {
        try {
            // Unlike getApplicationContext, no check runs here: with no context set this throws
            // NullPointerException, and a missing or ambiguous bean gives null.
            return SPRING_CONTEXT.get().getBean(clazz);
        } catch (BeansException e) {
            LOGGER.error("Failed to get a bean of class" + clazz, e);
        }

        return null;
    }

    public static Object getBean(String name) {
        try {
            return SPRING_CONTEXT.get().getBean(name);
        } catch (BeansException e) {
            LOGGER.error("Failed to get a bean named " + name, e);
        }

        return null;
    }

    public static <T> T getBean(String name, Class<T> clazz) {
        try {
            return SPRING_CONTEXT.get().getBean(name, clazz);
        } catch (BeansException e) {
            LOGGER.error("Failed to get a bean named " + name + " of class " + clazz, e);
        }

        return null;
    }
}
