/*
 * Stand-in for the data a management center keeps about its agents: accounts it accepts, tasks and
 * connection tasks it hands out, procedures and their parameters, stored files, queue data, global
 * settings, application services, interaction tasks, user sessions, and everything agents send.
 */
package stubs.mc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * In-memory state of the stand-in. Collections are thread-safe; compound updates lock the state.
 */
final class McState {
    static final ObjectMapper MAPPER = new ObjectMapper();

    /** accessId -> account node {accessId, secretKey, tenantId, tenantName} */
    final Map<String, ObjectNode> machines = new ConcurrentHashMap<>();

    /** user account -> account node {account, password, tenantId, tenantName} */
    final Map<String, ObjectNode> users = new ConcurrentHashMap<>();

    /** clientId -> {clientId, clientSecret, imei, userAccount} of registered devices */
    final Map<String, ObjectNode> clients = new ConcurrentHashMap<>();

    /** access token -> {clientId, userAccount} of a user session */
    final Map<String, ObjectNode> sessions = new ConcurrentHashMap<>();

    /** tasks waiting to be pulled, in order; a task with a workstationId goes only to that agent */
    final List<ObjectNode> taskQueue = new CopyOnWriteArrayList<>();

    /** ids of tasks a tester stopped -> the task */
    final Map<String, ObjectNode> stoppedTasks = new ConcurrentHashMap<>();

    /** connection (RDP) tasks waiting to be pulled by a connector */
    final List<ObjectNode> connectionQueue = new CopyOnWriteArrayList<>();

    /** settings a tester puts in under a name: robot, procedures, certificates, crls, crlTime, agentName */
    final Map<String, JsonNode> config = new ConcurrentHashMap<>();

    /** procedureId -> parameter list */
    final Map<String, JsonNode> params = new ConcurrentHashMap<>();

    /** attachmentId -> stored file */
    final Map<String, StoredFile> files = new ConcurrentHashMap<>();

    /** queue name -> items */
    final Map<String, List<ObjectNode>> queues = new ConcurrentHashMap<>();

    /** global setting name -> setting */
    final Map<String, ObjectNode> globalSettings = new ConcurrentHashMap<>();

    /** service id (v1) or service URI (v2) -> result the service answers with */
    final Map<String, JsonNode> appServices = new ConcurrentHashMap<>();

    /** interaction uid -> interaction task */
    final Map<String, ObjectNode> interactions = new ConcurrentHashMap<>();

    /** file token -> attachment ids uploaded under it */
    final Map<String, List<String>> fileTokens = new ConcurrentHashMap<>();

    /** workstation id -> last heartbeat received, with the time it arrived */
    final Map<String, ObjectNode> heartbeats = new ConcurrentHashMap<>();

    /** workstations that said they disconnect */
    final Set<String> disconnected = ConcurrentHashMap.newKeySet();

    /** request path -> bodies agents sent there (results, logs, ESNs, created tasks, ...) */
    final Map<String, List<JsonNode>> received = new ConcurrentHashMap<>();

    private final AtomicLong ids = new AtomicLong(1000);

    String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    void record(String path, JsonNode body) {
        received.computeIfAbsent(path, key -> new CopyOnWriteArrayList<>()).add(body);
    }

    /**
     * Takes the first queued task meant for this workstation, or null.
     */
    synchronized ObjectNode pullTask(String workstationId) {
        for (ObjectNode task : taskQueue) {
            String target = task.path("workstationId").asText("");
            if (target.isEmpty() || target.equals(workstationId)) {
                taskQueue.remove(task);
                return task;
            }
        }
        return null;
    }

    /**
     * Takes all queued connection tasks for this connector.
     */
    synchronized ArrayNode pullConnectionTasks(String connectorId) {
        ArrayNode result = MAPPER.createArrayNode();
        for (ObjectNode task : new ArrayList<>(connectionQueue)) {
            String target = task.path("connectorId").asText("");
            if (target.isEmpty() || target.equals(connectorId)) {
                connectionQueue.remove(task);
                result.add(task);
            }
        }
        return result;
    }

    /**
     * A file the stand-in keeps: its folder, name, bytes, and the JSON properties sent with it.
     */
    static final class StoredFile {
        final String folder;

        final String name;

        final byte[] content;

        final JsonNode properties;

        final long uploadTime = System.currentTimeMillis();

        StoredFile(String folder, String name, byte[] content, JsonNode properties) {
            this.folder = folder;
            this.name = name;
            this.content = content.clone();
            this.properties = properties;
        }
    }
}
