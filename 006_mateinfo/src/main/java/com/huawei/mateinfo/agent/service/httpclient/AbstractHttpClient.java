/*
 * Sends HTTP requests to a management server whose address, port and credentials come from
 * RPAConfiguration, and leaves the protocol, the client instance, token-failure handling and
 * response checks to subclasses. Each public operation builds an absolute URL through createUrl
 * and adds login headers through handleUserLogin. It then runs the request on getHttpClient() with
 * the shared host and context fields and passes the response to checkRpaResponse or checkResponse
 * before it reads the body. JSON calls all end in sendRequest, and downloads all end in one
 * downloadFile that picks a target under a base directory and streams the body into it. Uploads
 * build multipart bodies and either parse the reply or return it as text.
 */
package com.huawei.mateinfo.agent.service.httpclient;

import com.google.common.collect.Lists;
import com.huawei.mateinfo.agent.config.HttpUrlHolder;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.exception.CertNotTrustedException;
import com.huawei.mateinfo.agent.service.ResponseMessage;
import com.huawei.mateinfo.agent.service.login.LoginLifeCycleManager;
import com.huawei.mateinfo.agent.util.HttpRequestUtils;
import com.huawei.mateinfo.ipa.common.agent.TaskResultMessage;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;
import com.huawei.mateinfo.ipa.common.utils.ThreadUtils;
import com.huawei.mateinfo.ipa.runtime.http.ProxyConfig;
import com.huawei.us.common.url.UsUriUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.entity.mime.FileBody;
import org.apache.hc.client5.http.entity.mime.HttpMultipartMode;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.entity.mime.StringBody;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.RequestFailedException;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HeaderElement;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.HttpRequest;
import org.apache.hc.core5.http.Method;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.ProtocolException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.support.ClassicRequestBuilder;
import org.apache.hc.core5.http.message.BasicHeader;
import org.apache.hc.core5.http.message.BasicHeaderValueParser;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.apache.hc.core5.http.message.ParserCursor;
import org.apache.hc.core5.net.InetAddressUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defined some common functions.
 */
