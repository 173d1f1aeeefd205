/*
 * Keeps the HTTP request being sent in two stores: a ThreadLocal that only the same thread can
 * read, and a map keyed by thread name through which other threads can look a request up. Setters
 * and removers are paired per store. updateCurrentRequest writes only the map, and the
 * one-argument removeCurrentRequest clears only the map.
 */
package com.huawei.mateinfo.agent.service.httpclient;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.hc.client5.http.classic.methods.HttpUriRequest;

/**
 * 线程内保存 request请求信息
 *
 */
public class HttpRequestContext {
    private static ThreadLocal<HttpUriRequest> currentRequest = new ThreadLocal<>();
    /**
     * Keyed by thread name, so threads sharing a name overwrite each other. Access is synchronized
     * for concurrent writers.
     */
    private static Map<String, HttpUriRequest> threadRequest = Collections.synchronizedMap(new HashMap<>());

    public static void setCurrentRequest(HttpUriRequest request) {
        currentRequest.set(request);
    }

    public static HttpUriRequest getCurrentRequest() {
        return currentRequest.get();
    }

    public static void removeCurrentRequest() {
        currentRequest.remove();
    }

    public static void removeCurrentRequest(String threadName) {
        threadRequest.remove(threadName);
    }

    public static void updateCurrentRequest(HttpUriRequest httpRequest) {
        threadRequest.put(Thread.currentThread().getName(), httpRequest);
    }

    public static HttpUriRequest getHttpRequest(String threadName) {
        return threadRequest.get(threadName);
    }
}
