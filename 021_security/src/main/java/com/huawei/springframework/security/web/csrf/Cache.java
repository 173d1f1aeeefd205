package com.huawei.springframework.security.web.csrf;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * The class is designed to cache the object, test the object memory used,
 * it just use for CSRF token caching, so just ensure the key and value object size limit,
 * ignore getting the object memory accurate.
 * </p>
 */
public class Cache<K, V> {
    /** logger */
    private static final Logger LOG = LoggerFactory.getLogger(Cache.class);

    /** the memory counter */
    private final MemoryCounter counter = new MemoryCounter();

    /** general cache size */
    private long generalCacheSize = 0;

    /** the real cache object. */
    private Map<K, V> internalMap = null;

    /** max memory size */
    private int maxMemorySize = 0;

    /** max per object size. */
    private long maxPerObjectSize = 0;

    /**
     * <p>
     * The cache constructor, used to create a cache.
     * </p>
     * 
     * @param initialSize initial size
     * @param maxMemorySize the cache max memory size, unit is M
     * @param maxPerObjectSize the cache per object max memory size, unit is byte
     */
    public Cache(int initialSize, int maxMemorySize, int maxPerObjectSize) {
        if ((maxMemorySize <= 0) || (initialSize <= 0)) {
            throw new IllegalArgumentException("The max memory size or initial size must be positive number.");
        }

        // Megabytes become bytes, e.g. 2 gives 2097152; 2048 or more overflows int and turns
        // negative, after which every put fails.
        this.maxMemorySize = maxMemorySize * 1024 * 1024;
        internalMap = new HashMap<K, V>(initialSize);
        // Zero or a negative per-object limit is not rejected, but then every non-null key or
        // value is over the limit.
        this.maxPerObjectSize = maxPerObjectSize;
    }

    /**
     * <p>
     * get the value by key from cache.
     * </p>
     * 
     * @param key the key
     * @return the value
     */
    public V get(K key) {
        return internalMap.get(key);
    }

    /**
     * <p>
     * place a key and the value into this cache.
     * </p>
     * 
     * @param key the key
     * @param value the value to be cached.
     * @return the previous value associated with the specified key, or null if there was no mapping for the key
     * @throws com.huawei.springframework.security.web.csrf.Cache.OutOfLimitException if out of limit
     */
    public V put(K key, V value) throws Cache.OutOfLimitException {
        // Each of the key and value is checked against the per-object limit before the total is
        // tested.
        long memorySize = this.sizeOf(key) + this.sizeOf(value);
        // Replacing an existing key subtracts the old entry's size from the running total.
        V old = internalMap.get(key);
        long oldSize = internalMap.containsKey(key) ? this.sizeOf(key) + this.sizeOf(old) : 0;
        if (this.generalCacheSize - oldSize + memorySize > this.maxMemorySize) {
            // reorganize always throws here, so a put that would pass the limit fails and the map
            // is left unchanged.
            this.reorganize();
        }

        this.generalCacheSize += memorySize - oldSize;
        return internalMap.put(key, value);
    }

    /**
     * <p>
     * remove specific key from cached map.
     * </p>
     * 
     * @param key the key that want to remove
     * @return the previous value associated with the specified key, or null if there was no mapping for the key
     * @throws com.huawei.springframework.security.web.csrf.Cache.OutOfLimitException if out of limit
     */
    public V remove(K key) throws Cache.OutOfLimitException {
        V value = internalMap.remove(key);

        if (value != null) {
            // Sizes are estimated again on removal, so a value that changed since it was put
            // subtracts a different amount; an over-limit value throws after it is already
            // removed.
            long memorySize = this.sizeOf(key) + this.sizeOf(value);
            this.generalCacheSize -= memorySize;
        }
        return value;
    }

    /**
     * <p>
     * reorganize, now just throw a exception, reducing the cache is not supported.
     * </p>
     * 
     * @throws com.huawei.springframework.security.web.csrf.Cache.OutOfLimitException if out of limit
     */
    protected void reorganize() throws Cache.OutOfLimitException {
        throw new Cache.OutOfLimitException("Cache is full, can't insert or change the value.");
    }

