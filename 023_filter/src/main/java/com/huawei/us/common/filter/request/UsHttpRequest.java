package com.huawei.us.common.filter.request;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.util.StreamUtils;

/**
 * Request wrapper that caches the body, so it can be read again by the checks and by the
 * application, and still serves the form parameters of a url-encoded body.
 */
public class UsHttpRequest extends HttpServletRequestWrapper {
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";

    /**
     * The body is read once in the constructor; every stream and reader replays it from the start.
     */
    private final byte[] body;

    private final Map<String, String[]> parameters;

    /**
     * Reads the whole body of the request.
     *
     * @param request the request
     * @throws IOException if the body cannot be read
     */
    public UsHttpRequest(HttpServletRequest request) throws IOException {
        super(request);
        body = StreamUtils.copyToByteArray(request.getInputStream());
        // Once the body is read the container gives only the query string parameters.
        Map<String, List<String>> params = new LinkedHashMap<>();
        // Values are copied into mutable lists so form fields from the body can be appended after
        // the container's parameters.
        request.getParameterMap().forEach((name, values) -> params.put(name, new ArrayList<>(Arrays.asList(values))));
        String contentType = request.getContentType();
        // Only url-encoded forms are parsed. startsWith also accepts a type with "; charset=..."
        // after it, and the fixed locale keeps the lower-casing independent of the default locale.
        if (contentType != null && contentType.toLowerCase(Locale.ENGLISH).startsWith(FORM_CONTENT_TYPE)
            && body.length > 0) {
            String charset = getCharacterEncoding();
            // ISO-8859-1 maps each byte to one char, so percent escapes survive until URLDecoder
            // decodes them with the request charset. For example, "item=blue+shirt&size=42" gives
            // item "blue shirt" and size "42".
            for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
                // Empty pairs, as in "a=1&&b=2" or from a trailing '&', are skipped.
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
                // A pair without '=' gives the name an empty value.
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset);
                // A repeated name keeps all of its values, in order of arrival.
                params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }
        parameters = new LinkedHashMap<>();
        params.forEach((name, values) -> parameters.put(name, values.toArray(new String[0])));
    }

    @Override
    public String getCharacterEncoding() {
        String encoding = super.getCharacterEncoding();
        // UTF-8 is assumed when the request names no encoding; the form parsing and getReader both
        // use this.
        return encoding == null ? StandardCharsets.UTF_8.name() : encoding;
    }

    @Override
    public ServletInputStream getInputStream() {
        // Each call starts a new stream at position 0, so the body can be read any number of
        // times.
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        return new ServletInputStream() {
            @Override
            public int read() {
                return in.read();
            }

            @Override
            public int read(byte[] b, int off, int len) {
                return in.read(b, off, len);
            }

            @Override
            public boolean isFinished() {
                return in.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                // Non-blocking reads with a listener are not supported on the cached body.
                throw new UnsupportedOperationException("The body is already cached.");
            }
        };
    }

    @Override
    public BufferedReader getReader() throws UnsupportedEncodingException {
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(body), getCharacterEncoding()));
    }

    @Override
    public String getParameter(String name) {
        String[] values = parameters.get(name);
        return values == null || values.length == 0 ? null : values[0];
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        return Collections.unmodifiableMap(parameters);
    }

    @Override
    public Enumeration<String> getParameterNames() {
        return Collections.enumeration(parameters.keySet());
    }

    @Override
    public String[] getParameterValues(String name) {
        String[] values = parameters.get(name);
        // A copy is returned, so a caller changing the array does not change what later calls see.
        return values == null ? null : values.clone();
    }
}
