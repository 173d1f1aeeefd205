/*
 * Stand-in for the key management server (KMS) of the security SDK: a small HTTPS server on
 * 127.0.0.1 (client certificate required) that answers the calls of 027_sdk / 028_common and
 * writes the workspace and key material files the SDK reads. For tests and examples on this
 * machine only.
 */
package com.huawei.us.kms.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.us.kms.api.enumeration.WorkingKeyStatusEnum;
import com.huawei.us.kms.api.exception.KmsException;
import com.huawei.us.kms.api.model.ciphertext.CipherTextV2;
import com.huawei.us.kms.api.model.config.CryptoAlgConfig;
import com.huawei.us.kms.cipher.KmsCoreCipherText;
import com.huawei.us.kms.convertor.GeneralCipherTextConverter;
import com.huawei.us.kms.crypto.EncryptorFactory;
import com.huawei.us.kms.crypto.IEncryptor;
import com.huawei.us.kms.util.EncoderUtil;
import com.huawei.us.kms.util.KmsCoreCommonUtil;
import com.huawei.us.kms.util.KmsCoreConfigUtil;
import com.huawei.us.kms.util.KmsCoreRandomUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The stand-in KMS server. Start: {@code KmsStandInServer <port> <workspaceDir> <secretDir>}
 * (port 0 picks a free one). The SDK then runs with {@code XMS_WORKSPACE_DIR=<workspaceDir>} and
 * {@code XMS_SDK_SECRET_PATH=<secretDir>}; the server address is written to
 * {@code <secretDir>/sec-sdk.properties}.
 */
public final class KmsStandInServer {

    private static final Logger LOGGER = LoggerFactory.getLogger(KmsStandInServer.class);

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final String VERSION = "1.6.0";

    private final KeyVault vault = new KeyVault();

    private final Path workspaceDir;

    private final HttpsServer server;

    private KmsStandInServer(int port, Path workspaceDir, Path secretDir) throws IOException, GeneralSecurityException {
        this.workspaceDir = workspaceDir;
        Files.createDirectories(workspaceDir);
        Files.createDirectories(secretDir);
        vault.writeWorkspace(workspaceDir);

        CertMaker certMaker = new CertMaker();
        String password = EncoderUtil.encodeToBase64(KmsCoreRandomUtil.generateBytes(24));
        certMaker.writeClientFiles(secretDir, password);
        Files.write(secretDir.resolve("client.key.pwd"), encryptByDefaultKey(password).getBytes(StandardCharsets.UTF_8));

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(certMaker.serverContext()) {
            @Override
            public void configure(HttpsParameters params) {
                params.setNeedClientAuth(true);
            }
        });
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/xms/v1/system/version", exchange -> reply(exchange, 200, VERSION));
        server.createContext("/kms/v1/", this::handle);
        server.start();

