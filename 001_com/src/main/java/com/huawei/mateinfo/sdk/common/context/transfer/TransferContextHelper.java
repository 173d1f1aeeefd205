/*
 * Moves request context across service calls in both directions through caller-supplied Getter and
 * Setter callbacks, so any request type can be used. Extraction reads tenant, locale, user name
 * and caller-identity fields into ContextManager, and parses trace fields with the active
 * Tracing's propagation. Injection reads the same ContextManager values back out and writes them,
 * with a given trace context, into an outgoing request. The all-in-one methods run the common step
 * before the trace step, and extraction hands the trace result back rather than storing it.
 */
package com.huawei.mateinfo.sdk.common.context.transfer;

import brave.Tracing;
import brave.propagation.TraceContext;
import brave.propagation.TraceContextOrSamplingFlags;

import com.huawei.mateinfo.sdk.common.context.ContextManager;
import com.huawei.mateinfo.sdk.common.exception.MateInfoRuntimeException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Context传递器（线程内的传递、上下文中提取、注入请求）。
 * 提供通用context（包括 traceId 和 common context信息）的传递器。
 * 请求中提取的general信息会进入到 common context中。
 */
public class TransferContextHelper {
    /**
     * 日志对象
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(TransferContextHelper.class);

    /**
     * TraceId传递种的Value
     */
    public static final String TRANSFER_TRACE_ID = "X-B3-TraceId";

    /**
     * SpanId传递种的Value
     */
    public static final String TRANSFER_TRACE_SPAN_ID = "X-B3-SpanId";

    /**
     * ParentSpanId传递种的Value
     */
    public static final String TRANSFER_TRACE_PARENT_SPAN_ID = "X-B3-ParentSpanId";

    /**
     * Sampled传递种的Value
     */
    public static final String TRANSFER_TRACE_SAMPLED = "X-B3-Sampled";

    /**
     * TransferTrace的前缀
     */
    public static final String TRANSFER_TRACE_PREFIX = "X-B3-";

    /**
     * Common tenant id key
     */
    public static final String TRANSFER_COMMON_TENANT_ID = "x-gde-tenant-id";

    /**
     * Common user name key
     */
    public static final String TRANSFER_COMMON_USER_NAME = "x-gde-username";

    /**
     * Common locale key
     */
    public static final String TRANSFER_COMMON_LOCALE = "x-gde-locale";

    /**
     * Common 调用方App key
     */
    public static final String TRANSFER_COMMON_SRC_APP = "x-gde-src-app";

    /**
     * Common 调用方Module key
     */
    public static final String TRANSFER_COMMON_SRC_MODULE = "x-gde-src-module";

    /**
     * Common 服务间调用属性key
     */
    public static final String TRANSFER_COMMON_SRC_APP_INVOKE = "x-gde-src-app-invoke";

    /**
     * 从请求中提取通用上下文，设置到线程变量中。
     *
     * @param request    请求
     * @param getter     获取器，用于从请求提取字段。
     * @param <R>        请求的类型，如 javax.servlet.http.HttpServletRequest
     */
    public static <R> void extractCommonContext(R request, Getter<R> getter) {
        // 1. 提取上下文的通用信息
        ContextManager.setCurrentTenantId(getter.get(request, TRANSFER_COMMON_TENANT_ID));
        // Tenant and locale are stored as the getter returns them, with no blank or null check.
        ContextManager.setCurrentLocale(getter.get(request, TRANSFER_COMMON_LOCALE));

        // A blank or missing user name leaves the current user name untouched rather than clearing
        // it.
        if (StringUtils.isNotBlank(getter.get(request, TRANSFER_COMMON_USER_NAME))) {
            try {
                // Reverses the UTF-8 URL encoding done on injection, e.g. "a+b" or "a%20b" becomes
                // "a b".
                String decodeUserName = URLDecoder.decode(getter.get(request, TRANSFER_COMMON_USER_NAME), "UTF-8");
                ContextManager.setCurrentUserName(decodeUserName);
            } catch (UnsupportedEncodingException e) {
                LOGGER.error("Decode userName failed, userName: {}", getter.get(request, TRANSFER_COMMON_USER_NAME));
                // The failure is logged with the raw field value and rethrown unchecked, before
                // any caller-identity fields are read.
                throw new MateInfoRuntimeException("Decode userName failed!");
            }
        }

        // 2. 设置调用上下文中的调用方信息
        Map<String, String> appContext = new HashMap<>();
        appContext.put("x-mateinfo-ctx-app", getter.get(request, TRANSFER_COMMON_SRC_APP));
        appContext.put("x-mateinfo-ctx-module", getter.get(request, TRANSFER_COMMON_SRC_MODULE));
        appContext.put("x-mateinfo-ctx-app-invoke", getter.get(request, TRANSFER_COMMON_SRC_APP_INVOKE));
        // A fresh map is set on each extraction. HashMap keeps null values, so absent caller
        // fields become null entries. Its key names match those injectCommonContext looks up.
        ContextManager.getSystemContext().setAppContext(appContext);
    }

