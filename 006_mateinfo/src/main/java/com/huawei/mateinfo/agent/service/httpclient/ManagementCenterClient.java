/*
 * Sends HTTPS requests to the management center and turns its error responses into exceptions. The
 * constructor fixes the client configuration and TLS checks by orchestrator edition. Outside user
 * login, it then fills the shared context with proxy and server credentials. The underlying client
 * is fetched from CachedHttpClientFactory by key on each use. Response checks map 401, 407, 403,
 * other non-200 codes and HTML login pages to exceptions, resetting credentials or starting a new
 * login where auth has failed. For parsed 500 bodies, specific error codes are picked out before a
 * generic failure.
 */
package com.huawei.mateinfo.agent.service.httpclient;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.mateinfo.agent.config.HttpUrlHolder;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.service.ResponseMessage;
import com.huawei.mateinfo.agent.service.login.GamResponseHandler;
import com.huawei.mateinfo.ipa.common.agent.OrchestratorEdition;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;
import com.huawei.mateinfo.ipa.common.utils.PasswordUtil;
import com.huawei.mateinfo.ipa.runtime.http.CachedHttpClientFactory;
import com.huawei.mateinfo.ipa.runtime.http.CustomBasicScheme;
import com.huawei.mateinfo.ipa.runtime.http.HttpClientConfig;
import com.huawei.mateinfo.ipa.runtime.http.HttpRuntimeException;
import com.huawei.mateinfo.ipa.runtime.http.ProxyConfig;
import com.huawei.mateinfo.ipa.runtime.http.SSLConfig;
import com.huawei.mateinfo.ipa.ssl.IPACertificateVerifier;
import com.huawei.mateinfo.sdk.common.errorcode.ErrorCode;
import com.huawei.us.common.url.UsUriUtils;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.CredentialsProvider;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * send request for api of ipa java sdk server
 *
 */