        Properties properties = new Properties();
        properties.setProperty("xms.ip", "127.0.0.1");
        properties.setProperty("xms.port", String.valueOf(getPort()));
        try (OutputStream out = Files.newOutputStream(secretDir.resolve("sec-sdk.properties"))) {
            properties.store(out, "written by the KMS stand-in");
        }
        LOGGER.info("KMS stand-in listening on https://127.0.0.1:{}", getPort());
    }

    /**
     * Starts the stand-in, writes the workspace and client files.
     *
     * @param port port on 127.0.0.1, 0 for a free one
     * @param workspaceDir where xms-base.cfg, xms-default.cfg and xms-updateinfo.json go
     * @param secretDir where the client key, certificates and sec-sdk.properties go
     * @return the running server
     * @throws IOException when a file cannot be written or the port cannot be bound
     * @throws GeneralSecurityException when the TLS material cannot be made
     */
    public static KmsStandInServer start(int port, Path workspaceDir, Path secretDir)
        throws IOException, GeneralSecurityException {
        return new KmsStandInServer(port, workspaceDir, secretDir);
    }

    /**
     * Rotates a working key (a new version becomes the latest) and rewrites the workspace files,
     * as the server's key rotation does.
     *
     * @param alias alias of the working key, in the default namespace
     * @return false when there is no such key
     * @throws IOException when the workspace files cannot be written
     */
    public boolean rotate(String alias) throws IOException {
        if (!vault.rotate(alias, null)) {
            return false;
        }
        vault.writeWorkspace(workspaceDir);
        return true;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Ciphertext (CipherTextV2) of text under the default working key, as the SDK's decrypt reads it.
     */
    private String encryptByDefaultKey(String text) {
        KeyVault.StoredKey key = vault.find(KeyVault.DEFAULT_ID, null, null);
        KmsCoreCipherText cipher = encryptor(vault.plainKey(key, 1), KmsCoreConfigUtil.DEFAULT_ALGORITHM_INDEX)
            .encrypt(text.getBytes(StandardCharsets.UTF_8));
        return GeneralCipherTextConverter.buildCipherText(CipherTextV2.builder().version((byte) 2).keyId(key.id)
            .keyVersion(1).algIndex(KmsCoreConfigUtil.DEFAULT_ALGORITHM_INDEX).cipherIv(cipher.getCipherIv())
            .cipherLength(cipher.getCipherLength()).cipherContent(cipher.getCipherContent()).build());
    }

    private static IEncryptor encryptor(String plainKey, int algIndex) {
        byte[] raw = EncoderUtil.decodeFromBase64(plainKey);
        CryptoAlgConfig config = KmsCoreConfigUtil.getCryptoAlgConfigByIndex(algIndex,
            KmsCoreCommonUtil.byteLenToBitLen(raw.length));
        return EncryptorFactory.createEncryptor(new SecretKeySpec(raw, config.getAlgorithmName()), config,
            WorkingKeyStatusEnum.FULL_ACTIVE);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            JsonNode body = MAPPER.readTree(in);
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/working-key/create")) {
                create(exchange, body);
                return;
            }
            KeyVault.StoredKey key = vault.find(text(body, "id"), text(body, "alias"), text(body, "namespace"));
            if (key == null) {
                error(exchange, 404, "0002", "working key not found");
                return;
            }
            int version = body.path("version").asInt(key.latestVersion());
            String plainKey = vault.plainKey(key, version);
            if (plainKey == null) {
                error(exchange, 404, "0002", "working key version not found");
                return;
            }
            ObjectNode result = MAPPER.createObjectNode().put("id", key.id).put("alias", key.alias)
                .put("version", version);
            if (path.endsWith("/working-key/query")) {
                result.put("algorithmName", KeyVault.config(key.keyLength).getAlgorithmName())
                    .put("algorithmMode", KeyVault.config(key.keyLength).getMode())
                    .put("algorithmPadding", KeyVault.config(key.keyLength).getPadding())
                    .put("keyLength", key.keyLength).put("keyStatus", WorkingKeyStatusEnum.FULL_ACTIVE.name())
                    .put("keyContent", plainKey);
            } else if (path.endsWith("/working-key/encrypt")) {
                int algIndex = KmsCoreConfigUtil.DEFAULT_ALGORITHM_INDEX;
                KmsCoreCipherText cipher = encryptor(plainKey, algIndex)
                    .encrypt(EncoderUtil.decodeFromBase64(text(body, "plainContent")));
                result.put("algIndex", algIndex).put("iv", EncoderUtil.encodeToBase64(cipher.getCipherIv()))
                    .put("cipherContent", EncoderUtil.encodeToBase64(cipher.getCipherContent()));
            } else if (path.endsWith("/working-key/decrypt")) {
                byte[] content = EncoderUtil.decodeFromBase64(text(body, "cipherContent"));
                byte[] plain = encryptor(plainKey, body.path("algIndex").asInt()).decrypt(KmsCoreCipherText.builder()
                    .cipherIv(EncoderUtil.decodeFromBase64(text(body, "iv"))).cipherContent(content)
                    .cipherLength(content.length).build());
                result = MAPPER.createObjectNode().put("plainContent", EncoderUtil.encodeToBase64(plain));
            } else if (path.endsWith("/working-key-derivation/generate")) {
                byte[] salt = KmsCoreRandomUtil.generateBitsInByte(body.path("keyLength").asInt(key.keyLength));
                result.put("salt", EncoderUtil.encodeToBase64(salt)).put("derivedKeyContent", derive(plainKey, salt));
            } else if (path.endsWith("/working-key-derivation/derive")) {
                result = MAPPER.createObjectNode().put("derivedKeyContent",
                    derive(plainKey, EncoderUtil.decodeFromBase64(text(body, "salt"))));
            } else {
                error(exchange, 404, "0001", "no such api");
                return;
            }
            reply(exchange, 200, MAPPER.writeValueAsString(result));
        } catch (KmsException | IllegalArgumentException e) {
            LOGGER.warn("request {} refused: {}", exchange.getRequestURI(), e.getMessage());
            error(exchange, 400, "0029", "request refused");
        }
    }

    private void create(HttpExchange exchange, JsonNode body) throws IOException {
        int keyLength = body.path("keyLength").asInt(256);
        String content = text(body, "keyContent");
        if (keyLength <= 0 || keyLength % 8 != 0 || content != null
            && EncoderUtil.decodeFromBase64(content).length * 8 != keyLength) {
            error(exchange, 400, "0005", "illegal key length");
            return;
        }
        if (vault.create(text(body, "alias"), text(body, "namespace"), keyLength, content) == null) {
            error(exchange, 400, "0004", "working key alias already registered");
            return;
        }
        vault.writeWorkspace(workspaceDir);
        reply(exchange, 200, "");
    }

    private static String derive(String plainKey, byte[] salt) {
        return EncoderUtil.encodeToBase64(KmsCoreCommonUtil.deriveKeyByWorkingKey(EncoderUtil.decodeFromBase64(plainKey), salt));
    }

    private static String text(JsonNode body, String field) {
        JsonNode node = body.get(field);
        return node == null || node.isNull() ? null : node.asText();
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        reply(exchange, status, MAPPER.writeValueAsString(
            MAPPER.createObjectNode().put("code", code).put("message", message).put("status", status)));
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Runs the stand-in until the process is stopped.
     *
     * @param args port, workspace directory, secret directory
     * @throws Exception when the server cannot start
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: KmsStandInServer <port> <workspaceDir> <secretDir>");
            System.exit(2);
        }
        Path workspaceDir = Paths.get(args[1]).toAbsolutePath();
        Path secretDir = Paths.get(args[2]).toAbsolutePath();
        KmsStandInServer server = start(Integer.parseInt(args[0]), workspaceDir, secretDir);
        System.out.println("KMS stand-in on https://127.0.0.1:" + server.getPort() + "; for the SDK:");
        System.out.println("export XMS_WORKSPACE_DIR=" + workspaceDir + " XMS_SDK_SECRET_PATH=" + secretDir);
    }
}
