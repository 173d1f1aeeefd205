/*
 * Stand-in for the user login service of the management center (/dspcas/terminal/oauth2.0/...):
 * registers a device for a user account, hands out access tokens (one terminal per account unless
 * the login is forced), renews them and logs out.
 */
package stubs.mc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * Answers GamResponseMessage bodies: resultMessage "success" with a result, or an error code and
 * description.
 */
final class UserApi {
    private static final String WRONG_PASSWORD = "60101020048";

    private static final String CLIENT_SECRET_INCORRECT = "60101020174";

    private static final String ALREADY_LOGIN = "60101020179";

    private static final String NO_SESSION = "60101020011";

    private final McState state;

    UserApi(McState state) {
        this.state = state;
    }

    void handle(Call call) throws IOException {
        JsonNode request = call.json();
        switch (call.path) {
            case "/register":
                register(call, request);
                break;
            case "/accessToken":
                accessToken(call, request);
                break;
            case "/logout":
                logout(call, request);
                break;
            default:
                call.send(404, McState.MAPPER.createObjectNode().put("resultMessage", "failed"));
        }
    }

    /**
     * A device registers once per device id (imei); registering again returns the same client.
     */
    private void register(Call call, JsonNode request) throws IOException {
        ObjectNode user = checkUser(request);
        if (user == null) {
            error(call, WRONG_PASSWORD, "Incorrect user account or password.");
            return;
        }
        String imei = request.path("imei").asText();
        ObjectNode client = state.clients.values().stream()
            .filter(c -> c.path("imei").asText().equals(imei)).findFirst().orElse(null);
        if (client == null) {
            client = McState.MAPPER.createObjectNode();
            client.put("clientId", UUID.randomUUID().toString());
            client.put("clientSecret", UUID.randomUUID().toString());
            client.put("imei", imei);
            client.put("appName", request.path("appName").asText());
            state.clients.put(client.get("clientId").asText(), client);
        }
        ObjectNode result = McState.MAPPER.createObjectNode();
        result.put("clientId", client.get("clientId").asText());
        result.put("clientSecret", client.get("clientSecret").asText());
        result.putObject("userInfo").put("tenantId", user.path("tenantId").asText(null));
        success(call, result);
    }

    /**
     * Logs a user in on a client, or, with an empty account, renews the token of the client's
     * session.
     */
    private void accessToken(Call call, JsonNode request) throws IOException {
        String clientId = request.path("clientId").asText();
        ObjectNode client = state.clients.get(clientId);
        if (client == null || !client.path("clientSecret").asText().equals(request.path("clientSecret").asText())) {
            error(call, CLIENT_SECRET_INCORRECT, "Client secret is incorrect.");
            return;
        }
        String account = request.path("userAccount").asText("");
        if (account.isEmpty()) {
            String old = findSession(clientId, null);
            if (old == null) {
                error(call, NO_SESSION, "The user is not logged in or the Session has expired.");
                return;
            }
            ObjectNode session = state.sessions.remove(old);
            issueToken(call, session, state.users.get(session.path("userAccount").asText()));
            return;
        }
        ObjectNode user = checkUser(request);
        if (user == null) {
            error(call, WRONG_PASSWORD, "Incorrect user account or password.");
            return;
        }
        synchronized (state) {
            String elsewhere = state.sessions.entrySet().stream()
                .filter(e -> e.getValue().path("userAccount").asText().equals(account)
                    && !e.getValue().path("clientId").asText().equals(clientId))
                .map(Map.Entry::getKey).findFirst().orElse(null);
            if (elsewhere != null && !request.path("forceLogin").asBoolean()) {
                error(call, ALREADY_LOGIN, "The account " + account + " has logged into the application "
                    + client.path("appName").asText() + " on another terminal.");
                return;
            }
            state.sessions.values().removeIf(s -> s.path("userAccount").asText().equals(account));
            ObjectNode session = McState.MAPPER.createObjectNode();
            session.put("clientId", clientId);
            session.put("userAccount", account);
            issueToken(call, session, user);
        }
    }

    private void issueToken(Call call, ObjectNode session, ObjectNode user) throws IOException {
        String token = UUID.randomUUID().toString();
        state.sessions.put(token, session);
        ObjectNode result = McState.MAPPER.createObjectNode();
        result.put("Authorization", token);
        result.putObject("userInfo").put("tenantId", user.path("tenantId").asText(null));
        result.put("defaultTenant", user.path("tenantId").asText(null));
        ObjectNode tenant = result.putArray("tenantList").addObject();
        tenant.put("tenantId", user.path("tenantId").asText(null));
        tenant.put("tenantName", user.path("tenantName").asText(null));
        success(call, result);
    }

    private void logout(Call call, JsonNode request) throws IOException {
        String clientId = request.path("clientId").asText();
        ObjectNode client = state.clients.get(clientId);
        if (client == null || !client.path("clientSecret").asText().equals(request.path("clientSecret").asText())) {
            error(call, CLIENT_SECRET_INCORRECT, "Client secret is incorrect.");
            return;
        }
        String token = findSession(clientId, request.path("userAccount").asText());
        if (token != null) {
            state.sessions.remove(token);
        }
        success(call, McState.MAPPER.createObjectNode());
    }

    private String findSession(String clientId, String account) {
        return state.sessions.entrySet().stream()
            .filter(e -> e.getValue().path("clientId").asText().equals(clientId)
                && (account == null || e.getValue().path("userAccount").asText().equals(account)))
            .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    private ObjectNode checkUser(JsonNode request) {
        ObjectNode user = state.users.get(request.path("userAccount").asText());
        return user != null && user.path("password").asText().equals(request.path("password").asText()) ? user : null;
    }

    private static void success(Call call, JsonNode result) throws IOException {
        ObjectNode body = McState.MAPPER.createObjectNode();
        body.put("resultMessage", "success");
        body.set("result", result);
        call.send(200, body);
    }

    private static void error(Call call, String code, String desc) throws IOException {
        ObjectNode body = McState.MAPPER.createObjectNode();
        body.put("resultMessage", "failed");
        body.put("errorCode", code);
        body.put("desc", desc);
        call.send(200, body);
    }
}
