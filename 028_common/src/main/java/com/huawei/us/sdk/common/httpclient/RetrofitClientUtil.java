/*
 * Builds Retrofit service clients that talk HTTPS with client certificates to a backend whose
 * address comes from config or the environment. A single shared builder is created when the class
 * loads. Key material and then trust material are looked up through SslCommonUtil, each with a
 * preferred and a fallback source, and wired into an OkHttp client over a TLSv1.2 context with an
 * optional CRL. If any step fails, the builder stays null and getRetrofitClient returns null; it
 * also returns null when no base URL can be formed. callExecute returns the body for HTTP 200 and
 * otherwise throws an IOException carrying the error body.
 */
package com.huawei.us.sdk.common.httpclient;

import static com.huawei.us.sdk.common.constant.SdkConst.CLASSPATH_PREFIX;
import static com.huawei.us.sdk.common.constant.SdkConst.HTTPS_HEADER;
import static com.huawei.us.sdk.common.constant.SdkConst.HTTP_RESPONSE_SUCCESS;
import static com.huawei.us.sdk.common.constant.SdkConst.XMS_CRL_PATH;
import static com.huawei.us.sdk.common.constant.SdkConst.XMS_IP;
import static com.huawei.us.sdk.common.constant.SdkConst.XMS_NAMESPACE;
import static com.huawei.us.sdk.common.constant.SdkConst.XMS_PORT;
import static com.huawei.us.sdk.common.constant.SdkConst.XMS_SERVER_NAME;
import static com.huawei.us.sdk.common.constant.SdkConst.XMS_SERVER_PORT;
import static com.huawei.us.sdk.common.constant.SdkConst.XMS_SERVICE_URL;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.us.certverification.client.UsCertValidationSSLContextWrapper;
import com.huawei.us.certverification.util.CrlUtils;
import com.huawei.us.certverification.validation.UsX509TrustManager;
import com.huawei.us.sdk.common.config.SdkConfig;
import com.huawei.us.sdk.common.constant.SdkConst;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.Objects;
import java.util.Optional;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * RetrofitClientUtil
 */
