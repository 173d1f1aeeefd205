package com.huawei.mateinfo.ipa.runtime.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.mateinfo.ipa.ssl.IPACertificateVerifier;
import com.huawei.mateinfo.ipa.ssl.cert.CertificateBuilder;
import com.huawei.mateinfo.ipa.ssl.cert.CertificateInfo;
import com.huawei.mateinfo.ipa.ssl.cert.KeyStoreManager;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An HTTPS client built from a keystore fetches from a loopback HTTPS server through a loopback
 * proxy that asks for Basic credentials; the server's certificate must carry the orchestrator id.
 */
class HttpClientFactoryTest {
    private static final char[] PASSWORD = "changeit".toCharArray();

    /**
     * The proxy looks for this exact header text, so the client must send these credentials byte
     * for byte.
     */
    private static final String PROXY_AUTH = "Basic "
        + Base64.getEncoder().encodeToString("proxyUser:proxyPass".getBytes(StandardCharsets.UTF_8));

    @TempDir
    Path dir;

    private File keystore;

    private HttpsServer server;

    private ServerSocket proxy;

    /**
     * Atomic because proxy handler threads increment it while the test thread reads it.
     */
    private final AtomicInteger tunnels = new AtomicInteger();

    @BeforeEach
    void start() throws Exception {
        CertificateInfo caInfo = new CertificateInfo("ca", PASSWORD, "CN=Test CA");
        File caStore = dir.resolve("ca.jks").toFile();
        CertificateBuilder.createSelfSignedKeyStoreFile(caInfo, caStore, true);
        keystore = dir.resolve("orchestrator.jks").toFile();
        CertificateBuilder.createSignedKeyStoreFile(caInfo, caStore,
            new CertificateInfo("orchestrator", PASSWORD, "CN=orchestrator-1"), keystore, false);

        SSLContext serverContext = SSLContext.getInstance("TLSv1.2");
        serverContext.init(KeyStoreManager.getKeyManagerFactory(keystore.getPath(), PASSWORD, PASSWORD)
            .getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port; the test reads it back from getAddress.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/hello", exchange -> {
            byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();

        // Port 0 with a backlog of 10, bound only to the loopback address.
        proxy = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptProxyConnections);
        // Daemon, so an accept still blocked after the tests does not keep the JVM alive.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    @AfterEach
    void stop() throws IOException {
        server.stop(0);
        // Closing the socket makes the blocked accept throw, which ends the acceptor loop.
        proxy.close();
    }

    @Test
    void fetchesThroughProxyWithKeystoreTls() throws Exception {
        String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/hello";
        try (CloseableHttpClient client = HttpClientFactory.getInstance()
            .createHttpClient(config(), sslConfig("orchestrator-1"))) {
            String body = client.execute(new HttpGet(url), response -> EntityUtils.toString(response.getEntity()));
            assertEquals("hello", body);
        }
        // One tunnel means the client answered the 407 with credentials and then fetched through a
        // single established CONNECT.
        assertEquals(1, tunnels.get());

        // a server whose certificate names another orchestrator is refused
        try (CloseableHttpClient client = HttpClientFactory.getInstance()
            .createHttpClient(config(), sslConfig("orchestrator-2"))) {
            // A certificate naming another orchestrator is refused during the TLS handshake, so it
            // surfaces as SSLException.
            assertThrows(SSLException.class, () -> client.execute(new HttpGet(url), response -> null));
        }
    }

    @Test
    void serverNotNamedInItsCertificateIsRefusedByDefault() throws Exception {
        String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/hello";
        try (CloseableHttpClient client = HttpClientFactory.getInstance()
            .createHttpClient(config(), new SSLConfig(keystore.getPath(), PASSWORD, "TLSv1.2"))) {
            assertThrows(SSLException.class, () -> client.execute(new HttpGet(url), response -> null));
        }
    }

    private HttpClientConfig config() {
        HttpClientConfig config = HttpClientConfig.defaultConfig();
        // Five-second limits make a stalled proxy fail the test instead of hanging it.
        config.setConnectionTimeoutInMill(5000);
        config.setResponseTimeoutInMill(5000);
        config.setProxyConfig(new ProxyConfig("127.0.0.1", proxy.getLocalPort(), "proxyUser", "proxyPass"));
        return config;
    }

    private SSLConfig sslConfig(String orchestratorId) {
        SSLConfig sslConfig = new SSLConfig(keystore.getPath(), PASSWORD, "TLSv1.2");
        sslConfig.setVerifyHostName(true);
        sslConfig.setHostnameVerifier(new IPACertificateVerifier(orchestratorId));
        return sslConfig;
    }

    /**
     * A CONNECT proxy: answers 407 until the request carries the expected Basic credentials, then
     * tunnels to the requested loopback address.
     */
    private void acceptProxyConnections() {
        // Stops once stop() closes the socket, or when accept throws.
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                Thread handler = new Thread(() -> tunnel(client));
                handler.setDaemon(true);
                handler.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket in = client) {
            InputStream fromClient = in.getInputStream();
            OutputStream toClient = in.getOutputStream();
            String head;
            // Several heads may arrive on one connection: each one without the expected
            // credentials gets a 407 and the loop waits for the client to resend.
            while (!(head = readHead(fromClient)).contains("Proxy-Authorization: " + PROXY_AUTH)) {
                // An empty head means the client closed the connection without sending a request.
                if (head.isEmpty()) {
                    return;
                }
                // Content-Length 0 lets the client reuse this connection to resend with
                // credentials.
                toClient.write(("HTTP/1.1 407 Proxy Authentication Required\r\n"
                    + "Proxy-Authenticate: Basic realm=\"test\"\r\nContent-Length: 0\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
                toClient.flush();
            }
            String target = head.split(" ")[1];
            try (Socket out = new Socket("127.0.0.1", Integer.parseInt(target.substring(target.lastIndexOf(':') + 1)))) {
                // Counted only after authentication passed and the upstream connection opened.
                tunnels.incrementAndGet();
                toClient.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                toClient.flush();
                OutputStream toServer = out.getOutputStream();
                // Client-to-server bytes are copied on their own thread while this thread copies
                // server-to-client; leaving the try closes both sockets and ends both copies.
                Thread upstream = new Thread(() -> pipe(fromClient, toServer));
                upstream.setDaemon(true);
                upstream.start();
                pipe(out.getInputStream(), toClient);
            }
        } catch (IOException e) {
            // connection closed by a side
        }
    }

    /**
     * Reads one byte at a time so that no byte after the blank line, such as the start of the TLS
     * handshake, is taken from the stream.
     */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            if (head.toString(StandardCharsets.US_ASCII).endsWith("\r\n\r\n")) {
                break;
            }
        }
        // At end of stream returns whatever was read, an empty string when nothing arrived.
        return head.toString(StandardCharsets.US_ASCII);
    }

    private static void pipe(InputStream in, OutputStream out) {
        try {
            in.transferTo(out);
        } catch (IOException e) {
            // tunnel closed
        }
    }
}
