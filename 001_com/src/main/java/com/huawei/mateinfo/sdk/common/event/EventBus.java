/*
 * Process-wide singleton that publishes events through the Spring application context. It also
 * lets any object, not only a Spring bean, subscribe through @EventListener methods. register
 * scans the object's class for such methods and turns each one into an application listener
 * through MateInfoEventListenerFactory. Both operations read SpringContext, so an application
 * context must already be available there.
 */
package com.huawei.mateinfo.sdk.common.event;

import com.google.common.base.Preconditions;
import com.google.common.base.Suppliers;
import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;
import com.huawei.mateinfo.sdk.common.spring.SpringContext;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;
import org.springframework.core.MethodIntrospector;
import org.springframework.core.annotation.AnnotatedElementUtils;

@CommonAPI
public final class EventBus {

    private static final Logger LOGGER = LoggerFactory.getLogger(EventBus.class);

    /**
     * Suppliers.memoize creates the single instance lazily on the first getInstance call and
     * returns the same one afterwards.
     */
    private static final Supplier<EventBus> INSTANCE = Suppliers.memoize(EventBus::new);

    private final MateInfoEventListenerFactory listenerFactory = new MateInfoEventListenerFactory();


    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE.get();
    }


    public void fireEvent(final Object event) {
        // Throws NullPointerException with this message, before the event reaches Spring.
        Preconditions.checkNotNull(event, "Event object can't be null");
        SpringContext.getApplicationContext()
                .publishEvent(event);
    }


    public void register(final Object object) {
        Preconditions.checkNotNull(object, "Listener object can't be null");

        Map<Method, EventListener> annotatedMethods;
        // MethodIntrospector collects each method of the class, including inherited ones, that
        // carries @EventListener directly or as a meta-annotation.
        try {
            annotatedMethods = MethodIntrospector.selectMethods(
                    object.getClass(),
                    (MethodIntrospector.MetadataLookup<EventListener>) method ->
                            AnnotatedElementUtils.findMergedAnnotation(method, EventListener.class));
        } catch (Throwable ex) {
            // Any failure, including errors, is only logged, and the object ends up with no
            // listeners registered.
            LOGGER.warn("Failed to resolve methods for object: {}.", object);
            return;
        }
        // Each annotated method becomes a listener bound to this exact object instance.
        annotatedMethods.keySet()
                .forEach(method -> SpringContext.getApplicationContext()
                        .addApplicationListener(listenerFactory.createMethodApplicationListener(object, method)));
    }
}
