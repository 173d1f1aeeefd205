/*
 * Builds Spring ApplicationListenerMethodAdapter instances for a method on an arbitrary object,
 * using that object as the target instead of looking a bean up by name. Spring's adapter must be
 * initialized with the context and an expression evaluator before use. The init method and the
 * EventExpressionEvaluator class are reached by reflection, and each factory caches them on first
 * use. Every created listener is initialized, added to the application context and returned.
 */
package com.huawei.mateinfo.sdk.common.event;

import com.google.common.base.Suppliers;
import com.huawei.mateinfo.sdk.common.exception.MateInfoRuntimeException;
import com.huawei.mateinfo.sdk.common.spring.SpringContext;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.function.Supplier;

import org.apache.commons.lang3.reflect.MethodUtils;
import org.springframework.aop.support.AopUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ApplicationListenerMethodAdapter;

public class MateInfoEventListenerFactory {

    /**
     * One evaluator is created lazily and shared by all listeners this factory builds.
     */
    private final Supplier<Object> evaluator = Suppliers.memoize(this::createEvaluator);

    /**
     * Resolving the init method needs the evaluator's runtime class, so the first get also creates
     * the evaluator.
     */
    private final Supplier<Method> initMethod = Suppliers.memoize(this::findListenerInitMethod);

    public ApplicationListener<?> createMethodApplicationListener(final Object object, final Method method) {
        // Resolves the method to one that can be invoked on the object's class, for example a
        // matching method declared on the class or one of its interfaces.
        Method methodToUse = AopUtils.selectInvocableMethod(method, object.getClass());
        ApplicationListenerMethodAdapter applicationListener =
                new ApplicationListenerMethodAdapter(object.getClass().getSimpleName(), object.getClass(), methodToUse) {
                    @Override
                    protected Object getTargetBean() {
                        return object;
                    }
                };
        initApplicationListener(applicationListener);
        SpringContext.getApplicationContext()
                .addApplicationListener(applicationListener);
        return applicationListener;
    }

    private Method findListenerInitMethod() {
        final Method matchingMethod =
                MethodUtils.getMatchingMethod(ApplicationListenerMethodAdapter.class, "init",
                        new Class[]{ApplicationContext.class, evaluator.get().getClass()});
        // setAccessible is required because init is not public.
        matchingMethod.setAccessible(true);
        return matchingMethod;
    }

    private void initApplicationListener(final ApplicationListenerMethodAdapter applicationListener) {
        try {
            initMethod.get()
                    .invoke(applicationListener, SpringContext.getApplicationContext(), evaluator.get());
        } catch (Exception e) {
            // Any reflection or init failure is rethrown as MateInfoRuntimeException, so listener
            // creation fails outright.
            throw new MateInfoRuntimeException(e);
        }
    }

    private Object createEvaluator() {
        try {
            // The evaluator class is loaded by name and built through its declared no-argument
            // constructor. If the class is missing or construction fails, the exception is wrapped
            // in MateInfoRuntimeException.
            Class<?> clazz = Class.forName("org.springframework.context.event.EventExpressionEvaluator");
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new MateInfoRuntimeException(e);
        }
    }
}