    /**
     * <p>
     * Returns the number of key-value mappings in this map.
     * </p>
     * 
     * @return the number of key-value mappings in this map
     * @see java.util.HashMap#size()
     */
    public int size() {
        return internalMap.size();
    }

    /**
     * calculate the object memory used.
     * 
     * @param obj the object which need check memory size
     * @param <T> the object type
     * @return the estimated occupied memory size in bytes
     * @throws com.huawei.springframework.security.web.csrf.Cache.OutOfLimitException if beyond the limit memory
     */
    protected <T> long sizeOf(T obj) throws Cache.OutOfLimitException {
        long size = this.counter.estimate(obj);
        if (size > this.maxPerObjectSize) {
            throw new Cache.OutOfLimitException("The object size is" + size + ", which is bigger than the defined size.");
        }
        return size;
    }

    /**
     * <p>
     * Simple statistics for java object memory.
     * </p>
     * 
     */
    static class MemorySizes {
        /** object size */
        protected static final int CLASS_SIZE = 8;

        /** pointer size */
        protected static final int POINTER_SIZE = 4;

        /** map that record primitive type size */
        private static final Map<Class<?>, Integer> PRIMITIVE_SIZES = new InnerSize();

        /**
         * get primitive array element size.
         * 
         * @param cla the class
         * @return the primitive size
         */
        public int getPrimitiveArrayElementSize(Class<?> cla) {
            return getPrimitiveFieldSize(cla);
        }

        /**
         * get primitive field size.
         * 
         * @param cla the class
         * @return the primitive size
         */
        public int getPrimitiveFieldSize(Class<?> cla) {
            // Unboxing throws NullPointerException for a class missing from the table; void is not
            // listed.
            return PRIMITIVE_SIZES.get(cla);
        }

        /**
         * <p>
         * The inner sizes class.
         * </p>
         * 
         */
        static class InnerSize extends IdentityHashMap<Class<?>, Integer> {
            /** <code>serialVersionUID</code> */
            private static final long serialVersionUID = 4138813072425637503L;

            /**
             * An IdentityHashMap is enough since each primitive Class object is a singleton.
             */
            InnerSize() {
                super();
                super.put(Boolean.TYPE, 1);
                super.put(Byte.TYPE, 1);
                super.put(Character.TYPE, 2);
                super.put(Short.TYPE, 2);
                super.put(Integer.TYPE, 4);
                super.put(Float.TYPE, 4);
                super.put(Double.TYPE, 8);
                super.put(Long.TYPE, 8);
            }
        }
    }

    /**
     * <p>
     * Throw this exception if out of limit memory when put or update cache.
     * </p>
     * 
     */
    public static class OutOfLimitException extends Exception {
        /** <code>serialVersionUID</code> */
        private static final long serialVersionUID = 1386671189683072706L;

        /**
         * Constructor.
         * 
         * @param message exception info
         */
        OutOfLimitException(String message) {
            super(message);
        }
    }

    /**
     * <p>
     * Memory counter, it can estimate the object memory usage.
     * </p>
     * 
     */
    static class MemoryCounter {
        /** memory sizes */
        private final MemorySizes sizes = new MemorySizes();

        /** class stack */
        private final Deque<Object> stk = new ArrayDeque<Object>();

        /** map that record the visited objects */
        private final Map<Object, Object> visitedMap = new IdentityHashMap<Object, Object>();

        /**
         * estimates object size in bytes.
         * 
         * @param object object
         * @param <T> type
         * @return the the object size in bytes
         */
        public synchronized <T> long estimate(T object) {
            // Referenced objects are pushed onto the stack while fields are walked and measured
            // here iteratively, which avoids deep recursion on long object chains.
            long rst = this.estimateObject(object);
            while (!this.stk.isEmpty()) {
                rst += this.estimateObject(this.stk.pop());
            }

            // The visited set is cleared after each call so the next estimate counts shared
            // objects again; synchronized keeps concurrent estimates from sharing the stack and
            // set.
            this.visitedMap.clear();
            return rst;
        }

