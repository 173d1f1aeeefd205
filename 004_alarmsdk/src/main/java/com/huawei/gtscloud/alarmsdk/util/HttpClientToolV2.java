/*
 * Wraps one pooled Apache HttpClient behind a process-wide instance and offers GET, POST, PUT and
 * DELETE helpers that each return a detached HttpResponseDAO. getInstance(SSLContext) must run
 * first to build the client. The no-argument getInstance only hands back the instance that call
 * stored. Each full verb method builds its request, copies the header map onto it, attaches a
 * per-request timeout config, executes it, and passes the response to getResult. getResult copies
 * status, headers, version, reason phrase and the UTF-8 body before the finally block closes the
 * response. The shorter overloads fill in the 30-second defaults, and the multipart overloads
 * build a body and delegate to the full post.
 */
package com.huawei.gtscloud.alarmsdk.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.classic.methods.HttpDelete;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.entity.mime.ContentBody;
import org.apache.hc.client5.http.entity.mime.FileBody;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.socket.ConnectionSocketFactory;
import org.apache.hc.client5.http.socket.PlainConnectionSocketFactory;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.config.Registry;
import org.apache.hc.core5.http.config.RegistryBuilder;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.util.Timeout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * httpclient 工具类，请勿修改！！
 *
 */
public class HttpClientToolV2 {
    private static final Logger LOGGER = LoggerFactory.getLogger(HttpClientToolV2.class);

    /**
     * Shared instance stored by getInstance(SSLContext). It is volatile so a new value is visible
     * across threads, and both accessors also synchronize on the class.
     */
    private static volatile HttpClientToolV2 HTTP_CLIENT_TOOL_V2;

    /**
     * Created once in the constructor and shared by every request made through this instance; its
     * connection pool serves concurrent calls.
     */
    private CloseableHttpClient httpClient;

    /**
     * socket习惯 30秒
     */
    public static final int DEFAULT_SOCKET_TIMEOUT = 30000;
    /**
     * connectionTimeout习惯 30秒
     */
    public static final int DEFAULT_CONNECTION_TIMEOUT = 30000;

    /**
     * 最大超时时长，1小时
     */
    public static final int MAX_TIMEOUT = 3600000;

    /**
     * 构建线程安全的httpClient
     */
    private HttpClientToolV2(SSLContext sslContext) {
        // HTTPS connections use the caller's SSLContext and plain HTTP is also registered, so the
        // URL scheme alone picks the socket factory.
        SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext);
        Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("https", sslsf).register("http", new PlainConnectionSocketFactory()).build();

        // The pool allows at most 200 open connections in total and 20 to any single host route,
        // and extra requests wait for a free connection.
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(
                socketFactoryRegistry);

        // 将最大连接数增加
        connectionManager.setMaxTotal(200);
        // 将每个路由基础的连接增加
        connectionManager.setDefaultMaxPerRoute(20);

        // These 15-second values are only the client default. Every verb method here sets its own
        // config through setRequestConfig, which takes the place of this default for that request.
        RequestConfig config = RequestConfig.custom().setConnectTimeout(Timeout.ofSeconds(15L))
                .setConnectionRequestTimeout(Timeout.ofSeconds(15L)).setResponseTimeout(Timeout.ofSeconds(15L)).build();

        httpClient = null;