public class ManagementCenterClient extends AbstractHttpClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(ManagementCenterClient.class);

    /**
     * A 403 with this reason phrase is reported as a risk page the user must confirm, not as a
     * permission error.
     */
    private static final String PROXY_WARNING_PAGE = "Proxy_WarningPage";
    private SSLConfig sslConfig;
    private HttpClientConfig httpClientConfig;
    /**
     * Cache key under which CachedHttpClientFactory holds the underlying client; instances with
     * the same key share it.
     */
    private String key;

    public ManagementCenterClient(String key, OrchestratorEdition edition) {
        this(key, null, null, edition);
    }

    /**
     * Only CLOUD requests carry the tenant header, and all editions share the retry strategy
     * singleton. Credentials are set up only when not in user login. If both accessId and
     * secretKey are empty, the configured user and password are used; if only one is empty, the
     * given pair is kept.
     */
    public ManagementCenterClient(String key, String accessId, String secretKey, OrchestratorEdition edition) {
        HttpClientConfig httpClientConfig = HttpClientConfig.defaultConfig();
        if (edition == OrchestratorEdition.CLOUD) {
            httpClientConfig.setInterceptor(new AgentInterceptor());
        }
        httpClientConfig.setHttpRequestRetryStrategy(IpaHttpRequestRetryStrategy.getInstance());
        setProxy(httpClientConfig);
        SSLConfig sslConfig = buildSSLConfig(edition);
        this.httpClientConfig = httpClientConfig;
        this.sslConfig = sslConfig;
        this.key = key;
        context = HttpClientContext.create();
        // The target host is always https on the configured server host and port. setAuthCache
        // registers its auth scheme against this host, so the host must be set before
        // initCredentials runs.
        host = new HttpHost("https", getServerHost(), getServerPort());
        if (!RPAConfiguration.isUserLogin()) {
            if (StringUtils.isEmpty(accessId) && StringUtils.isEmpty(secretKey)) {
                accessId = getUser();
                secretKey = getPassword();
            }
            initCredentials(edition, accessId, secretKey);
        }
    }

    @Override
    protected CloseableHttpClient getHttpClient() {
        try {
            // Looked up on every call rather than stored in a field, so each request uses whatever
            // the cache holds for the key at that time.
            return CachedHttpClientFactory.getInstance().getClient(key, httpClientConfig, sslConfig);
        } catch (ExecutionException e) {
            throw new AgentRuntimeException("Create httpclient occur exception", e);
        }
    }

    private void setProxy(HttpClientConfig config) {
        ProxyConfig proxyConfig = getProxyConfig();
        if (proxyConfig != null) {
            config.setProxyConfig(proxyConfig);
        }
    }

    /**
     * Every edition loads the agent keystore with the decrypted password. LITE adds host name
     * verification tied to the orchestrator id, CLOUD adds AgentTrustStrategy, and other editions
     * get neither.
     */
    private SSLConfig buildSSLConfig(OrchestratorEdition edition) {
        SSLConfig sslConfig = new SSLConfig();
        sslConfig.setKeystorePwd(PasswordUtil.decrypt(RPAConfiguration.getString("rpa.jks.password")).toCharArray());
        sslConfig.setKeystorePath(UserPaths.AGENT_KEYSTORE_FILE);
        if (edition == OrchestratorEdition.LITE) {
            sslConfig.setVerifyHostName(true);
            sslConfig.setHostnameVerifier(new IPACertificateVerifier(RPAConfiguration.getString("rpa.orchestrator.id")));
        } else if (edition == OrchestratorEdition.CLOUD) {
            sslConfig.setTrustStrategy(new AgentTrustStrategy());
        }
        return sslConfig;
    }

    /**
     * Order matters: setProxyContext installs a new credentials provider, and setCloudContext adds
     * the server credentials into that provider. Run in the other order, the server credentials
     * would be lost.
     */
    private void initCredentials(OrchestratorEdition edition, String accessId, String secretKey) {
        setProxyContext();
        if (edition == OrchestratorEdition.CLOUD) {
            setCloudContext(accessId, secretKey);
        }
        setAuthCache(edition, accessId, secretKey);
    }

    /**
     * Always replaces the context's provider, even when there is no proxy, which drops any
     * credentials set before.
     */
    private void setProxyContext() {
        BasicCredentialsProvider credentialsProviders = new BasicCredentialsProvider();
        ProxyConfig proxyConfig = getProxyConfig();
        if (proxyConfig != null) {
            HttpHost proxyHost = new HttpHost(proxyConfig.getHost(), proxyConfig.getPort());
            credentialsProviders.setCredentials(new AuthScope(proxyHost),
                    new UsernamePasswordCredentials(proxyConfig.getUsername(), proxyConfig.getPassword().toCharArray()));
            setProxyAuthCache(proxyConfig);
        }
        context.setCredentialsProvider(credentialsProviders);
    }

    /**
     * Registers a basic scheme primed with the proxy credentials for the proxy host.
     */
    private void setProxyAuthCache(ProxyConfig proxyConfig) {
        CustomBasicScheme basicAuth = new CustomBasicScheme();
        basicAuth.initPreemptive(new UsernamePasswordCredentials(proxyConfig.getUsername(), proxyConfig.getPassword().toCharArray()));
        HttpHost proxyHost = new HttpHost(proxyConfig.getHost(), proxyConfig.getPort());
        context.resetAuthExchange(proxyHost, basicAuth);
    }

    private void setCloudContext(String accessId, String secretKey) {
        BasicCredentialsProvider basicCredentialsProvider = new BasicCredentialsProvider();
        CredentialsProvider credentialsProviders = context.getCredentialsProvider();
        // Reuses the provider from setProxyContext when it is a BasicCredentialsProvider, so proxy
        // and server credentials sit side by side.
        if (credentialsProviders instanceof BasicCredentialsProvider) {
            basicCredentialsProvider = (BasicCredentialsProvider) credentialsProviders;
        }
        basicCredentialsProvider.setCredentials(new AuthScope(getServerHost(), getServerPort()),
                new UsernamePasswordCredentials(accessId, secretKey.toCharArray()));
        context.setCredentialsProvider(basicCredentialsProvider);
    }

    /**
     * Only CLOUD primes the scheme with the access pair; other editions register an unprimed basic
     * scheme for the server host.
     */
    private void setAuthCache(OrchestratorEdition edition, String accessId, String secretKey) {
        CustomBasicScheme basicAuth = new CustomBasicScheme();
        if (edition == OrchestratorEdition.CLOUD) {
            basicAuth.initPreemptive(new UsernamePasswordCredentials(accessId, secretKey.toCharArray()));
        }
        context.resetAuthExchange(host, basicAuth);
    }

    @Override
    protected String getProtocol() {
        return "https://";
    }

    @Override
    public String getUploadServiceUri(String folder) {
        // The folder is appended as given and then normalized; for folder logs the result is the
        // upload URL followed by ?folder=logs.
        return UsUriUtils.normalize(HttpUrlHolder.uploadUrl() + "?folder=" + folder);
    }

    @Override
    protected void checkRpaResponse(String uri, CloseableHttpResponse response)
        throws IOException, ParseException {
        checkResponse(uri, response, true);
    }

    @Override
    protected void checkResponse(String uri, CloseableHttpResponse response, boolean isRpaServiceRequest)
        throws IOException, ParseException {
        // Checks run in order and each failing check throws: 401/407, then 403, then any other
        // non-200, then the HTML check. A response that passes them all returns normally.
        int responseCode = response.getCode();
        // 401或者407都需要重新验证。401 code 表示的是auth验证错误，407：代理端口验证错误
        if (responseCode == 401 || responseCode == 407) {
            resetAuthCache();
            LOGGER.error("Auth failed:{}", EntityUtils.toString(response.getEntity()));
            throw new HttpRuntimeException("Auth failed and reset auth cache, response status is：" + responseCode,
                responseCode);
        }
        if (responseCode == 403) {
            // The reason phrase separates a proxy risk page from a plain missing URL permission;
            // both cases throw with the URI attached.
            if (PROXY_WARNING_PAGE.equals(response.getReasonPhrase())) {
                LOGGER.error("Request to url:{} failed cause need to accept the risk by clicking the confirm button on the Example Corp risk website.", uri);
                throw new HttpRuntimeException("Request to url:[" + uri
                    + "] failed, because need to accept the risk by clicking the confirm button on the Example Corp risk website.", responseCode, uri);
            }
            LOGGER.error("Request to url:{} failed cause lack of url permission", uri);
            throw new HttpRuntimeException("Request to url:[" + uri
                + "] failed, because access user lack of url permission.Please add the url permission for the access user in orchestrator", responseCode, uri);
        }
        if (responseCode != 200) {
            // handleErrorResponse throws on every path, so the HTML check below only ever sees a
            // 200.
            handleErrorResponse(uri, response, responseCode);
        }
        // A 200 HTML body on a service call is treated as a login page, so auth is reset. A
        // missing entity or content type is not treated as HTML.
        if (isRpaServiceRequest && response.getEntity() != null
            && StringUtils.contains(response.getEntity().getContentType(), "text/html")) {
            resetAuthCache();
            LOGGER.error("Response content type is text/html.");
            throw new HttpRuntimeException("Response content type is text/html. Auth reset.");
        }
    }

    /**
     * handle token login failed
     *
     * @param responseEntityStr responseEntityStr
     */
    @Override
    public void handleTokenAuthFailed(String responseEntityStr) {
        ResponseMessage<Object> responseMessage;
        responseMessage = JsonUtils.parseObject(responseEntityStr, new ObjectResponseMessage());
        // Only error code 07170091 starts a new login; any other error, or a body with no error
        // field, is ignored.
        if (Objects.nonNull(responseMessage.getError())
                && "07170091".equals(responseMessage.getError().getCode())) {
            GamResponseHandler.retryLogin();
        }
    }

    /**
     * Reads the entity stream into a string once and hands that string on. Every path ends in an
     * exception. For 500, an unparsable body falls back to the generic error, a body with an i18n
     * key is thrown as is, and then ADC error codes are tried. Anything left gets the generic
     * error.
     */
    private void handleErrorResponse(String uri, CloseableHttpResponse response, int responseCode)
        throws IOException, ParseException {
        String responseEntityStr = EntityUtils.toString(response.getEntity());
        // 500 错误，解析内部错误码
        if (responseCode == 500) {
            ResponseMessage<Object> responseMessage;
            responseMessage = JsonUtils.parseObject(responseEntityStr, new ObjectResponseMessage());
            if (Objects.isNull(responseMessage)) {
                handleOtherErrorResponse(uri, 500, responseEntityStr);
            }
            handleRpaErrorResponse(responseMessage);
            handleAdcErrorResponse(uri, responseMessage);
        }
        handleOtherErrorResponse(uri, responseCode, responseEntityStr);
    }

    private void handleOtherErrorResponse(String uri, int responseCode, String responseEntityStr) {
        LOGGER.error("Request for uri:[{}] errorCode: [{}] response: {}", uri, responseCode, responseEntityStr);
        throw new HttpRuntimeException("Remote server response error,response status is：" + responseCode, responseCode);
    }

    /**
     * A non-empty i18n key makes the whole response message the content of the exception.
     */
    private void handleRpaErrorResponse(ResponseMessage<Object> responseMessage) {
        if (StringUtils.isNotEmpty(responseMessage.getI18nKey())) {
            throw new AgentRuntimeException(responseMessage);
        }
    }

    private void handleAdcErrorResponse(String uri, ResponseMessage<Object> responseMessage) {
        ErrorCode error = responseMessage.getError();
        if (Objects.isNull(error)) {
            return;
        }
        // A blank or null code becomes empty, so the equals checks below cannot fail on null.
        String errorCode = StringUtils.getIfBlank(error.getCode(), () -> "");
        if (errorCode.equals("07170091")) {
            // token 会话过期错误码，即gam会话过期代理ticket失效才弹框
            // machine登录模式下或者其他登录类型都不处理，直接弹出错误提示
            if (!RPAConfiguration.isUserLogin()) {
                throw new AgentRuntimeException("connection.message.machine.token.auth.failed");
            }
            // Under user login a new login is started, and the method still goes on to the generic
            // exception at the end.
            GamResponseHandler.retryLogin();
        }
        if (errorCode.equals("03230007")) {
            throw new AgentRuntimeException("connection.message.machine.account.no.bind");
        }
        String message = error.getMessage();
        String solution = error.getSolution();
        LOGGER.error("Request for uri:[{}] response: {}", uri, error.toString());
        // Message and solution are concatenated with no separator between them.
        throw new AgentRuntimeException("Call adc service exception:" + message + solution);
    }


    /**
     * A named subclass, so that Jackson keeps the full generic type ResponseMessage<Object> when
     * parsing.
     */
    private static class ObjectResponseMessage extends TypeReference<ResponseMessage<Object>> {
    }

    @Override
    public void resetAuthCache() {
        // Machine login rebuilds credentials from the configured user and password; any other mode
        // starts a fresh login instead of touching the context.
        if (RPAConfiguration.isMachineLogin()) {
            resetAuthCache(getUser(), getPassword());
        } else {
            // 重新登录
            GamResponseHandler.retryLogin();
        }
    }

    @Override
    public void resetAuthCache(String accessId, String secretKey) {
        // Clearing the old provider is followed by initCredentials, which installs a new provider
        // anyway. The edition is read again from configuration rather than kept from construction.
        CredentialsProvider credentialsProvider = context.getCredentialsProvider();
        if (credentialsProvider instanceof BasicCredentialsProvider) {
            ((BasicCredentialsProvider) credentialsProvider).clear();
        }
        String edition = RPAConfiguration.getAgentEdition();
        initCredentials(OrchestratorEdition.get(edition), accessId, secretKey);
    }

}