public abstract class AbstractHttpClient implements AgentHttpClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractHttpClient.class);

    /**
     * Compared by exact equality with a RequestFailedException message in uploadFile, to tell an
     * aborted upload from other failures.
     */
    private static final String HTTP_ABORT_MSG = "Request aborted";

    /**
     * Sent as the limitSize text field of every uploadFile request; its unit is not fixed here.
     */
    public static final int FILE_LIMIT = 200;

    public static final String ZIP_TYPE = "zip";

    /**
     * Part name under which all three upload paths send the file content.
     */
    public static final String RPA_UPLOAD_FILE_KEY = "file";

    /**
     * Passed together with host to every execute call in this class; neither field is assigned
     * here.
     */
    protected HttpClientContext context;

    protected HttpHost host;

    /**
     * The two credential getters read through getDecryptString, while host and port below are read
     * as plain values.
     */
    protected String getUser() {
        return RPAConfiguration.getDecryptString("rpa.management.machine.username");
    }

    protected String getPassword() {
        return RPAConfiguration.getDecryptString("rpa.management.machine.password");
    }

    protected String getServerHost() {
        return RPAConfiguration.getString("rpa.management.ip");
    }

    /**
     * createUrl appends the port only when it is greater than zero, so zero or a negative value
     * leaves the scheme's default port.
     */
    protected int getServerPort() {
        return RPAConfiguration.getInt("rpa.management.port");
    }

    /**
     * Changes the given request in place, so it must run before execute; when user login is off it
     * adds nothing at all.
     */
    private void handleUserLogin(HttpRequest request) {
        if (!RPAConfiguration.isUserLogin()) {
            return;
        }

        // 请求国际化统一消息提示
        if (isGamRequest(request)) {
            // Turns the default locale into the hyphen form, e.g. zh_CN becomes zh-CN.
            request.addHeader("Accept-Language", Locale.getDefault().toString().replaceAll("_", "-"));
        }

        // 使用GAM的场景，在每个请求增加Authorization头信息
        if (StringUtils.isNotBlank(LoginLifeCycleManager.getAccessToken())) {
            // AccessToken刷新中阻塞其他线程获取token，除了刷新AccessToken的线程外
            while (LoginLifeCycleManager.isRefresh() && !Thread.currentThread().getName().contains("Token-Refresh")) {
                // Polls every five seconds while a token refresh is running, so the header added
                // below carries the new token; the refreshing thread is recognised by
                // "Token-Refresh" in its name and passes through, or it would wait on itself.
                ThreadUtils.sleep(TimeUnit.SECONDS.toMillis(5));
            }
            // The token is read again after the wait instead of reusing the value checked above,
            // and it is sent as the bare header value with no scheme prefix.
            request.addHeader("Authorization", LoginLifeCycleManager.getAccessToken());
        }
    }

    /**
     * 是否与GAM相关的请求
     */
    private boolean isGamRequest(HttpRequest request) {
        // Exact string match between the request URI and the three configured URLs; a URI that
        // differs in any character, such as an added query string, is not treated as a GAM
        // request.
        return HttpUrlHolder.registerUrl().equals(request.getRequestUri())
                || HttpUrlHolder.accessTokenUrl().equals(request.getRequestUri())
                || HttpUrlHolder.logoutUrl().equals(request.getRequestUri());
    }

    /**
     * Returns null when proxying is disabled, so callers must treat null as no proxy; otherwise it
     * builds the config from four settings, of which only the password is decrypted.
     */
    protected ProxyConfig getProxyConfig() {
        if (!RPAConfiguration.isProxyEnabled()) {
            return null;
        }

        String host = RPAConfiguration.getString("rpa.proxy.host");
        int port = RPAConfiguration.getInt("rpa.proxy.port");
        String user = RPAConfiguration.getString("rpa.proxy.username");
        String password = RPAConfiguration.getDecryptString("rpa.proxy.password");

        return new ProxyConfig(host, port, user, password);
    }

    @Override
    public String sendJsonRequest(String uri, String jsonString) {
        // The two-argument form defaults to POST.
        return this.sendJsonRequest(uri, jsonString, Method.POST);
    }

    @Override
    public String sendJsonRequest(String uri, String jsonString, Method httpMethod) {
        // Null headers means only the JSON content type and the login headers are sent.
        return sendJsonRequest(uri, jsonString, httpMethod, null);
    }

    @Override
    public String sendJsonRequest(String uri, String jsonString, Method httpMethod, List<Header> headers) {
        return sendRequest(uri, jsonString, httpMethod, headers);
    }

    /**
     * Order matters here: URL, request, JSON Content-Type, caller headers, login headers, execute,
     * status check, body read, token-failure check; the body is returned only when both checks
     * return normally.
     */
    protected String sendRequest(String uri, String jsonString, Method httpMethod, List<Header> headers) {
        String url = createUrl(uri);
        HttpUriRequestBase baseRequest = HttpRequestUtils.getRequestBase(url, jsonString, httpMethod);
        baseRequest.addHeader("Content-Type", "application/json;charset=utf-8");

        // Caller headers are appended with addHeader, so a caller's own Content-Type adds a second
        // header instead of replacing the JSON one.
        Optional.ofNullable(headers).ifPresent(x -> x.forEach(baseRequest::addHeader));
        // Login headers go after the caller's, and this call may block while a token refresh runs.
        handleUserLogin(baseRequest);
        // try-with-resources closes the response once the body has been read into a String.
        try (CloseableHttpResponse response = getHttpClient().execute(host, baseRequest, context)) {
            // 检查http请求相应是否异常
            checkRpaResponse(url, response);
            String responseEntityStr = EntityUtils.toString(response.getEntity());
            // 检查http请求结果中token认证失败
            handleTokenAuthFailed(responseEntityStr);
            return responseEntityStr;
        } catch (SSLException e) {
            Throwable cause = e.getCause();
            if (cause instanceof CertNotTrustedException) {
                throw (CertNotTrustedException) cause;
            }

            throw new AgentRuntimeException("connection.message.ssl.error", e);
        } catch (IOException e) {
            throw new AgentRuntimeException("connection.message.unknown.error", e);
        } catch (ParseException e) {
            throw new AgentRuntimeException("Failed to execute response entity.", e);
        }
    }

    protected abstract void handleTokenAuthFailed(String responseEntityStr);

    /**
     * Example: with host fe80::1, port 8443 and uri "api/x" the result is the protocol followed by
     * [fe80::1]:8443/api/x; getProtocol's value sits directly before the host, so it must hold any
     * separator such as "://".
     */
    protected String createUrl(String uri) {
        StringBuilder sb = new StringBuilder(getProtocol());
        String host = getServerHost();
        // Brackets an IPv6 literal so its colons cannot be read as the port separator.
        if (InetAddressUtils.isIPv6Address(host)) {
            host = "[" + host + "]";
        }
        sb.append(host);
        int port = getServerPort();
        if (port > 0) {
            sb.append(":").append(port);
        }
        // A blank uri gives just protocol, host and port; a uri without a leading slash gets one
        // added.
        if (StringUtils.isNotBlank(uri)) {
            if (!StringUtils.startsWith(uri, "/")) {
                sb.append("/");
            }
            sb.append(uri);
        }

        return sb.toString();
    }

    protected abstract String getProtocol();

    /**
     * Parses Content-Disposition into elements and returns the first filename parameter found,
     * URL-decoded as UTF-8, e.g. filename=a%20b.zip gives "a b.zip"; if none has one it throws.
     */
    private String getFileName(CloseableHttpResponse response) throws ProtocolException {
        Header header = response.getHeader("Content-Disposition");
        String value = header.getValue();
        BasicHeaderValueParser basicHeaderValueParser = BasicHeaderValueParser.INSTANCE;
        HeaderElement[] headerElements = basicHeaderValueParser
                .parseElements(value, new ParserCursor(0, value.length()));
        for (HeaderElement headerElement : headerElements) {
            NameValuePair fileNamePair = headerElement.getParameterByName("filename");
            if (Objects.nonNull(fileNamePair)) {
                // 对URL解码
                try {
                    // URLDecoder also turns '+' into a space, so a header name a+b.txt is saved as
                    // "a b.txt".
                    return URLDecoder.decode(fileNamePair.getValue(), StandardCharsets.UTF_8.name());
                } catch (UnsupportedEncodingException e) {
                    throw new AgentRuntimeException("Failed to download file cause file name decode error.");
                }
            }
        }

        throw new AgentRuntimeException("Failed to download file cause file name is empty.");
    }

    @Override
    public File downloadFileByPost(String attachmentId, String folder, String customValue, String localFilePath) {
        // No batch id is given, so only attachmentId and folder go into the query.
        String uri = buildDownloadUrl(null, attachmentId, folder);
        HttpPost post = new HttpPost(createUrl(uri));

        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
        multipartEntityBuilder.setCharset(StandardCharsets.UTF_8);
        // customValue travels as a multipart text field in the POST body.
        multipartEntityBuilder.addTextBody("customValue", customValue);
        HttpEntity reqEntity = multipartEntityBuilder.build();
        post.setEntity(reqEntity);
        HttpRequestContext.updateCurrentRequest(post);

        // isFile is false, so localFilePath is treated as a directory and the file name comes from
        // Content-Disposition.
        return downloadFile(uri, post, localFilePath, false);
    }

    private File downloadFile(String url, ClassicHttpRequest httpRequest, String filePath, boolean isFile) {
        // A null save name means the file name is always taken from the response header.
        return downloadFile(url, httpRequest, filePath, isFile, null);
    }

    private File downloadFile(String url, ClassicHttpRequest httpRequest, String filePath, boolean isFile,
                              String saveFileName) {
        // Declared outside the try so the finally block can close it; that block runs after
        // try-with-resources has already closed the response.
        InputStream input = null;
        handleUserLogin(httpRequest);
        try (CloseableHttpResponse response = getHttpClient().execute(host, httpRequest, context)) {
            // The subclass check runs first, so an error status can be rejected before anything is
            // written to disk.
            checkRpaResponse(url, response);

            HttpEntity entity = response.getEntity();
            input = entity.getContent();

            // A content type of exactly "application/json" is taken as a server error body, which
            // is logged, and the download fails; the test is string equality, so a value with a
            // charset parameter does not match.
            if ("application/json".equals(entity.getContentType())) {
                String responseStr = EntityUtils.toString(entity);
                LOGGER.error("Failed to download file:" + responseStr);
                throw new AgentRuntimeException("Failed to download file");
            }

            // With isFile true this path is the target file itself; otherwise it is the base
            // directory for the name resolved below.
            File newFile = CommonFileTool.newFile(filePath);
            if (!isFile) {
                // An explicit saveFileName wins over the header name, which is how
                // downloadFileFromAdc2 names its file.
                String fileName = StringUtils.isNotBlank(saveFileName) ? saveFileName : getFileName(response);
                Path baseDir = Paths.get(CommonFileTool.getCanonicalPath(newFile)).normalize();
                Path target = Paths.get(baseDir.toString(), fileName).normalize();
                // Example: base /data/dl with name ../x.zip normalises to /data/x.zip, outside the
                // base, and is rejected; name "." normalises to the base itself and is rejected
                // too.
                if (!target.startsWith(baseDir) || target.equals(baseDir)) {
                    throw new AgentRuntimeException("Failed to download file cause file name is invalid.");
                }
                newFile = target.toFile();
            }

            // 创建父目录
            if (!newFile.getParentFile().exists()) {
                CommonFileTool.mkdirs(newFile.getParentFile());
            }

            // Streams the content that is already open into the file; the stream itself is closed
            // in the finally block.
            CommonFileTool.writeStreamToFile(input, newFile);
            return newFile;
        } catch (IOException e) {
            LOGGER.error("Failed to execute request.", e);
            // The cause is logged here but not attached to the thrown exception.
            throw new AgentRuntimeException("Failed to execute request.");
        } catch (ParseException e) {
            LOGGER.error("Failed to parse response entity.", e);
            throw new AgentRuntimeException("Failed to execute response entity.");
        } catch (ProtocolException e) {
            LOGGER.error("Failed to get response header.", e);
            throw new AgentRuntimeException("Failed to get response header.");
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    LOGGER.error("Failed to close inputstream.", e);
                }
            }
        }
    }

    @Override
    public File downloadByGet(String url, String filePath, boolean isFile) {
        // The absolute URL is used for the request, but the relative url is what checkRpaResponse
        // receives.
        HttpGet httpGet = new HttpGet(createUrl(url));

        return downloadFile(url, httpGet, filePath, isFile);
    }

    @Override
    public void downloadByGet(String url, String filePath) {
        // isFile is true, so filePath is the full target path and no response header is read.
        File file = downloadByGet(url, filePath, true);
        if (Objects.isNull(file)) {
            LOGGER.warn("Failed to download file.");
        }
    }

    /**
     * Null batchId or attachmentId is left out, while folder is always added; e.g. (null, "7",
     * "docs") gives the download URL plus ?attachmentId=7&folder=docs before normalisation, and a
     * null folder shows up as a bare "folder" with no '='.
     */
    @Override
    public String buildDownloadUrl(String batchId, String attachmentId, String folder) {
        List<NameValuePair> params = Lists.newArrayList();
        if (batchId != null) {
            params.add(new BasicNameValuePair("batchId", batchId));
        }
        if (attachmentId != null) {
            params.add(new BasicNameValuePair("attachmentId", attachmentId));
        }
        params.add(new BasicNameValuePair("folder", folder));
        String paramStr = buildUrlParamStr(params);
        return UsUriUtils.normalize(HttpUrlHolder.downloadUrl() + "?" + paramStr);
    }

    @Override
    public String uploadFile(String filePath, String folder) {
        return uploadFile(filePath, null, folder, false);
    }

    /**
     * Parses the body as a ResponseMessage and returns its result; a body that parses to null
     * gives null, and with throwEx a null result becomes an exception that carries the server's
     * message.
     */
    @Override
    public String uploadFile(String filePath, Map<String, String> jsonParams, String folder, boolean throwEx) {
        String uri = getUploadServiceUri(folder);
        HttpPost post = new HttpPost(createUrl(uri));
        handleUserLogin(post);

        Map<String, String> otherParam = new HashMap<>();
        // limitSize goes as a plain text part, and each jsonParams entry becomes its own
        // application/json part.
        otherParam.put("limitSize", String.valueOf(FILE_LIMIT));
        MultipartEntityBuilder multipartEntityBuilder = getMultipartEntityBuilder(RPA_UPLOAD_FILE_KEY, filePath,
                otherParam, jsonParams);

        HttpEntity reqEntity = multipartEntityBuilder.build();
        post.setEntity(reqEntity);
        // The request is registered before execution, and the finally block removes it whether the
        // upload succeeds or fails.
        HttpRequestContext.updateCurrentRequest(post);
        try (CloseableHttpResponse response = getHttpClient().execute(host, post, context)) {
            HttpEntity entity = response.getEntity();
            String entityJson = EntityUtils.toString(entity);
            ResponseMessage<String> responseMessage = JsonUtils.parseObject(entityJson,
                    new ResponseMessageString());
            if (responseMessage == null) {
                return null;
            }

            if (throwEx && Objects.isNull(responseMessage.getResult())) {
                throw new AgentRuntimeException(responseMessage.getMessage());
            }

            return responseMessage.getResult();
        } catch (RequestFailedException e) {
            LOGGER.error("Failed to execute request.", e);
            if (e.getMessage().equals(HTTP_ABORT_MSG)) {
                throw new AgentRuntimeException("error.http.aborted");
            }

            throw new AgentRuntimeException(TaskResultMessage.FAILED_UPLOAD_FAIL.getMessage());
        } catch (IOException e) {
            LOGGER.error("Failed to execute request.", e);
            throw new AgentRuntimeException(TaskResultMessage.FAILED_UPLOAD_FAIL.getMessage());
        } catch (ParseException e) {
            LOGGER.error("Failed to parse response entity.", e);
            throw new AgentRuntimeException(TaskResultMessage.FAILED_UPLOAD_FAIL.getMessage(), e);
        } finally {
            HttpRequestContext.removeCurrentRequest();
        }
    }

    /**
     * The file part goes in first, then the plain text fields, then each JSON value as an
     * application/json part; a null map adds nothing.
     */
    private MultipartEntityBuilder getMultipartEntityBuilder(String fileKey, String filePath,
                                                             Map<String, String> textBody,
                                                             Map<String, String> jsonBody) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setCharset(StandardCharsets.UTF_8);

        // 把文件加到HTTP的post请求中
        FileBody fileBody = new FileBody(CommonFileTool.newFile(filePath));
        // setMode applies to the whole builder, not only to this part.
        builder.addPart(fileKey, fileBody).setMode(HttpMultipartMode.LEGACY);

        Optional.ofNullable(textBody).ifPresent(x -> x.forEach(builder::addTextBody));
        Optional.ofNullable(jsonBody).ifPresent(x -> x.forEach((k, v) -> {
            StringBody stringBody = new StringBody(v, ContentType.APPLICATION_JSON);
            builder.addPart(k, stringBody);
        }));
        return builder;
    }

    private MultipartEntityBuilder getMultipartEntityBuilder(String fileKey, String filePath) {
        // File part only, with no extra fields.
        return getMultipartEntityBuilder(fileKey, filePath, null, null);
    }

    @Override
    public String uploadAppModelFile(String filePath, String appName) {
        // Sends a single-file multipart POST to the app-model upload URL with folder set to
        // appName, and hands it to doUploadFileToApp for execution.
        String uri = HttpUrlHolder.uploadAppModelFile() + "?folder=" + appName;
        String url = createUrl(uri);
        HttpPost httpPost = new HttpPost(url);
        handleUserLogin(httpPost);

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setCharset(StandardCharsets.UTF_8);

        // 把文件加到HTTP的post请求中
        FileBody fileBody = new FileBody(CommonFileTool.newFile(filePath));
        builder.addPart(RPA_UPLOAD_FILE_KEY, fileBody).setMode(HttpMultipartMode.LEGACY);

        HttpEntity reqEntity = builder.build();
        httpPost.setEntity(reqEntity);

        return doUploadFileToApp(url, httpPost);
    }

    /**
     * Checks the response with isRpaServiceRequest false and returns the raw body text; any I/O or
     * parse failure becomes the upload-failed message, and the request is deregistered in finally.
     */
    private String doUploadFileToApp(String url, HttpPost httpPost) {
        HttpRequestContext.updateCurrentRequest(httpPost);
        try (CloseableHttpResponse response = getHttpClient().execute(host, httpPost, context)) {
            checkResponse(url, response, false);
            HttpEntity entity = response.getEntity();

            return EntityUtils.toString(entity);
        } catch (IOException | ParseException e) {
            LOGGER.error("Failed to execute request.", e);
            throw new AgentRuntimeException(TaskResultMessage.FAILED_UPLOAD_FAIL.getMessage());
        } finally {
            HttpRequestContext.removeCurrentRequest();
        }
    }

    @Override
    public String uploadFileToAdc2(String filePath, String fileToken) {
        String url = createUrl(HttpUrlHolder.app2FileUploadUrl());
        HttpPost httpPost = new HttpPost(url);
        handleUserLogin(httpPost);

        MultipartEntityBuilder builder = getMultipartEntityBuilder(RPA_UPLOAD_FILE_KEY, filePath);

        HttpEntity httpEntity = builder.build();
        // setHeader replaces any earlier header of the same name, so exactly one file token is
        // sent.
        httpPost.setHeader("mateinfo-file-token", fileToken);
        httpPost.setEntity(httpEntity);

        return doUploadFileToApp(url, httpPost);
    }

    @Override
    public String downloadFileFromAdc2(String savePath, String fileToken, String fileName) {
        List<NameValuePair> params = Lists.newArrayList();
        // file_name is form-encoded into the query by buildUrlParamStr.
        params.add(new BasicNameValuePair("file_name", fileName));
        String paramStr = buildUrlParamStr(params);
        String url = createUrl(HttpUrlHolder.app2FileDownloadUrl() + "?" + paramStr);
        ClassicHttpRequest httpRequest = ClassicRequestBuilder.get()
                .setUri(url)
                .build();
        httpRequest.addHeader(new BasicHeader("mateinfo-file-token", fileToken));

        // fileName is also passed as the save name, so Content-Disposition is not read, but the
        // path-containment check still applies to it.
        File file = downloadFile(url, httpRequest, savePath, false, fileName);
        return CommonFileTool.getCanonicalPath(file);
    }

    /**
     * Renders the pairs as a UTF-8 form-encoded string joined by '&', e.g. [(file_name, "a
     * b.txt")] gives file_name=a+b.txt.
     */
    private String buildUrlParamStr(List<NameValuePair> params) {
        try {
            return EntityUtils.toString(new UrlEncodedFormEntity(params, StandardCharsets.UTF_8));
        } catch (IOException e) {
            LOGGER.error("Failed to get url params string", e);
            throw new AgentRuntimeException("Failed to get url params string");
        } catch (ParseException e) {
            LOGGER.error("Failed to parse url param", e);
            throw new AgentRuntimeException("Failed to parse url param");
        }
    }

    @Override
    public String downloadAppModelFile(String savePath, String batchId, String attachmentId, String appName) {
        String uri = createUrl(HttpUrlHolder.downloadAppModelFile() + "?folder=" + appName);
        // For a POST without an entity, ClassicRequestBuilder sends these parameters as a
        // form-encoded body instead of in the query.
        ClassicHttpRequest httpRequest = ClassicRequestBuilder.post().setUri(uri)
                .addParameter("batchId", batchId)
                .addParameter("attachmentId", attachmentId).build();

        // savePath is a directory; the name comes from Content-Disposition, and the canonical path
        // of the written file is returned.
        File file = downloadFile(uri, httpRequest, savePath, false);
        return CommonFileTool.getCanonicalPath(file);
    }

    /**
     * 检查RPA服务的响应，默认不做处理，由各子类自行处理
     *
     * @param baseUrl 请求地址
     * @param response http响应
     * @throws IOException 读取响应失败
     * @throws ParseException 解析响应失败
     */
    protected void checkRpaResponse(String baseUrl, CloseableHttpResponse response) throws IOException, ParseException {
    }

    /**
     * 检查http响应，默认不做处理，由各子类自行处理
     */
    protected void checkResponse(String baseUrl, CloseableHttpResponse response, boolean isRpaServiceRequest)
            throws IOException, ParseException {
    }

    /**
     * Called once per request by every send, upload and download path here.
     */
    protected abstract CloseableHttpClient getHttpClient();
}