public class RetrofitClientUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(RetrofitClientUtil.class);
    /**
     * Static fields initialize in text order, so LOGGER must stay above this field because the
     * builder methods log. A null result here lasts as long as the class is loaded; nothing
     * rebuilds it.
     */
    private static final Retrofit.Builder RETROFIT_CLIENT_BUILDER = getSslInitRetrofitBuilder();
    private static final int EXPECTED_BUFFER_DATA = 256;

    private static String getBaseUrl() {
        StringBuilder urlStrBuilder = new StringBuilder(EXPECTED_BUFFER_DATA).append(HTTPS_HEADER);

        String baseUrlIp = SdkConfig.getStringValueByName(XMS_IP, "");
        String baseUrlPort = SdkConfig.getStringValueByName(XMS_PORT, "");
        // Both values must be non-empty; an IP without a port falls through to the environment
        // variables.
        if (StringUtils.isNotEmpty(baseUrlIp) && StringUtils.isNotEmpty(baseUrlPort)) {
            return urlStrBuilder.append(baseUrlIp).append(":").append(baseUrlPort).toString();
        }

        String kcmsUrl = System.getenv(XMS_SERVICE_URL);
        if (StringUtils.isNotEmpty(kcmsUrl)) {
            return urlStrBuilder.append(kcmsUrl.trim()).toString();
        }
        // All three variables must be non-empty; each is read again and trimmed as it is appended.
        if (!StringUtils.isEmpty(System.getenv(XMS_SERVER_NAME))
            && !StringUtils.isEmpty(System.getenv(XMS_NAMESPACE))
            && !StringUtils.isEmpty(System.getenv(XMS_SERVER_PORT))) {
            urlStrBuilder.append(System.getenv(XMS_SERVER_NAME).trim());
            urlStrBuilder.append(".");
            urlStrBuilder.append(System.getenv(XMS_NAMESPACE).trim());
            urlStrBuilder.append(".svc.cluster.local:");
            urlStrBuilder.append(System.getenv(XMS_SERVER_PORT).trim());
            return urlStrBuilder.toString();
        }
        // The empty string means no address is available; getRetrofitClient turns it into null.
        return "";
    }

    /**
     * get rest client
     *
     * @param tClass class
     * @param <T> Class
     * @return client
     */
    public static <T> T getRetrofitClient(Class<T> tClass) {
        // A null builder means SSL setup failed when the class loaded, so callers must handle a
        // null client.
        if (Objects.isNull(RETROFIT_CLIENT_BUILDER)) {
            return null;
        }

        // https://xxxx:port
        String baseUrl = getBaseUrl();
        if (StringUtils.isEmpty(baseUrl)) {
            return null;
        }

        LOGGER.info("target url is:{}", baseUrl);
        // The shared builder is given the base URL on every call before build(), so each client
        // uses the address in effect at that moment. create returns an implementation of tClass's
        // annotated interface methods.
        return RETROFIT_CLIENT_BUILDER.baseUrl(baseUrl).build().create(tClass);
    }

    /**
     * get the success response body of call execute
     *
     * @param callSync call
     * @param <T> Class
     * @return Object
     * @throws IOException when the response is not 200, body content will be extracted and be thrown
     */
    public static <T> T callExecute(Call<T> callSync) throws IOException {
        // Runs synchronously on the calling thread; network failures surface here as IOException.
        Response<T> response = callSync.execute();
        if (HTTP_RESPONSE_SUCCESS == response.code()) {
            LOGGER.debug("retrofit: call url success");
            return response.body();
        }
        if (!Objects.isNull(response.errorBody())) {
            // The error body text becomes the exception message; ServerMetaConfig parses it as
            // JSON to detect a 404.
            throw new IOException(response.errorBody().string());
        }
        throw new IOException("unknown error");
    }

    private static Retrofit.Builder getSslInitRetrofitBuilder() {
        // When the variable is unset, relative config paths are resolved against "classpath:" by
        // SslCommonUtil.getPath.
        String sdkSecretFolderPath = Optional.ofNullable(System.getenv(SdkConst.XMS_SDK_SECRET_PATH)).orElse(CLASSPATH_PREFIX);

        // [1] find keystore from keystore path (higher priority)
        KeyManagerFactory keyManagerFactory = SslCommonUtil.getKeystoreFromKeystorePath(sdkSecretFolderPath);

        // [2] find keystore from private key and public key (lower priority)
        if (keyManagerFactory == null) {
            keyManagerFactory = SslCommonUtil.getKeystoreFromPrivateKeyPubKeyPath(sdkSecretFolderPath);
        }

        // No key material means no builder, so every later getRetrofitClient call returns null.
        if (keyManagerFactory == null) {
            LOGGER.error("cannot load key manager, did you correctly configure it?");
            return null;
        }

        // [3] find truststore from truststore path
        TrustManagerFactory trustManagerFactory = SslCommonUtil.getTruststoreFromTruststorePath(sdkSecretFolderPath);

        // [4] find truststore from trust cert path
        if (trustManagerFactory == null) {
            trustManagerFactory = SslCommonUtil.getTruststoreFromCertPath(sdkSecretFolderPath);
        }

        if (trustManagerFactory == null) {
            LOGGER.error("cannot load trust manager, did you correctly configure it?");
            return null;
        }

        // The factories are reduced to their manager arrays, and these arrays are what the SSL
        // context and the trust manager wrapper receive.
        return getRetrofitBuilderByManagers(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers());
    }

    private static Retrofit.Builder getRetrofitBuilderByManagers(KeyManager[] keyManagers, TrustManager[] trustManagers) {
        LOGGER.debug("init Retrofit");
        // An empty trust manager array also leaves the builder null.
        if (ArrayUtils.isEmpty(trustManagers)) {
            LOGGER.error("trust manager is null, abort");
            return null;
        }

        // Optional: null when XMS_CRL_PATH is unset.
        String crlPath = Optional.ofNullable(System.getenv(XMS_CRL_PATH)).orElse(null);

        try {
            // The TLS protocol version is fixed at TLSv1.2 here.
            UsCertValidationSSLContextWrapper sslContextWrapper = UsCertValidationSSLContextWrapper.getInstance("TLSv1.2");
            sslContextWrapper.init(keyManagers, trustManagers, null, crlPath);
            SSLContext sslContext = sslContextWrapper.getSslContext();
            // OkHttp's two-argument sslSocketFactory takes an X509TrustManager alongside the
            // factory; a UsX509TrustManager is built from the same trust managers and the CRL read
            // from crlPath.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .sslSocketFactory(sslContext.getSocketFactory(), new UsX509TrustManager(trustManagers, CrlUtils.readCrlFile(crlPath)) { })
                    .build();

            // Jackson is set to NON_NULL, so null fields are left out of serialized request
            // bodies.
            return new Retrofit.Builder()
                    .addConverterFactory(JacksonConverterFactory.create(new ObjectMapper()
                        .setSerializationInclusion(JsonInclude.Include.NON_NULL)))
                    .client(okHttpClient);
        } catch (NoSuchAlgorithmException | KeyManagementException | CertificateException | IOException | CRLException e) {
            // The exception is not logged; any of these failures leaves the builder null.
            LOGGER.error("init ssl context failed");
            return null;
        }
    }
}
