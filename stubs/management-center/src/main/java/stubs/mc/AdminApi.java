/*
 * Stand-in admin paths of the management center stand-in (/admin/...): what a tester puts in (the
 * accounts it accepts, tasks and connection tasks to hand out, procedures and their parameters,
 * files, robot version, certificates, CRLs, global settings, application services, heartbeat
 * answers) and what it reads back (what agents sent).
 */
package stubs.mc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Admin operations; each returns the JSON it answers with.
 */
final class AdminApi {
    private final McState state;

    AdminApi(McState state) {
        this.state = state;
    }

    JsonNode handle(String method, String path, Map<String, String> query, byte[] body) throws IOException {
        if ("GET".equals(method)) {
            return read(path, query);
        }
        if ("/file".equals(path)) {
            String attachmentId = state.nextId();
            state.files.put(attachmentId, new McState.StoredFile(query.getOrDefault("folder", ""),
                query.getOrDefault("name", attachmentId), body, McState.MAPPER.nullNode()));
            return McState.MAPPER.createObjectNode().put("attachmentId", attachmentId);
        }
        JsonNode json = body.length == 0 ? McState.MAPPER.createObjectNode() : McState.MAPPER.readTree(body);
        String[] parts = path.split("/", 3);
        String name = parts.length > 2 ? parts[2] : "";
        switch (parts.length > 1 ? parts[1] : "") {
            case "machine":
                state.machines.put(json.path("accessId").asText(), (ObjectNode) json);
                break;
            case "user":
                state.users.put(json.path("account").asText(), (ObjectNode) json);
                break;
            case "task":
                return addTask((ObjectNode) json, "stop".equals(name));
            case "connection":
                state.connectionQueue.add((ObjectNode) json);
                break;
            case "config":
                state.config.put(name, json);
                break;
            case "params":
                state.params.put(name, json);
                break;
            case "globalSetting":
                state.globalSettings.put(json.path("name").asText(), (ObjectNode) json);
                break;
            case "appService":
                state.appServices.put(json.path("key").asText(), json.path("result"));
                break;
            case "interaction":
                ObjectNode interaction = state.interactions.get(name);
                if (interaction == null) {
                    throw new IllegalArgumentException("No interaction task " + name);
                }
                interaction.setAll((ObjectNode) json);
                return interaction;
            default:
                throw new IllegalArgumentException("No admin path " + path);
        }
        return json;
    }

    private JsonNode addTask(ObjectNode task, boolean stop) {
        if (stop) {
            String taskId = task.path("taskId").asText();
            state.stoppedTasks.put(taskId, task.deepCopy().put("id", taskId));
            return task;
        }
        if (!task.hasNonNull("id")) {
            task.put("id", state.nextId());
        }
        state.taskQueue.add(task);
        return task;
    }

    private JsonNode read(String path, Map<String, String> query) {
        switch (path) {
            case "/received":
                List<JsonNode> bodies = state.received.getOrDefault(query.getOrDefault("path", ""), List.of());
                return McState.MAPPER.valueToTree(bodies);
            case "/heartbeats":
                return McState.MAPPER.valueToTree(state.heartbeats);
            case "/disconnected":
                return McState.MAPPER.valueToTree(state.disconnected);
            case "/queues":
                return McState.MAPPER.valueToTree(state.queues);
            case "/sessions":
                return McState.MAPPER.valueToTree(state.sessions.values());
            case "/files":
                ArrayNode files = McState.MAPPER.createArrayNode();
                state.files.forEach((id, file) -> files.addObject().put("attachmentId", id)
                    .put("folder", file.folder).put("name", file.name).put("size", file.content.length)
                    .set("properties", file.properties));
                return files;
            default:
                throw new IllegalArgumentException("No admin path " + path);
        }
    }
}
