/*
 * Builds Apache HttpClient 5 request objects from a URL, a JSON string and an HTTP method. A
 * static map, filled once when the class loads, routes each supported method to its builder. POST,
 * PUT and DELETE send the JSON as a UTF-8 application/json body, while GET turns the top-level
 * fields of the JSON object into query parameters. Requests are only built here, not executed.
 */
package com.huawei.mateinfo.agent.util;

import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;

import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.classic.methods.HttpDelete;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.Method;
import org.apache.hc.core5.http.io.entity.ByteArrayEntity;
import org.apache.hc.core5.net.URIBuilder;

/**
 * @Description HttpRequest工具类
 */

public class HttpRequestUtils {

    /**
     * Only POST, GET, PUT and DELETE have builders. The map is written once in the static block
     * and only read after that.
     */
    private static final Map<Method, BiFunction<String, String, HttpUriRequestBase>> REQUEST_MAP = new HashMap<>();

    static {
        REQUEST_MAP.put(Method.POST, HttpRequestUtils::getRequestBasePost);
        REQUEST_MAP.put(Method.GET, HttpRequestUtils::getRequestBaseGet);
        REQUEST_MAP.put(Method.PUT, HttpRequestUtils::getRequestBasePut);
        REQUEST_MAP.put(Method.DELETE, HttpRequestUtils::getRequestBaseDelete);

    }

    public static HttpUriRequestBase getRequestBase(String url, String jsonContent, Method httpMethod) {
        return REQUEST_MAP.get(httpMethod).apply(url, jsonContent);
    }

    private static HttpUriRequestBase getRequestBasePost(String url, String jsonParam) {
        HttpUriRequestBase requestBase = new HttpPost(url);
        // The body is the JSON string encoded as UTF-8 bytes and labelled application/json.
        HttpEntity entity = new ByteArrayEntity(jsonParam.getBytes(StandardCharsets.UTF_8), ContentType.APPLICATION_JSON);
        requestBase.setEntity(entity);
        return requestBase;
    }


    private static HttpUriRequestBase getRequestBaseGet(String url, String jsonParam) {
        try {
            // URIBuilder keeps any query already present in the URL and encodes the added
            // parameters as UTF-8.
            URIBuilder uriBuilder = new URIBuilder(url, StandardCharsets.UTF_8);
            // A null or empty JSON string means a plain GET with no extra parameters.
            if (StringUtils.isEmpty(jsonParam)) {
                return new HttpGet(uriBuilder.build());
            }
            Map<String, Object> content = JsonUtils.parseToMap(jsonParam);
            for (Map.Entry<String, Object> entry : content.entrySet()) {
                uriBuilder.addParameter(entry.getKey(), entry.getValue().toString());
            }
            return new HttpGet(uriBuilder.build());
        } catch (URISyntaxException e) {
            // URL syntax errors are reported as AgentRuntimeException.
            throw new AgentRuntimeException("Failed to get url params string.");
        }
    }

    private static HttpUriRequestBase getRequestBasePut(String url, String jsonParam) {
        HttpUriRequestBase requestBase = new HttpPut(url);
        HttpEntity entity = new ByteArrayEntity(jsonParam.getBytes(StandardCharsets.UTF_8), ContentType.APPLICATION_JSON);
        requestBase.setEntity(entity);
        return requestBase;
    }

    private static HttpUriRequestBase getRequestBaseDelete(String url, String jsonParam) {
        // DELETE carries the JSON in the body like POST and PUT, unlike GET, which moves it into
        // the query.
        HttpUriRequestBase requestBase = new HttpDelete(url);
        HttpEntity entity = new ByteArrayEntity(jsonParam.getBytes(StandardCharsets.UTF_8), ContentType.APPLICATION_JSON);
        requestBase.setEntity(entity);
        return requestBase;
    }
}