        httpClient = HttpClientBuilder.create().setDefaultRequestConfig(config).setConnectionManager(connectionManager)
                .build();
    }

    /**
     * 使用给定的证书信息创建实例，每次调用都会重新创建；
     * sslContext 为空时返回已初始化的实例
     *
     * @param sslContext 证书信息
     * @return HttpClientToolV2
     * @throws AlmSdkException sslContext 为空且尚未初始化时抛出异常
     */
    public static synchronized HttpClientToolV2 getInstance(SSLContext sslContext) throws AlmSdkException {
        // A null context does not replace anything: it returns the stored instance, or throws if
        // none has been built yet.
        if (null == sslContext) {
            return getInstance();
        }
        // Each non-null context builds a fresh client and pool and replaces the shared instance.
        // References that callers already hold keep using the earlier client.
        HTTP_CLIENT_TOOL_V2 = new HttpClientToolV2(sslContext);
        return HTTP_CLIENT_TOOL_V2;
    }

    /**
     * 获取已初始化的实例
     *
     * @return HTTP_CLIENT_TOOL_V2
     * @throws AlmSdkException 未调用getInstance(SSLContext)抛出异常
     */
    public static synchronized HttpClientToolV2 getInstance() throws AlmSdkException {
        if (null == HTTP_CLIENT_TOOL_V2) {
            throw new AlmSdkException("HttpClientToolV2 is not init yet, " + "please use getInstance(SSLContext) first!");
        }
        return HTTP_CLIENT_TOOL_V2;
    }

    /**
     * post 请求
     *
     * @param url 地址
     * @param headers header
     * @param httpEntity body
     * @param socketTimeout socket 超时时长
     * @param connectTimeout connectionTimeout 超时时长
     * @return HttpResponseDAO
     * @throws IOException 请求异常
     */
    public HttpResponseDAO post(String url, Map<String, String> headers, HttpEntity httpEntity, Integer socketTimeout,
            Integer connectTimeout) throws IOException {
        // Declared outside the try so the finally block can close it even when getResult fails.
        CloseableHttpResponse response = null;
        try {
            HttpPost httpPost = new HttpPost(url);
            // Only the post slot is non-null, so setHeaders applies the map to this request alone;
            // a null map adds no headers.
            setHeaders(null, httpPost, null, headers);
            // Null or out-of-range timeouts are replaced by the 30-second defaults inside
            // setRequestConfig.
            setRequestConfig(null, httpPost, null, null, socketTimeout, connectTimeout);
            // A null entity sends the POST with no body.
            if (null != httpEntity) {
                httpPost.setEntity(httpEntity);
            }
            response = httpClient.execute(httpPost);
            // The body is read completely into the result before the finally block closes the
            // response.
            return getResult(response, null);
        } catch (IOException | ParseException E) {
            // Any I/O or parse failure, including one raised while reading the body, is logged and
            // rethrown as a new IOException carrying only this fixed message.
            LOGGER.error("http client post request get error.");
            throw new IOException("http client post request get error.");
        } finally {
            try {
                // The response is null when execute itself failed, so there is nothing to close.
                if (response != null) {
                    response.close();
                }
            } catch (IOException E) {
                // A close failure is logged and swallowed. It therefore neither hides a returned
                // result nor replaces an exception already being thrown.
                LOGGER.info("response close Exception");
            }
        }
    }

    /**
     * delete请求
     *
     * @param url 地址
     * @param headers header
     * @param httpEntity body
     * @param socketTimeout 超时时长
     * @param connectTimeout connectionTimeout
     * @return HttpResponseDAO
     * @throws IOException 请求异常
     */
    public HttpResponseDAO delete(String url, Map<String, String> headers, HttpEntity httpEntity, Integer socketTimeout,
            Integer connectTimeout) throws IOException {
        CloseableHttpResponse response = null;
        try {
            // Follows the same flow as post: headers, timeouts, optional body, execute, copy the
            // result, then close.
            HttpDelete httpDelete = new HttpDelete(url);
            setHeaders(null, null, httpDelete, headers);
            setRequestConfig(null, null, httpDelete, null, socketTimeout, connectTimeout);
            if (null != httpEntity) {
                httpDelete.setEntity(httpEntity);
            }
            response = httpClient.execute(httpDelete);
            return getResult(response, null);
        } catch (IOException | ParseException E) {
            // The original cause is replaced by a fixed DELETE message, as in the other verbs.
            LOGGER.error("http client delete request get error.");
            throw new IOException("http client delete request get error.");
        } finally {
            try {
                if (response != null) {
                    response.close();
                }
            } catch (IOException e) {
                LOGGER.info("response close Exception");
            }
        }
    }

    /**
     * 使用文件上传
     * 上传文件时，参数文件的key是 file
     *
     * @param url 地址
     * @param headers header
     * @param file 文件
     * @return HttpResponseDAO
     * @throws IOException 请求异常
     */
    public HttpResponseDAO post(String url, Map<String, String> headers, File file) throws IOException {
        // The file is added as a single multipart part named "file". Its contents are read when
        // the request is sent, not here.
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.addPart("file", new FileBody(file));
        HttpEntity httpEntity = builder.build();
        return post(url, headers, httpEntity, DEFAULT_SOCKET_TIMEOUT, DEFAULT_CONNECTION_TIMEOUT);
    }

    /**
     * post 请求，使用默认超时时长
     *
     * @param url 地址
     * @param headers header
     * @param httpEntity body
     * @return HttpResponseDAO
     * @throws IOException 请求异常
     */
    public HttpResponseDAO post(String url, Map<String, String> headers, HttpEntity httpEntity) throws IOException {
        return post(url, headers, httpEntity, DEFAULT_SOCKET_TIMEOUT, DEFAULT_CONNECTION_TIMEOUT);
    }

    /**
     * put 请求
     *
     * @param url 地址
     * @param headers header
     * @param httpEntity body
     * @param socketTimeout socket 超时时长
     * @param connectTimeout connectionTimeout 超时时长
     * @return HttpResponseDAO
     * @throws IOException 请求异常
     */
    public HttpResponseDAO put(String url, Map<String, String> headers, HttpEntity httpEntity, Integer socketTimeout,
            Integer connectTimeout) throws IOException {
        CloseableHttpResponse response = null;
        try {
            HttpPut httpPut = new HttpPut(url);
            // PUT has its own header helper because setHeaders has no HttpPut parameter. Null
            // headers are skipped there.
            setPutHeaders(httpPut, headers);
            // HttpPut fills the fourth request slot of setRequestConfig.
            setRequestConfig(null, null, null, httpPut, socketTimeout, connectTimeout);
            if (null != httpEntity) {
                httpPut.setEntity(httpEntity);
            }
            response = httpClient.execute(httpPut);
            return getResult(response, null);
        } catch (IOException | ParseException E) {
            // Failures are logged and rethrown with a fixed PUT message.
            LOGGER.error("http client put request get error.");
            throw new IOException("http client put request get error.");
        } finally {
            try {
                if (response != null) {
                    response.close();
                }
            } catch (IOException e) {
                LOGGER.info("response close Exception");
            }
        }
    }

    /**
     * put 请求
     *
     * @param url 地址
     * @param headers header
     * @param httpEntity body
     * @return HttpResponseDAO
     * @throws IOException 请求异常
     */
    public HttpResponseDAO put(String url, Map<String, String> headers, HttpEntity httpEntity) throws IOException {
        return put(url, headers, httpEntity, DEFAULT_SOCKET_TIMEOUT, DEFAULT_CONNECTION_TIMEOUT);
    }

    /**
     * get 请求
     *
     * @param url 地址
     * @param headers header
     * @param params 参数
     * @param socketTimeout socket 超时时长
     * @param connectTimeout connectionTimeout 超时时长
     * @return HttpResponseDAO
     * @throws IOException 请求异常
     */
    public HttpResponseDAO get(String url, Map<String, String> headers, Map<String, String> params,
            Integer socketTimeout, Integer connectTimeout) throws IOException {
        CloseableHttpResponse response = null;
        try {
            // With null params the URL is used exactly as given.
            if (null != params) {
                // Keys and values are URL encoded as UTF-8, and a null value becomes the
                // text "null". Example: {a=1, b=2} gives "?a=1&b=2" once the trailing "&" is
                // removed. An empty map leaves just "?", which the substring cuts to "", so the
                // URL is unchanged.
                StringBuffer sb = new StringBuffer("?");
                for (Entry<String, String> entry : params.entrySet()) {
                    String key = entry.getKey();
                    sb.append(URLEncoder.encode(String.valueOf(key), "UTF-8")).append("=");
                    String value = entry.getValue();
                    sb.append(URLEncoder.encode(String.valueOf(value), "UTF-8")).append("&");
                }
                String paramString = sb.substring(0, sb.length() - 1);

                // The query is appended verbatim, so the url passed in must not already carry a
                // query string.
                url += paramString;
            }
            // The URL now includes the encoded query, if any.
            HttpGet httpGet = new HttpGet(url);
            setHeaders(httpGet, null, null, headers);
            setRequestConfig(httpGet, null, null, null, socketTimeout, connectTimeout);
            response = httpClient.execute(httpGet);
            return getResult(response, null);
        } catch (IOException | ParseException E) {
            LOGGER.error("http client get request get error.");
            throw new IOException("http client get request get error.");
        } finally {
            try {
                if (response != null) {
                    response.close();
                }
            } catch (IOException e) {
                LOGGER.info("response close Exception");
            }
        }
    }

    /**
     * get请求
     *
     * @param url 地址
     * @param headers header
     * @return HttpResponseDAO
     * @throws IOException 请求异常
     */
    public HttpResponseDAO get(String url, Map<String, String> headers) throws IOException {
        // Passing null params means no query string is added.
        return get(url, headers, null, DEFAULT_SOCKET_TIMEOUT, DEFAULT_CONNECTION_TIMEOUT);
    }

    /**
     * get 请求
     *
     * @param url 地址
     * @param headers header
     * @param params 参数
     * @return HttpResponseDAO
     * @throws IOException 请求异常
     */
    public HttpResponseDAO get(String url, Map<String, String> headers, Map<String, String> params) throws IOException {
        return get(url, headers, params, DEFAULT_SOCKET_TIMEOUT, DEFAULT_CONNECTION_TIMEOUT);
    }

    /**
     * 使用 multipart 上传
     * 各部分的key分别是 sceneFile、itemFile、projectId
     *
     * @param url 地址
     * @param headers header
     * @param sceneFile 文件
     * @param itemFile 文件
     * @param projectId 普通参数
     * @return HttpResponseDAO
     * @throws IOException 请求异常
     */
    public HttpResponseDAO post(String url, Map<String, String> headers, ContentBody sceneFile, ContentBody itemFile,
            ContentBody projectId) throws IOException {
        // The three parts are added under fixed names in this order, and the full post then sends
        // them with the default timeouts.
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.addPart("sceneFile", sceneFile);
        builder.addPart("itemFile", itemFile);
        builder.addPart("projectId", projectId);
        HttpEntity httpEntity = builder.build();
        return post(url, headers, httpEntity, DEFAULT_SOCKET_TIMEOUT, DEFAULT_CONNECTION_TIMEOUT);
    }

    /**
     * delete请求
     *
     * @param url 地址
     * @param headers header
     * @param httpEntity body
     * @return HttpResponseDAO
     * @throws IOException 请求异常
     */
    public HttpResponseDAO delete(String url, Map<String, String> headers, HttpEntity httpEntity) throws IOException {
        return delete(url, headers, httpEntity, DEFAULT_SOCKET_TIMEOUT, DEFAULT_CONNECTION_TIMEOUT);
    }

    /**
     * 打印http请求返回值
     *
     * @param response 返回值
     */
    public static void printLogForResponse(HttpResponseDAO response) {
        // A null response is only warned about, and nothing else is logged.
        if (null == response) {
            LOGGER.warn("http response is null...");
            return;
        }
        // Every field is logged at warn level, so the whole response body reaches the log whenever
        // this is called.
        LOGGER.warn("response http code:{}", response.getHttpCode());
        LOGGER.warn("response version:{}", response.getVersion());
        LOGGER.warn("response ReasonPhrase:{}", response.getResponsePhrase());
        // The header list is logged only when the response has headers; each one is written as
        // name = value, separated by semicolons.
        if (null != response.getHeaders() && response.getHeaders().length > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("response headers :");
            for (Header header : response.getHeaders()) {
                sb.append(header.getName()).append(" = ").append(header.getValue()).append(" ; ");
            }
            LOGGER.warn(sb.toString());
        }
        LOGGER.warn("response body :{}", response.getResponseBody());
    }

    /**
     * 返回值 Header 中取值
     *
     * @param headers 返回值的 headers
     * @param name 你要找的 headers
     * @return 如果未找到，则返回 null
     */
    public static Header getHeader(Header[] headers, String name) {
        // Null or empty headers, or a blank name, give null without any scan.
        if (null == headers || headers.length == 0 || StringUtils.isBlank(name)) {
            return null;
        }
        // The name is trimmed and compared ignoring case, so " content-type" matches
        // "Content-Type". The first match in array order is returned.
        String tmpName = name.trim();
        for (Header header : headers) {
            if (header.getName().equalsIgnoreCase(tmpName)) {
                return header;
            }
        }
        return null;
    }

    /**
     * Applies the map to whichever request argument is non-null. setHeader replaces any header of
     * the same name already on that request, and a null map changes nothing.
     */
    private static void setHeaders(HttpGet httpGet, HttpPost httpPost, HttpDelete httpDelete,
            Map<String, String> maps) {
        if (null != maps) {
            if (null != httpGet) {
                for (Entry<String, String> entry : maps.entrySet()) {
                    httpGet.setHeader(entry.getKey(), entry.getValue());
                }
            }
            if (null != httpPost) {
                for (Entry<String, String> entry : maps.entrySet()) {
                    httpPost.setHeader(entry.getKey(), entry.getValue());
                }
            }
            if (null != httpDelete) {
                for (Entry<String, String> entry : maps.entrySet()) {
                    httpDelete.setHeader(entry.getKey(), entry.getValue());
                }
            }
        }

    }

    /**
     * PUT counterpart of setHeaders. It does nothing if either the map or the request is null.
     */
    private static void setPutHeaders(HttpPut httpPut, Map<String, String> maps) {
        if (null != maps && null != httpPut) {
            for (Entry<String, String> entry : maps.entrySet()) {
                httpPut.setHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Builds a fresh RequestConfig, so settings not set here, such as the connection-request
     * timeout, come from RequestConfig's own defaults rather than the constructor's config.
     */
    private static void setRequestConfig(HttpGet httpGet, HttpPost httpPost, HttpDelete httpDelete, HttpPut httpPut,
            Integer socketTimeout, Integer connectTimeout) {
        RequestConfig.Builder customReqConf = RequestConfig.custom();

        // The accepted range is 1 to 3,600,000 ms. For example, null, 0 or 4,000,000 become 30,000
        // ms, while 5,000 stays 5,000 ms.
        if (null == socketTimeout || socketTimeout < 1 || socketTimeout > MAX_TIMEOUT) {
            socketTimeout = DEFAULT_SOCKET_TIMEOUT;
        }
        if (null == connectTimeout || connectTimeout < 1 || connectTimeout > MAX_TIMEOUT) {
            connectTimeout = DEFAULT_CONNECTION_TIMEOUT;
        }

        // Both values are treated as milliseconds.
        Timeout timeout1 = Timeout.ofMilliseconds(socketTimeout);
        Timeout timeout2 = Timeout.ofMilliseconds(connectTimeout);
        // socketTimeout bounds the wait for the server's response.
        customReqConf.setResponseTimeout(timeout1);
        // connectTimeout bounds how long establishing a new connection may take.
        customReqConf.setConnectTimeout(timeout2);

        // Only the non-null request receives the config. Each branch builds its own RequestConfig
        // from the same builder.
        if (null != httpGet) {
            httpGet.setConfig(customReqConf.build());
        }

        if (null != httpPost) {
            httpPost.setConfig(customReqConf.build());
        }
        if (null != httpDelete) {
            httpDelete.setConfig(customReqConf.build());
        }
        if (null != httpPut) {
            httpPut.setConfig(customReqConf.build());
        }
    }

    /**
     * Copies status, headers, version and reason phrase into a new HttpResponseDAO. With a
     * non-empty path it streams the body into that file and leaves responseBody unset; otherwise
     * it reads the body as UTF-8 text.
     */
    private static HttpResponseDAO getResult(CloseableHttpResponse response, String path)
            throws IOException, ParseException {
        HttpResponseDAO httpResponseDAO = new HttpResponseDAO();
        HttpEntity entity = response.getEntity();
        httpResponseDAO.setHttpCode(response.getCode());
        // HttpResponseDAO.setHeaders copies each header into a new BasicHeader, so the result
        // stays readable after the response is closed.
        httpResponseDAO.setHeaders(response.getHeaders());
        httpResponseDAO.setVersion(response.getVersion());
        httpResponseDAO.setResponsePhrase(response.getReasonPhrase());
        if (StringUtils.isNotEmpty(path)) {
            // Both streams close when the block ends, and any read or write failure is rethrown
            // with a fixed message.
            try (InputStream in = entity.getContent(); FileOutputStream fos = new FileOutputStream(path)) {
                // Copies the body in 1024-byte chunks until read returns -1 at the end of the
                // stream.
                byte[] bytes = new byte[1024];
                int len = 0;
                while ((len = in.read(bytes)) != -1) {
                    fos.write(bytes, 0, len);
                }
            } catch (IOException e) {
                throw new IOException("output file error!");
            }
        } else {
            // A response without an entity leaves responseBody null.
            if (null != entity) {
                httpResponseDAO.setResponseBody(EntityUtils.toString(entity, Charset.forName("UTF-8")));
                // consume releases the already-read entity so its connection can return to the
                // pool.
                EntityUtils.consume(entity);
            }
        }
        return httpResponseDAO;
    }
}