    /**
     * 从请求中提取trace信息。
     *
     * @param request    请求
     * @param getter     获取器，用于从请求提取字段。
     * @param <R>        请求的类型，如 javax.servlet.http.HttpServletRequest
     * @return trace信息
     */
    public static <R> TraceContextOrSamplingFlags extractTraceContext(R request, Getter<R> getter) {
        // With no active Tracing the EMPTY result is returned instead of null. Otherwise the
        // propagation decides which field names it asks the getter for.
        return (Tracing.current() == null) ? TraceContextOrSamplingFlags.EMPTY
                : Tracing.current().propagation()
                        .<R>extractor((carrier, key) -> getter.get(carrier, key))
                        .extract(request);
    }

    /**
     * 从请求中提取所有上下文（包括 trace信息 和 通用信息）。
     *
     * @param request    请求
     * @param getter     获取器，用于从请求提取字段。
     * @param <R>        请求的类型，如 javax.servlet.http.HttpServletRequest
     * @return 提取的其他信息，没有直接设置到线程变量中。
     */
    public static <R> ExtractedContext extractAllContext(R request, Getter<R> getter) {
        // Common context is stored first, so it is already set even if trace extraction fails;
        // only the trace result is returned.
        extractCommonContext(request, getter);
        TraceContextOrSamplingFlags traceContextOrSamplingFlags = extractTraceContext(request, getter);
        ExtractedContext extractedContext = new ExtractedContext();
        extractedContext.setTraceContextOrSamplingFlags(traceContextOrSamplingFlags);
        return extractedContext;
    }

    /**
     * 注入通用上下文（traceId信息除外），如当前线程中的租户信息、用户名、本地化信息、调用方信息等。
     *
     * @param request    请求
     * @param setter     设置器，用于往请求中设置字段
     * @param <R>        请求的类型，如 javax.servlet.http.HttpServletRequest
     */
    public static <R> void injectCommonContext(R request, Setter<R> setter) {
        // 1. 设置当前上下文的通用信息
        setter.put(request, TRANSFER_COMMON_TENANT_ID, ContextManager.getCurrentTenantId());
        // Tenant id and locale are put unconditionally, so the setter must accept null values.
        setter.put(request, TRANSFER_COMMON_LOCALE, ContextManager.getSystemContext().getLocaleValue());

        if (StringUtils.isNotBlank(ContextManager.getCurrentUserName())) {
            try {
                // UTF-8 URL encoding keeps spaces and non-ASCII characters valid in a header, e.g.
                // "a b" is sent as "a+b". Blank names are not sent.
                String encodeUserName = URLEncoder.encode(ContextManager.getCurrentUserName(), "UTF-8");
                setter.put(request, TRANSFER_COMMON_USER_NAME, encodeUserName);
            } catch (UnsupportedEncodingException e) {
                LOGGER.error("Encode userName failed, userName: {}", ContextManager.getCurrentUserName());
                throw new MateInfoRuntimeException("Encode userName failed!");
            }
        }

        // 2. 自动设置当前调用方App key
        Map<String, String> currentHierarchyContext = ContextManager.getCurrentHierarchyContext();

        // Caller identity is forwarded from the hierarchy context; missing entries reach the
        // setter as null.
        setter.put(request, TRANSFER_COMMON_SRC_APP, currentHierarchyContext.get("x-mateinfo-ctx-app"));
        setter.put(request, TRANSFER_COMMON_SRC_MODULE, currentHierarchyContext.get("x-mateinfo-ctx-module"));
        setter.put(
                request, TRANSFER_COMMON_SRC_APP_INVOKE, currentHierarchyContext.get("x-mateinfo-ctx-app-invoke")
        );
    }

    /**
     * 注入当前请求的trace信息
     *
     * @param request      请求
     * @param setter       设置器，用于往请求中设置字段
     * @param traceContext 之前线程中的的trace信息
     * @param <R>          请求的类型，如 javax.servlet.http.HttpServletRequest
     */
    public static <R> void injectTraceContext(R request, Setter<R> setter, TraceContext traceContext) {
        // Unlike extraction, this assumes Tracing.current() is non-null. The injector picks the
        // field names and calls the setter for each field it writes.
        Tracing.current().propagation()
                .<R>injector((carrier, key, value) -> setter.put(carrier, key, value))
                .inject(traceContext, request);
    }

    /**
     * 注入所有上下信息（包括trace信息和通用信息）
     *
     * @param request      请求
     * @param setter       设置器，用于往请求中设置字段
     * @param injectContext 信息传递的参数封装类
     * @param <R>          请求的类型，如 javax.servlet.http.HttpServletRequest
     */
    public static <R> void injectAllContext(R request, Setter<R> setter, InjectContext injectContext) {
        // Common fields are written before trace fields. injectContext must be non-null, but its
        // trace context is passed on unchecked.
        injectCommonContext(request, setter);
        injectTraceContext(request, setter, injectContext.getTraceContext());
    }

    /**
     * 用于从请求中获取字符串的获取器
     *
     * @param <R> 请求类型
     */
    public interface Getter<R> {

        /**
         * 用于传递信息（TraceId和Context信息）的获取器
         *
         * @param request 请求
         * @param name    取哪个字段
         * @return 字段中值
         */
        String get(R request, String name);
    }

    /**
     * 往请求中设置的设置器
     *
     * @param <R> 请求类型
     */
    public interface Setter<R> {

        /**
         * 用于传递信息（TraceId和Context信息）的设置器
         *
         * @param request 请求
         * @param name    设置哪个字段
         * @param value   设置的字段值
         */
        void put(R request, String name, String value);
    }
}
