package com.huawei.gtscloud.alarmsdk.util;

import com.huawei.gtscloud.alarmsdk.alarmsender.service.HttpsRequestFactory;
import com.huawei.gtscloud.alarmsdk.entity.UserKey;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.NoHttpResponseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignerTool {
    private static final Logger logger = LoggerFactory.getLogger(SignerTool.class);

    private static final String SEPARATOR = "/";
    private static final String HMAC_SHA_256 = "HmacSHA256";
    private static final String LINE_SEPARATOR = "\n";
    private static final String HWS_NAME = "HWS";
    private static final String HWS_TERMINATOR = "hws_request";
    private static final String HWS_SIGNING_ALGORITHM = "HWS-HMAC-SHA256";

    /**
     * Unchecked wrapper for algorithm-lookup or key errors from hash and sign, so the signing
     * helpers need not declare checked security exceptions.
     */
    private static class SignerException extends RuntimeException {
        private static final long serialVersionUID = -3969682087559186025L;

        SignerException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private SignerTool() {
    }

    /**
     * Builds the signature in three stages: a canonical request, a string to sign that embeds the
     * canonical request's SHA-256, and an HMAC over that string with a key derived from the
     * secret. The date stamp and the timestamp both come from currentTime, which the callers also
     * put in X-Hws-Date.
     */
    private static String generateIdentitySign(Map<String, String> headers, String contentText, String url, String currentTime,
            UserKey userKey) {
        String regionName = "cn-north-1";
        String serviceName = "kube-system";
        String formattedSigningDate = SignerUtils.formatDateStamp(SignerUtils.parseMillis(currentTime));
        // Scope is date/region/service/terminator; for a date stamp D it reads
        // D/cn-north-1/kube-system/hws_request, and the same four parts, in the same order, feed
        // the key chain below.
        String scope = formattedSigningDate
            + SEPARATOR
            + regionName
            + SEPARATOR
            + serviceName
            + SEPARATOR
            + HWS_TERMINATOR;
        // Lines are: the method; the URL-encoded path with a slash appended; an empty query line;
        // one lower-cased name:value line per header; a blank line, because the header block
        // already ends in a newline; the semicolon-joined header names; and the hex SHA-256 of the
        // body. For the four token headers the names line is accept;content-type;host;x-hws-date.
        String canonicalRequest = "POST" + '\n' + SignerUtils.urlEncode(URI.create(url).getPath() + SEPARATOR, true) + '\n' + '\n'
            + getSortedHeaderString(headers) + '\n' + getSortedHeaderKeys(headers) + '\n'
            + SignerUtils.toHex(hash(contentText));

        String stringToSign =
            HWS_SIGNING_ALGORITHM + LINE_SEPARATOR + SignerUtils.formatTimestamp(SignerUtils.parseMillis(currentTime)) +
                LINE_SEPARATOR + scope + LINE_SEPARATOR + SignerUtils.toHex(hash(canonicalRequest));
        // Each step keys HMAC-SHA256 with the previous output, starting from the prefixed, trimmed
        // secret, so reordering the steps or the scope parts yields a different signing key.
        byte[] keySecret = (HWS_NAME + userKey.getSk().trim()).getBytes(StandardCharsets.UTF_8);
        byte[] keyDate = sign(formattedSigningDate, keySecret);
        byte[] keyRegion = sign(regionName, keyDate);
        byte[] keyService = sign(serviceName, keyRegion);
        byte[] keySigning = sign(HWS_TERMINATOR, keyService);

        byte[] signature = sign(stringToSign, keySigning);
        // Only the trimmed AK appears in the returned header; the SK is used only to derive the
        // key.
        return buildAuthorizationHeader(headers, signature, userKey.getAk().trim(), scope);
    }

    /**
     * Same flow as the project-scoped getTokenByAksk that takes an HttpClientToolV2, except the
     * request body scopes the token to a domain name instead of a project.
     */
    public static String getTokenByAkskForDomain(UserKey userKey, String host, String domainName, HttpClientToolV2 httpClientToolV2) {
        String content = "{\"auth\":{\"identity\":{\"methods\":[\"hw_access_key\"],\"hw_access_key\":{\"access\":{\"key\":\"" +
            userKey.getAk() + "\"}}},\"scope\":{\"domain\":{\"name\":\"" + domainName + "\"}}}}";
        return getTokenByContent(userKey, host, content, httpClientToolV2);
    }

    private static String getTokenByContent(UserKey userKey, String host, String content, HttpClientToolV2 httpClientToolV2) {
        // One timestamp string feeds both the X-Hws-Date header and the signature, so the two
        // cannot disagree.
        String currentTime = SignerUtils.formatTimestamp(System.currentTimeMillis());
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json;charset=UTF-8");
        headers.put("X-Hws-Date", currentTime);
        headers.put("Host", host);
        String url = "https://" + host + "/v3/auth/tokens";
        // Signing runs before X-Identity-Sign is put into the map, so that header is not among the
        // signed headers. A SignerException thrown here is outside the try and reaches the caller.
        headers.put("X-Identity-Sign", SignerTool.generateIdentitySign(headers, content, url, currentTime, userKey));
        try {
            HttpResponseDAO httpResponseDAO = httpClientToolV2.post(url, headers, new StringEntity(content, StandardCharsets.UTF_8));
            // Any code outside 200 to 299 yields null after the response is logged; for example,
            // 401 returns null while 201 continues.
            if (httpResponseDAO.getHttpCode() < 200 || httpResponseDAO.getHttpCode() > 299) {
                logger.error("http response is not 2XX, getTokenByContent failed!");
                HttpClientToolV2.printLogForResponse(httpResponseDAO);
                return null;
            }
            Header responseHeader = HttpClientToolV2.getHeader(httpResponseDAO.getHeaders(), "X-Subject-Token");
            if (null == responseHeader || StringUtils.isBlank(responseHeader.getValue())) {
                logger.error("Get token by ak sk failed, header:'X-Subject-Token' is null!");
                return null;
            } else {
                return responseHeader.getValue();
            }
        } catch (IOException e) {
            logger.error("Get token by ak sk failed(SSL open)!");
            return null;
        }
    }

    public static String getTokenByAksk(UserKey userKey, String host, String projectName, HttpClientToolV2 httpClientToolV2) {
        return getTokenByContent(userKey, host, getSignContent(userKey.getAk(), projectName), httpClientToolV2);
    }

    /**
     * Produces the project-scoped request body, with ak and projectName inserted verbatim between
     * the quotes.
     */
    private static String getSignContent(String ak, String projectName) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{\"auth\":{\"identity\":{\"methods\":[\"hw_access_key\"],\"hw_access_key\":");
        buffer.append("{\"access\":{\"key\":\"");
        buffer.append(ak);
        buffer.append("\"}}},\"scope\":{\"project\":{\"name\":\"");
        buffer.append(projectName);
        buffer.append("\"}}}}");
        buffer.toString();
        return buffer.toString();
    }

    /**
     * Result format is HWS-HMAC-SHA256 Credential=<ak>/<scope>, SignedHeaders=<names>,
     * Signature=<hex>. SignedHeaders is recomputed from the same map, so it matches the names line
     * of the canonical request.
     */
    private static String buildAuthorizationHeader(Map<String, String> headers, byte[] signature, String accessKey, String scope) {
        String signingCredentials = accessKey + SEPARATOR + scope;
        String credential = "Credential=" + signingCredentials;
        String signerHeaders = "SignedHeaders=" + getSortedHeaderKeys(headers);
        String signatureHeader = "Signature=" + SignerUtils.toHex(signature);
        return HWS_SIGNING_ALGORITHM + " " + credential + ", " + signerHeaders + ", " + signatureHeader;
    }

    private static byte[] hash(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(text.getBytes(StandardCharsets.UTF_8));
            return md.digest();
        } catch (GeneralSecurityException e) {
            throw new SignerException("Unable to compute hash while signing request: " + e.getMessage(), e);
        }
    }

    /**
     * Keys are sorted ignoring case and then lower-cased, so the output does not depend on HashMap
     * iteration order. A null value becomes an empty string after the colon, and every line,
     * including the last, ends in a newline.
     */
    private static String getSortedHeaderString(Map<String, String> headers) {
        List<String> sortedHeaders = new ArrayList<>(headers.keySet());
        sortedHeaders.sort(String.CASE_INSENSITIVE_ORDER);
        StringBuilder buffer = new StringBuilder();
        for (String header : sortedHeaders) {
            String value = headers.get(header);
            buffer.append(header.toLowerCase(Locale.ENGLISH)).append(":").append(value == null ? "" : value).append("\n");
        }
        return buffer.toString();
    }

    /**
     * Uses the same case-insensitive sort as getSortedHeaderString, so names appear in the same
     * order in both places.
     */
    private static String getSortedHeaderKeys(Map<String, String> headers) {
        List<String> sortedHeaders = new ArrayList<>(headers.keySet());
        sortedHeaders.sort(String.CASE_INSENSITIVE_ORDER);
        StringBuilder buffer = new StringBuilder();
        for (String header : sortedHeaders) {
            if (buffer.length() > 0) {
                buffer.append(";");
            }
            buffer.append(header.toLowerCase(Locale.ENGLISH));
        }
        return buffer.toString();
    }

    /**
     * Computes HMAC-SHA256 of the UTF-8 text under the given raw key. A new Mac is created on each
     * call, so no Mac instance is shared between calls.
     */
    private static byte[] sign(String stringData, byte[] key) {
        try {
            Mac mac = Mac.getInstance(HMAC_SHA_256);
            mac.init(new SecretKeySpec(key, HMAC_SHA_256));
            return mac.doFinal(stringData.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException exception) {
            throw new SignerException("Unable to calculate a request signature: " + exception.getMessage(), exception);
        }
    }

    /**
     * Builds its own HttpPost and uses the client from HttpsRequestFactory. It does not check the
     * status code, and it returns the first X-Subject-Token header when one is present.
     */
    public static String getTokenByAksk(String ak, String sk, String host, String projectName) {
        String currentTime = SignerUtils.formatTimestamp(System.currentTimeMillis());
        // This map exists only to be signed. The same four values are set on the HttpPost below,
        // and the two sets must stay identical for the signature to match what is sent.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json;charset=UTF-8");
        headers.put("X-Hws-Date", currentTime);
        headers.put("Host", host);
        String url = "https://" + host + "/v3/auth/tokens";
        String content = getSignContent(ak, projectName);
        CloseableHttpResponse httpResponse = null;
        HttpEntity responseEntity = null;
        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-Type", "application/json;charset=UTF-8");
            httpPost.setHeader("X-Hws-Date", currentTime);
            httpPost.setHeader("Host", host);
            // Signing happens inside the try here, so a SignerException is caught by the generic
            // handler and the method returns null.
            httpPost.setHeader("X-Identity-Sign", SignerTool.generateIdentitySign(headers, content, url, currentTime, new UserKey(ak, sk)));
            StringEntity entity = new StringEntity(content, Charset.forName("UTF-8"));
            httpPost.setEntity(entity);
            CloseableHttpClient httpClient = HttpsRequestFactory.INSTANCE.getCloseableHttpClient();
            // The response is held in a variable declared before the try, so the finally block can
            // release it on every path, including the early returns.
            httpResponse = httpClient.execute(httpPost);
            responseEntity = httpResponse.getEntity();
            Header[] responseHeaders = httpResponse.getHeaders("X-Subject-Token");
            if (responseHeaders == null || responseHeaders.length == 0) {
                logger.error("Get token by ak sk failed! get 'X-Subject-Token' from response header is null, the httpResponse is {}",
                        httpResponse.toString());
                return null;
            } else {
                return responseHeaders[0].getValue();
            }
        } catch (NoHttpResponseException e) {
            logger.error("Get token by ak sk failed, NoHttpResponseException !");
            return null;
        } catch (Exception e) {
            // Any other failure, including a bad URI or a signing error, is logged without detail
            // and returns null.
            logger.error("Get token by ak sk failed, Exception ");
            return null;
        } finally {
            close(responseEntity, httpResponse);
        }
    }

    /**
     * Consumes the entity before closing the response. Each step is null-guarded, and an
     * IOException in one is logged without skipping the other.
     */
    private static void close(HttpEntity responseEntity, CloseableHttpResponse httpResponse) {
        if (responseEntity != null) {
            try {
                EntityUtils.consume(responseEntity);
            } catch (IOException e) {
                logger.error("Close responseEntity failed when get token by ak sk");
            }
        }
        if (httpResponse != null) {
            try {
                httpResponse.close();
            } catch (IOException e) {
                logger.error("Close httpResponse failed when get token by ak sk");
            }
        }
    }
}
