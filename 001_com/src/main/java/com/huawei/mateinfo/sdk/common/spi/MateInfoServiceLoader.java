/*
 * Caches service instances found through java.util.ServiceLoader and hands them out by name,
 * group, priority or a caller-given selector. load keeps one loader per service class in a static
 * concurrent map, and the first lookup on a loader runs loadAllSPI once through a memoized
 * supplier. That scan instantiates every provider, calls init on those implementing
 * MateInfoInitializable, drops classes without MateInfoSpi and keys the rest by resolved name.
 * Names of the form ${...} are computed through EXPRESSIONS and written back into the class's
 * annotation data by reflection. Injectors discovered in the static block receive each instance
 * whose inject value matches their name.
 */
package com.huawei.mateinfo.sdk.common.spi;

import com.google.common.base.Function;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;
import com.huawei.mateinfo.sdk.common.spi.api.MateInfoSpi;
import com.huawei.mateinfo.sdk.common.spi.inject.MateInfoServiceInjector;
import com.huawei.mateinfo.sdk.common.spi.selector.SpiSelector;
import com.huawei.mateinfo.sdk.common.spi.selector.SpisSelector;
import com.huawei.mateinfo.sdk.common.spi.selector.impl.GroupBasedSpisSelector;
import com.huawei.mateinfo.sdk.common.spi.selector.impl.NameBasedSpiSelector;
import com.huawei.mateinfo.sdk.common.spi.selector.impl.PriorityBasedSpiSelector;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@CommonAPI
public final class MateInfoServiceLoader<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(MateInfoServiceLoader.class);

    /**
     * Name of the private field read from the Class object in changeAnnotationValue to reach its
     * cached annotations.
     */
    public static final String ANNOTATION_DATA = "annotationData";

    /**
     * Name of the field inside that annotation data object that holds the map from annotation type
     * to annotation instance.
     */
    private static final String ANNOTATIONS = "annotations";

    /**
     * Maps the variable inside ${...} to a function that builds a provider name from the provider
     * instance itself.
     */
    private static final Map<String, Function<Object, String>> EXPRESSIONS = new HashMap<>();

    /**
     * Injectors keyed by getName, filled once in the static block and only read afterwards.
     */
    private static final Map<String, MateInfoServiceInjector> INJECTORS = new HashMap<>();

    // 缓存
    private static final Map<Class<?>, MateInfoServiceLoader<?>> LOADER_CACHE = new ConcurrentHashMap<>();

    /**
     * Memoized so loadAllSPI runs at most once per loader instance, on the first lookup; every
     * later lookup reuses the same map.
     */
    private final Supplier<Map<String, Pair<MateInfoSpi, T>>> services = Suppliers
            .memoize(() -> loadAllSPI());

    private final Class<T> serviceClass;

    private final ClassLoader loader;

    // 默认的spi选择器
    private final SpiSelector<T> defaultSelector;

    static {
        // Each resolution yields a fresh random id, so every ${uuid} provider gets a distinct key
        // and cannot be guessed by get(name).
        EXPRESSIONS.put("uuid", (object) -> UUID.randomUUID().toString());
        // Resolves to the runtime class name, e.g. "com.example.FooImpl"; this is the result for
        // the annotation's default name.
        EXPRESSIONS.put("class.name", (object) -> object.getClass().getName());

        // Uses the context class loader at class initialization, not the per-service loader; two
        // injectors with the same getName make toMap throw IllegalStateException and class
        // initialization fails.
        INJECTORS.putAll(StreamSupport
                .stream(ServiceLoader.load(MateInfoServiceInjector.class).spliterator(), false)
                .collect(Collectors.toMap(service -> service.getName(), service -> service)));
    }

    /**
     * Private, so instances only come from load and the cache.
     */
    private MateInfoServiceLoader(Class<T> serviceClass, ClassLoader loader) {
        this.serviceClass = serviceClass;
        this.loader = loader;
        // 获取优先级最高的spi
        this.defaultSelector = PriorityBasedSpiSelector.create();
    }

    /**
     * The cache key is the service class alone: the loader argument matters only on first
     * creation, and later calls with another loader get the cached instance. The cast holds
     * because each entry is built for its own key class.
     */
    public static <S> MateInfoServiceLoader<S> load(Class<S> serviceClass, ClassLoader loader) {
        return (MateInfoServiceLoader<S>) LOADER_CACHE.computeIfAbsent(serviceClass,
                k -> new MateInfoServiceLoader<>(serviceClass, loader));
    }

    /**
     * Uses the calling thread's context class loader.
     */
    public static <S> MateInfoServiceLoader<S> load(Class<S> service) {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return load(service, cl);
    }

    /**
     * Returns the removed loader or null; the next load builds a new loader and rescans providers.
     */
    public static <S> MateInfoServiceLoader<S> remove(Class<S> service) {
        return (MateInfoServiceLoader<S>) LOADER_CACHE.remove(service);
    }

    /**
     * Loaders already held by callers keep their memoized maps; only later load calls rescan.
     */
    public static <S> void clear() {
        LOADER_CACHE.clear();
    }

    /**
     * Highest priority wins via PriorityBasedSpiSelector; null when no annotated provider exists.
     */
    public T getAny() {
        return defaultSelector.selector(services.get());
    }

    /**
     * Exact key match on the resolved name; null when absent.
     */
    public T get(String name) {
        return new NameBasedSpiSelector<T>(name).selector(services.get());
    }

    public T get(SpiSelector<T> selector) {
        return selector.selector(services.get());
    }

    /**
     * Matches one entry of each provider's comma-separated group list.
     */
    public List<T> getManyByGroup(String group) {
        return new GroupBasedSpisSelector<T>(group).selector(services.get());
    }

    public List<T> getMany(SpisSelector<T> selector) {
        return selector.selector(services.get());
    }

    /**
     * Ascending priority, the opposite of getAny: priorities 5, -1, 3 come out as -1, 3, 5.
     */
    public List<T> getAll() {
        return services.get().values().stream()
                // 按照priority正序排序
                .sorted(Comparator.comparing((el) -> el.getKey().priority())).map(Pair::getValue)
                .collect(Collectors.toList());
    }

    /**
     * init runs on every provider, even unannotated ones that are then filtered out, and before
     * injection. Two providers resolving to the same name make toMap throw IllegalStateException
     * on the first lookup.
     */
    private Map<String, Pair<MateInfoSpi, T>> loadAllSPI() {
        ServiceLoader<T> serviceLoader = ServiceLoader.load(this.serviceClass, this.loader);
        List<T> list = new ArrayList<T>();
        Iterator<T> iterator = serviceLoader.iterator();
        while (iterator.hasNext()) {
            T next = iterator.next();
            if (next instanceof MateInfoInitializable) {
                ((MateInfoInitializable) next).init();
            }
            list.add(next);
        }

        // 1st Pair: MateInfoSpi,2nd Pair: Spi Instance
        return list.stream().filter(service -> service.getClass().isAnnotationPresent(MateInfoSpi.class))
                .collect(Collectors.toMap(this::getName,
                        service -> inject(Pair.of(service.getClass().getAnnotation(MateInfoSpi.class), service))));
    }

    /**
     * Looks up the injector named by the annotation's inject value; the default "none" matches no
     * shown injector, so the instance passes through untouched.
     */
    private Pair<MateInfoSpi, T> inject(Pair<MateInfoSpi, T> pair) {
        String inject = pair.getKey().inject();
        MateInfoServiceInjector injector = INJECTORS.get(inject);
        if (null != injector) {
            injector.inject(pair.getValue());
        }
        return pair;
    }

    /**
     * Example: the default "${class.name}" on com.x.Impl yields "com.x.Impl"; an unknown variable
     * such as "${foo}" is returned literally as "${foo}".
     */
    private String getName(Object o) {
        String name = o.getClass().getAnnotation(MateInfoSpi.class).name();
        // Both the prefix and the suffix must be present for the text to count as a placeholder.
        if (StringUtils.startsWith(name, "${") && StringUtils.endsWith(name, "}")) {
            // ${xxxxx}, xxxx取值范围: class.name, uuid
            String variable = StringUtils.removeEnd(StringUtils.removeStart(name, "${"), "}");
            Function<Object, String> function = EXPRESSIONS.get(variable);
            if (null != function) {
                String value = function.apply(o);
                // Writes the computed name back so later getAnnotation calls on this class report
                // it instead of the placeholder.
                changeAnnotationValue(o.getClass(), value);
                return value;
            }
        }
        return name;
    }

    /**
     * Replaces the MateInfoSpi entry in the class's cached annotation map. Access failures, such
     * as those raised by module encapsulation, are logged and ignored, and getName still returns
     * the computed name.
     */
    private void changeAnnotationValue(Class<?> serviceClass, String value) {
        try {
            // 数据无需封装， 使用反射
            Object annotationData = FieldUtils.readDeclaredField(serviceClass, ANNOTATION_DATA, true);
            // annotations
            Map<Class<? extends Annotation>, Annotation> map = (Map<Class<? extends Annotation>, Annotation>) FieldUtils
                    .readDeclaredField(annotationData, ANNOTATIONS, true);
            // The original annotation is kept so every attribute except name can be delegated to
            // it.
            MateInfoSpi spi = (MateInfoSpi) map.get(MateInfoSpi.class);
            // 如果不创建新的对象，则读取不到这里修改的值，这种方法更新的注解是全局注解，根源是注解的代理机制导致的
            map.put(MateInfoSpi.class, new MateInfoSpi() {
                @Override
                public Class<? extends Annotation> annotationType() {
                    // Delegating keeps annotationType reporting MateInfoSpi for the replacement
                    // instance.
                    return spi.annotationType();
                }

                @Override
                public String name() {
                    // The only attribute that differs from the original annotation.
                    return value;
                }

                @Override
                public String group() {
                    return spi.group();
                }

                @Override
                public int priority() {
                    return spi.priority();
                }

                @Override
                public boolean active() {
                    return spi.active();
                }

                @Override
                public String inject() {
                    return spi.inject();
                }
            });
        } catch (IllegalAccessException | RuntimeException e) {
            // The key used in the loader's map is unaffected because getName returns the value
            // directly.
            LOGGER.error("nothing to do, this is an ignored exception");
        }
    }
}