        /**
         * 
         * <p>
         * estimate array size, each element claim referencing size is added to object size for each referencing.
         * </p>
         * 
         * @param object The array object
         * @param <T> array type
         * @return The size of array
         */
        protected <T> long estimateArray(T object) {
            // array header
            long rst = 16;
            int len = Array.getLength(object);

            if (len == 0) {
                return rst;
            }

            Class<?> arrayElementClazz = object.getClass().getComponentType();
            if ((arrayElementClazz != null) && arrayElementClazz.isPrimitive()) {
                // Primitive arrays are 16 bytes plus length times element size, e.g. a 10-element
                // int array is 56 bytes, with no rounding.
                rst += (len * this.sizes.getPrimitiveArrayElementSize(arrayElementClazz));
            }
            else {
                for (int i = 0; i < len; i++) {
                    rst += MemorySizes.POINTER_SIZE;
                    // Array elements are measured recursively rather than through the stack.
                    rst += this.estimateObject(Array.get(object, i));
                }
            }

            return rst;
        }
        
        /**
         * estimate object size in bytes.
         * 
         * @param <T> type
         * @param object object
         * @return the estimate object size in bytes
         */
        private <T> long estimateObject(T object) {
            if (this.skipObject(object)) {
                return 0;
            }

            // The object is recorded before descending, so cycles and shared references are
            // counted once per estimate.
            this.visitedMap.put(object, null);

            Class<?> cla = object.getClass();
            if (cla.isArray()) {
                return this.estimateArray(object);
            }

            long rst = 0;
            // Fields of every superclass up to Object are added, since getDeclaredFields gives
            // only one class's own fields.
            while (cla != null) {
                rst += this.estimateFields(object, cla);
                cla = cla.getSuperclass();
            }

            rst += MemorySizes.CLASS_SIZE;
            // For example, one int field plus the 8-byte header is 12, rounded up to 16.
            return (this.roundUpToNearestEightBytes(rst));
        }

        /**
         * <p>
         * estimate fields size in bytes for primitive types, add recursive check for reference types.
         * </p>
         * 
         * @param object object
         * @param cla the class
         * @param <T> type
         * @return the estimate fields size in bytes
         */
        private <T> long estimateFields(T object, Class<?> cla) {
            long rst = 0;

            Field[] declaredFields = cla.getDeclaredFields();
            for (Field declaredField : declaredFields) {
                if (Modifier.isStatic(declaredField.getModifiers())) {
                    continue;
                }

                if (declaredField.getType().isPrimitive()) {
                    rst += this.sizes.getPrimitiveFieldSize(declaredField.getType());
                }
                else {
                    rst += MemorySizes.POINTER_SIZE;

                    // Private fields are opened for reading; on modules that forbid it
                    // the field is skipped and only its reference size is counted.
                    try {
                        declaredField.setAccessible(true);
                    }
                    catch (RuntimeException e) {
                        LOG.error("[WSF-Cache] Estimate object size failed. {}", e.getMessage());
                        continue;
                    }
                    Object doneObject = null;
                    try {
                        doneObject = declaredField.get(object);
                    }
                    catch (IllegalAccessException e) {
                        LOG.error("[WSF-Cache] Estimate object size failed. {}", e.getMessage());
                    }
                    if (doneObject != null) {
                        // The referenced object is only queued; its size is added later in
                        // estimate.
                        this.stk.add(doneObject);
                    }
                }
            }

            return rst;
        }

        /**
         * <p>
         * round up to nearest 8 bytes.
         * </p>
         * 
         * @param data the data
         * @return 8 bytes data multiple
         */
        private long roundUpToNearestEightBytes(long data) {
            long result = data;
            int JAVA_OBJECT_EIGHT_BYTES_MEM = 8;
            if (data % JAVA_OBJECT_EIGHT_BYTES_MEM != 0) {
                // For example, 13 becomes 13 + (8 - 5) = 16.
                result += (JAVA_OBJECT_EIGHT_BYTES_MEM - result % JAVA_OBJECT_EIGHT_BYTES_MEM);
            }

            return result;
        }

        /**
         * skip if null or object has been estimated before.
         * @param <T> type
         * 
         * @param object object
         * @return true if skip, false if not
         */
        private <T> boolean skipObject(T object) {
            // Visited objects are compared by identity, so equal but distinct objects are each
            // counted.
            return (object == null) || this.visitedMap.containsKey(object);
        }
    }
}
