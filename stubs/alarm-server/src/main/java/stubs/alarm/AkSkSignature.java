/*
 * Part of the stand-in for the identity service (IAM) that issues tokens to the alarm client: it
 * checks the AK/SK request signature of POST /v3/auth/tokens the way such a service does.
 */
package stubs.alarm;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Verifies an "HWS-HMAC-SHA256 Credential=ak/date/region/service/hws_request, SignedHeaders=...,
 * Signature=..." header: rebuilds the canonical request from the received headers and body,
 * derives the signing key from the secret key and compares the signatures.
 */
final class AkSkSignature {
    private static final String ALGORITHM = "HWS-HMAC-SHA256";

    private static final Pattern HEADER = Pattern.compile(
        ALGORITHM + " Credential=([^/]+)/([0-9]{8})/([^/]+)/([^/]+)/hws_request, SignedHeaders=([a-z0-9;\\-]+), "
            + "Signature=([0-9a-f]{64})");

    private static final DateTimeFormatter TIMESTAMP =
        DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'", Locale.ENGLISH);

    private static final Duration MAX_SKEW = Duration.ofMinutes(15);

    private AkSkSignature() {
    }

    /**
     * @param signHeader the X-Identity-Sign value
     * @param headers the received request headers by name (any case)
     * @param path the request path
     * @param body the request body
     * @param accessKey the only accepted access key
     * @param secretKey its secret key
     * @return null when the signature is good, otherwise the reason it is refused
     */
    static String verify(String signHeader, Function<String, String> headers, String path, byte[] body,
        String accessKey, String secretKey) {
        Matcher m = signHeader == null ? null : HEADER.matcher(signHeader);
        if (m == null || !m.matches()) {
            return "malformed signature header";
        }
        if (!accessKey.equals(m.group(1))) {
            return "unknown access key";
        }
        String timestamp = headers.apply("X-Hws-Date");
        try {
            Instant signedAt = LocalDateTime.parse(String.valueOf(timestamp), TIMESTAMP).toInstant(ZoneOffset.UTC);
            if (Duration.between(signedAt, Instant.now()).abs().compareTo(MAX_SKEW) > 0) {
                return "request time out of range";
            }
        } catch (DateTimeParseException e) {
            return "bad X-Hws-Date";
        }
        if (!timestamp.startsWith(m.group(2))) {
            return "credential date does not match X-Hws-Date";
        }
        String signedHeaders = m.group(5);
        StringBuilder canonicalHeaders = new StringBuilder();
        for (String name : signedHeaders.split(";")) {
            String value = headers.apply(name);
            if (value == null) {
                return "signed header missing: " + name;
            }
            canonicalHeaders.append(name).append(':').append(value).append('\n');
        }
        String canonicalRequest = "POST\n" + encodePath(path + "/") + "\n\n" + canonicalHeaders + "\n"
            + signedHeaders + "\n" + hex(sha256(body));
        String scope = m.group(2) + "/" + m.group(3) + "/" + m.group(4) + "/hws_request";
        String stringToSign = ALGORITHM + "\n" + timestamp + "\n" + scope + "\n"
            + hex(sha256(canonicalRequest.getBytes(StandardCharsets.UTF_8)));
        byte[] key = ("HWS" + secretKey).getBytes(StandardCharsets.UTF_8);
        for (String part : new String[] {m.group(2), m.group(3), m.group(4), "hws_request"}) {
            key = hmac(key, part);
        }
        String expected = hex(hmac(key, stringToSign));
        return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
            m.group(6).getBytes(StandardCharsets.UTF_8)) ? null : "signature mismatch";
    }

    private static String encodePath(String path) {
        return URLEncoder.encode(path, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A")
            .replace("%7E", "~").replace("%2F", "/");
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(byte[] key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format(Locale.ENGLISH, "%02x", b));
        }
        return sb.toString();
    }
}
