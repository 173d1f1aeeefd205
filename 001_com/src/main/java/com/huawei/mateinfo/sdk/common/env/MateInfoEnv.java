/*
 * Gives the process one shared view of service identity and settings by sending every property
 * lookup to a Spring Environment kept in a static reference. The instance is created lazily and
 * memoized. Lookups only work once setEnvironment has stored an environment, since each resolver
 * method dereferences that reference directly. Identity getters read fixed keys with placeholder
 * defaults, and the ADC check combines two of them once and caches the answer.
 */
package com.huawei.mateinfo.sdk.common.env;

import com.google.common.base.Suppliers;
import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.env.Environment;

/**
 * GDE环境
 */
@CommonAPI
public class MateInfoEnv implements PropertyResolver {
    /**
     * Spring容器中环境中的系统配置property source key值
     */
    public static final String SPRING_PROPERTY_SOURCE_SYSTEM_PROPERTY = "systemProperties";

    /**
     * Spring容器中环境中的应用配置property source key值
     */
    public static final String SPRING_PROPERTY_SOURCE_APPLICATION = "applicationConfig";

    /**
     * Spring容器环境中加入的GDE property source key值
     */
    public static final String SPRING_PROPERTY_SOURCE_ENVIRONMENT = "mateinfo-environment";

    /**
     * 服务所属application键，这里固定为CSE的 APPLICATION_ID
     */
    private static final String CSE_APPLICATION_ID_KEY = "APPLICATION_ID";

    /**
     * 服务名称键，这里固定为CSE的服务名称键
     */
    private static final String CSE_SERVICE_NAME_KEY = "service_description.name";

    /**
     * 服务版本号键，这里固定为CSE的服务版本号键
     */
    private static final String CSE_SERVICE_VERSION_KEY = "service_description.version";

    /**
     * 服务的上下文地址，固定为springboot中服务的上下文地址
     */
    private static final String SPRING_SERVICE_CONTEXT_KEY = "server.servlet.context-path";

    /**
     * 微服务所在的domain
     */
    private static final String SERVICE_DOMAIN_KEY = "mateinfo.sdk.service.domain";

    /**
     * 微服务所在的平面
     */
    private static final String SERVICE_PLANE_KEY = "mateinfo.sdk.service.plane";

    /**
     * ADC 服务前缀
     */
    private static final String ADC_SERVICE_NAME_PREFIX = "adc-";

    /**
     * ADC 应用ID
     */
    private static final String ADC_APPLICATION_ID = "adc";

    /**
     * GDE环境实例
     */
    private static final Supplier<MateInfoEnv> INSTANCE = Suppliers.memoize(MateInfoEnv::new);

    /**
     * spring环境实例，在Spring启动后设置到全局
     */
    private static final AtomicReference<Environment> SPRING_ENVIRONMENT = new AtomicReference<>();

    /**
     * 当前是否是属于ADC，通过APPLICATION_ID和服务名称判断
     */
    private static final Supplier<Boolean> IS_CURRENT_ADC =
        Suppliers.memoize(() -> StringUtils.equals(MateInfoEnv.getInstance().getApplicationId(), ADC_APPLICATION_ID)
            && StringUtils.startsWith(MateInfoEnv.getInstance().getServiceName(), ADC_SERVICE_NAME_PREFIX));

    /**
     * 获取GDE环境
     *
     * @return GDE环境
     */
    public static MateInfoEnv getInstance() {
        // Memoized, so all callers share one instance. It has no instance fields, so all state
        // lives in the static reference.
        return INSTANCE.get();
    }

    /**
     * 获取GDE服务的applicationId
     *
     * @return 服务的app id
     */
    public String getApplicationId() {
        // Falls back to "default", which never equals "adc", so a service without this key is
        // never reported as ADC.
        return getProperty(CSE_APPLICATION_ID_KEY, "default");
    }

    /**
     * 获取GDE服务的名称
     *
     * @return 服务名称
     */
    public String getServiceName() {
        return getProperty(CSE_SERVICE_NAME_KEY, "default_name");
    }

    /**
     * 获取GDE服务的版本号
     *
     * @return 服务版本号
     */
    public String getServiceVersion() {
        return getProperty(CSE_SERVICE_VERSION_KEY, "default_version");
    }

    /**
     * 获取GDE服务的uri上下文地址
     *
     * @return 服务uri上下文地址
     */
    public String getServiceContextPath() {
        return getProperty(SPRING_SERVICE_CONTEXT_KEY, "default_context");
    }

    /**
     * 获取微服务所在的平面
     */
    public String getServicePlane() {
        // Unlike the other identity getters there is no fallback: an unset plane key yields null.
        return getProperty(SERVICE_PLANE_KEY);
    }

    /**
     * 获取微服务所在的domain
     */
    public String getServiceDomain() {
        return getProperty(SERVICE_DOMAIN_KEY, "default_domain");
    }

    /**
     * 获取当前服务是否是ADC应用
     *
     * @return 是否是ADC应用
     */
    public boolean isCurrentAdc() {
        // Evaluated on first call and cached afterwards. It is true only if the application id is
        // exactly "adc" and the service name starts with "adc-". For example, "adc" with
        // "adc-report" is true, while "ADC" as the id or "report" as the name makes it false.
        return IS_CURRENT_ADC.get();
    }

    /**
     * 设置Springboot环境属性，用于后续其他组件更新
     *
     * @param environment Spring环境
     */
    public void setEnvironment(Environment environment) {
        // Only the first non-null environment is kept and later calls are ignored. Passing null
        // while none is set leaves the reference empty.
        SPRING_ENVIRONMENT.compareAndSet(null, environment);
    }

    @Override
    public boolean containsProperty(String key) {
        // Reads the reference at call time; calling any resolver method before setEnvironment
        // fails on the empty reference.
        return SPRING_ENVIRONMENT.get().containsProperty(key);
    }

    @Override
    public String getProperty(String key) {
        return SPRING_ENVIRONMENT.get().getProperty(key);
    }

    @Override
    public String getProperty(String key, String defaultValue) {
        // Spring returns the default only when the key is absent, so an explicitly empty value is
        // returned as is.
        return SPRING_ENVIRONMENT.get().getProperty(key, defaultValue);
    }

    @Override
    public <T> T getProperty(String key, Class<T> targetType) {
        return SPRING_ENVIRONMENT.get().getProperty(key, targetType);
    }

    @Override
    public <T> T getProperty(String key, Class<T> targetType, T defaultValue) {
        return SPRING_ENVIRONMENT.get().getProperty(key, targetType, defaultValue);
    }
}
