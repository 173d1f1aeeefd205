/*
 * Stand-in for the management center that commands the agents (the server of 005_mateinfo and
 * 006_mateinfo): an HTTPS server on 127.0.0.1 with a certificate it makes, answering the calls the
 * agent makes under the path prefixes the agent builds, from the state it keeps. It checks the
 * credentials it is given (Basic auth of a machine account, or the token of a user session) and,
 * as a licence server, always answers that the agent is unlicensed. It is not the real server.
 */
package stubs.mc;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The stand-in server. Start it with {@link #start(int)} (port 0 picks a free port) or from the
 * command line: {@code java stubs.mc.ManagementCenterStandIn [port] [certificate file]}.
 */
public final class ManagementCenterStandIn implements AutoCloseable {
    private static final Logger LOGGER = Logger.getLogger(ManagementCenterStandIn.class.getName());

    /** path prefixes of the agent API: cloud edition, other editions, user login */
    private static final List<String> RPA_PREFIXES = List.of("/ipa-runtime-api", "/ipa-runtime", "/adc-rpa/web/rest");

    private static final String USER_PREFIX = "/dspcas/terminal/oauth2.0";

    private final McState state = new McState();

    private final ServerCert cert;

    private final HttpsServer server;

    private final ExecutorService executor = Executors.newFixedThreadPool(8);

    private final RpaApi rpaApi = new RpaApi(state);

    private final UserApi userApi = new UserApi(state);

    private final AppFileApi appFileApi = new AppFileApi(state);

    private final AdminApi adminApi = new AdminApi(state);

    private ManagementCenterStandIn(int port) throws IOException, GeneralSecurityException {
        cert = new ServerCert();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(cert.serverContext()));
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Starts the stand-in on 127.0.0.1.
     *
     * @param port port, 0 for a free one
     * @return the running stand-in
     */
    public static ManagementCenterStandIn start(int port) throws IOException, GeneralSecurityException {
        return new ManagementCenterStandIn(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Writes the server certificate (DER), for the agent's certificate import.
     */
    public void writeCertificate(Path file) throws IOException, GeneralSecurityException {
        cert.writeCer(file);
    }

    /**
     * Runs an admin operation in process, as the admin path /admin{path} does over HTTPS.
     *
     * @param method GET to read, POST to put in
     * @param path e.g. "/machine", "/user", "/task", "/config/robot", "/received"
     * @param query query parameters (e.g. path=/task/pushResult for /received)
     * @param json body
     * @return the JSON answer
     */
    public String admin(String method, String path, Map<String, String> query, String json) throws IOException {
        byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        return McState.MAPPER.writeValueAsString(adminApi.handle(method, path, query, body));
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Call call = null;
        try {
            if (path.startsWith("/admin/")) {
                call = new Call(exchange, path.substring("/admin".length()));
                call.send(200, adminApi.handle(call.method(), call.path, call.query, call.body()));
            } else if (path.startsWith(USER_PREFIX + "/")) {
                call = new Call(exchange, path.substring(USER_PREFIX.length()));
                userApi.handle(call);
            } else if (path.startsWith("/app/fileservice/") || path.startsWith("/adc-file/web/rest/v1/file/")) {
                call = new Call(exchange, path);
                if (authenticate(exchange) != null) {
                    appFileApi.handle(call);
                } else {
                    unauthorized(call);
                }
            } else {
                String prefix = RPA_PREFIXES.stream().filter(path::startsWith).findFirst().orElse("");
                call = new Call(exchange, path.substring(prefix.length()));
                ObjectNode account = authenticate(exchange);
                if (prefix.isEmpty()) {
                    call.send(404, McState.MAPPER.createObjectNode().put("success", false));
                } else if (account == null) {
                    unauthorized(call);
                } else {
                    rpaApi.handle(call, account);
                }
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.log(Level.WARNING, "request " + path + " failed", e);
            if (call != null) {
                call.send(500, McState.MAPPER.createObjectNode().put("success", false).put("message",
                    String.valueOf(e.getMessage())));
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The account of the request: a machine account from Basic auth, or the user of a session
     * token; null when the credentials are missing or wrong.
     */
    private ObjectNode authenticate(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || authorization.isEmpty()) {
            return null;
        }
        if (authorization.startsWith("Basic ")) {
            String pair;
            try {
                pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return null;
            }
            int colon = pair.indexOf(':');
            ObjectNode machine = colon < 0 ? null : state.machines.get(pair.substring(0, colon));
            return machine != null && machine.path("secretKey").asText().equals(pair.substring(colon + 1))
                ? machine : null;
        }
        ObjectNode session = state.sessions.get(authorization);
        return session == null ? null : state.users.get(session.path("userAccount").asText());
    }

    private static void unauthorized(Call call) throws IOException {
        call.exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"management-center\"");
        call.send(401, McState.MAPPER.createObjectNode().put("success", false).put("message", "Unauthorized"));
    }

    /**
     * Command line start: port (default 9443) and the file the certificate is written to
     * (default management-center.cer). Machine accounts and the rest are put in over /admin.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9443;
        Path cerFile = Paths.get(args.length > 1 ? args[1] : "management-center.cer");
        ManagementCenterStandIn standIn = start(port);
        standIn.writeCertificate(cerFile);
        LOGGER.info("Management center stand-in on https://127.0.0.1:" + standIn.port() + ", certificate "
            + cerFile.toAbsolutePath());
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::close));
    }
}
