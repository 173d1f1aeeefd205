/*
 * Stand-in for the agent API of the management center (the paths under /ipa-runtime,
 * /ipa-runtime-api and /adc-rpa/web/rest): heartbeat, disconnect, ESN, tasks, logs, robot
 * version, certificates, CRLs, connection (RDP) tasks, files, procedures and their parameters,
 * queue data, global settings, file storage, application services and interaction tasks. It is a
 * licence server too, and always answers that the agent is unlicensed.
 */
package stubs.mc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;


/**
 * Answers the calls an agent makes once it is authenticated.
 */
final class RpaApi {
    /** licence type "unlicensed" of the agent protocol */
    private static final int UNLICENSED = 0;

    private static final String FILE_STORAGE_FOLDER = "file_storage";

    private final McState state;

    RpaApi(McState state) {
        this.state = state;
    }

    void handle(Call call, ObjectNode account) throws IOException {
        switch (call.path) {
            case "/workstation/heartbeat":
                heartbeat(call, account);
                break;
            case "/workstation/disconnect":
                state.disconnected.add(call.json().path("workstationId").asText());
                recordAndOk(call);
                break;
            case "/workstation/license/esn/send":
            case "/task/pushResult":
            case "/task/pushRecordResult":
            case "/task/pushOutputUploadResult":
            case "/task/log/push":
            case "/connection/sendResult":
                recordAndOk(call);
                break;
            case "/task/pull":
                call.ok(nullable(state.pullTask(call.json().path("workstationId").asText())));
                break;
            case "/task/stop":
                stopTask(call);
                break;
            case "/task/pullStop":
                call.ok(nullable(state.stoppedTasks.get(call.json().path("taskId").asText())));
                break;
            case "/task/stopped-tasks":
                stoppedTasks(call);
                break;
            case "/task/save":
                saveTask(call);
                break;
            case "/tools/robot/getPullVersion":
                call.ok(configured("robot"));
                break;
            case "/tools/robot/list":
                ArrayNode robots = McState.MAPPER.createArrayNode();
                if (state.config.containsKey("robot")) {
                    robots.add(state.config.get("robot"));
                }
                call.ok(robots);
                break;
            case "/workstation/certificate/findCertificates":
                call.ok(configuredList("certificates"));
                break;
            case "/workstation/crl/pull":
                call.ok(configuredList("crls"));
                break;
            case "/connection/pull":
                call.ok(state.pullConnectionTasks(call.json().path("connectorId").asText()));
                break;
            case "/job/noSchedule/list":
                call.ok(configuredList("procedures"));
                break;
            case "/job/pull/param":
                call.ok(state.params.getOrDefault(call.json().path("procedureId").asText(),
                    McState.MAPPER.createArrayNode()));
                break;
            case "/file/upload":
                upload(call);
                break;
            case "/file/download":
                download(call);
                break;
            case "/file/app/exist":
                JsonNode fileRef = call.json();
                call.ok(BooleanNode.valueOf(state.files.containsKey(fileRef.path("attachmentId").asText())));
                break;
            default:
                handleData(call);
        }
    }

    private void handleData(Call call) throws IOException {
        switch (call.path) {
            case "/queue/data/addData":
                call.ok(TextNode.valueOf(addQueueData(call.customValue())));
                break;
            case "/queue/data/batchAdd":
                ArrayNode ids = McState.MAPPER.createArrayNode();
                for (JsonNode item : call.customValue()) {
                    ids.add(addQueueData(item));
                }
                call.ok(ids);
                break;
            case "/queue/data/consumeData":
                call.ok(nullable(consumeQueueData(call.customValue())));
                break;
            case "/queue/data/queryData":
                queryQueueData(call);
                break;
            case "/queue/data/setData":
                setQueueData(call);
                break;
            case "/globalSetting/getByClient":
                ObjectNode setting = state.globalSettings.get(call.json().path("name").asText());
                if (setting == null) {
                    call.fail("Global setting " + call.json().path("name").asText() + " does not exist.");
                } else {
                    call.ok(setting);
                }
                break;
            case "/globalSetting/updateByClient":
                updateGlobalSetting(call);
                break;
            case "/fileStorage/deleteFile":
                String deleted = findStoredFile(call.json());
                if (deleted != null) {
                    state.files.remove(deleted);
                }
                call.ok(BooleanNode.valueOf(deleted != null));
                break;
            case "/fileStorage/queryFile":
                String found = findStoredFile(call.json());
                if (found == null) {
                    call.fail("File does not exist.");
                } else {
                    call.ok(fileInfo(found));
                }
                break;
            case "/fileStorage/list":
                listStoredFiles(call);
                break;
            default:
                handleServices(call);
        }
    }

    private void handleServices(Call call) throws IOException {
        switch (call.path) {
            case "/appProxy/callAppService":
                JsonNode answer = state.appServices.get(call.json().path("serviceId").asText());
                if (answer == null) {
                    call.fail("App service " + call.json().path("serviceId").asText() + " does not exist.");
                } else {
                    call.ok(answer);
                }
                break;
            case "/appProxy/v2/callAppService":
                callAppServiceV2(call);
                break;
            case "/v1/interaction/createInteractionTask":
                ObjectNode interaction = McState.MAPPER.createObjectNode();
                interaction.setAll(asObject(call.customValue()));
                interaction.put("uid", state.nextId());
                interaction.put("interactionStatus", 0);
                state.interactions.put(interaction.get("uid").asText(), interaction);
                call.ok(interaction);
                break;
            case "/v1/interaction/queryInteractionTask":
                ObjectNode queried = state.interactions.get(call.customValue().path("uid").asText());
                if (queried == null) {
                    call.fail("Interaction task does not exist.");
                } else {
                    call.ok(queried);
                }
                break;
            default:
                call.send(404, McState.MAPPER.createObjectNode().put("success", false).put("message",
                    "No such path: " + call.path));
        }
    }

    /**
     * Answers a HeartbeatResponse: the tenant of the account, what a tester configured under
     * "heartbeat" (name, crlTime, limits, shutdownSign), and always an unlicensed licence state.
     */
    private void heartbeat(Call call, ObjectNode account) throws IOException {
        JsonNode request = call.json();
        String workstationId = request.path("workstationId").asText();
        if (!request.path("checkConn").asBoolean()) {
            ObjectNode seen = asObject(request).deepCopy();
            seen.put("receivedTime", System.currentTimeMillis());
            state.heartbeats.put(workstationId, seen);
            state.disconnected.remove(workstationId);
        }
        ObjectNode result = McState.MAPPER.createObjectNode();
        result.put("agent", workstationId);
        result.put("time", String.valueOf(System.currentTimeMillis()));
        result.put("tenantId", account.path("tenantId").asText(null));
        result.put("tenantName", account.path("tenantName").asText(null));
        result.put("shutdownSign", false);
        result.put("crlTime", "0");
        JsonNode configured = state.config.get("heartbeat");
        if (configured != null && configured.isObject()) {
            result.setAll((ObjectNode) configured);
        }
        result.put("licenseType", UNLICENSED);
        result.put("licensed", false);
        result.putNull("licenseAttachmentId");
        result.putNull("licenseExpireTime");
        call.ok(result);
    }

    private void recordAndOk(Call call) throws IOException {
        state.record(call.path, call.json());
        call.ok(NullNode.getInstance());
    }

    private void stopTask(Call call) throws IOException {
        String taskId = call.json().path("taskId").asText();
        ObjectNode task = McState.MAPPER.createObjectNode().put("id", taskId);
        state.stoppedTasks.put(taskId, task);
        call.ok(BooleanNode.TRUE);
    }

    private void stoppedTasks(Call call) throws IOException {
        ArrayNode result = McState.MAPPER.createArrayNode();
        for (JsonNode id : call.json().path("taskIdList")) {
            ObjectNode task = state.stoppedTasks.get(id.asText());
            if (task != null) {
                result.add(task);
            }
        }
        call.ok(result);
    }

    /**
     * A task the agent created for a local run: it gets an id, a uid and no time limit (unless one
     * was sent), is kept with what was sent, and is handed back through /task/pull to the agent
     * that saved it (its workstationId), which runs it as an agent-triggered task.
     */
    private void saveTask(Call call) throws IOException {
        ObjectNode task = asObject(call.json()).deepCopy();
        task.put("id", state.nextId());
        task.put("uid", "uid-" + task.get("id").asText());
        if (!task.hasNonNull("timeout")) {
            task.put("timeout", -1);
        }
        // The agent reads taskExtendInfo back as JSON text, as the center hands it out.
        if (task.get("taskExtendInfo") instanceof ObjectNode) {
            task.put("taskExtendInfo", task.get("taskExtendInfo").toString());
        }
        state.record(call.path, task);
        state.taskQueue.add(task);
        call.ok(task);
    }

    private void upload(Call call) throws IOException {
        Map<String, Call.Part> parts = call.multipart();
        Call.Part file = parts.get("file");
        if (file == null) {
            call.fail("No file in the request.");
            return;
        }
        JsonNode properties = NullNode.getInstance();
        if (parts.containsKey("customValue")) {
            properties = McState.MAPPER.readTree(parts.get("customValue").text());
        }
        String folder = call.query.getOrDefault("folder", "");
        String name = file.fileName;
        JsonNode custom = properties.path("customValue");
        if (FILE_STORAGE_FOLDER.equals(folder) && custom.hasNonNull("fileName")) {
            name = custom.get("fileName").asText();
            String replaced = findStoredFile(custom);
            if (replaced != null) {
                state.files.remove(replaced);
            }
        }
        String attachmentId = state.nextId();
        state.files.put(attachmentId, new McState.StoredFile(folder, name, file.content, properties));
        call.ok(TextNode.valueOf(attachmentId));
    }

    /**
     * GET by attachment id, or POST from the file storage, where the file is named in customValue.
     */
    private void download(Call call) throws IOException {
        String attachmentId = call.query.get("attachmentId");
        if ("POST".equals(call.method()) && FILE_STORAGE_FOLDER.equals(call.query.get("folder"))) {
            Call.Part customValue = call.multipart().get("customValue");
            attachmentId = customValue == null ? null
                : findStoredFile(McState.MAPPER.readTree(customValue.text()));
        }
        McState.StoredFile file = attachmentId == null ? null : state.files.get(attachmentId);
        if (file == null) {
            call.downloadFailed("File does not exist.");
        } else {
            call.sendFile(file.name, file.content);
        }
    }

    /**
     * The attachment id of the file-storage file with this fileName (and version, when given).
     */
    private String findStoredFile(JsonNode fileInfo) {
        String name = fileInfo.path("fileName").asText();
        String version = fileInfo.path("version").asText("");
        for (Map.Entry<String, McState.StoredFile> entry : state.files.entrySet()) {
            McState.StoredFile file = entry.getValue();
            String fileVersion = file.properties.path("customValue").path("version").asText("");
            if (FILE_STORAGE_FOLDER.equals(file.folder) && file.name.equals(name)
                && (version.isEmpty() || version.equals(fileVersion))) {
                return entry.getKey();
            }
        }
        return null;
    }

    private ObjectNode fileInfo(String attachmentId) {
        McState.StoredFile file = state.files.get(attachmentId);
        JsonNode custom = file.properties.path("customValue");
        ObjectNode info = McState.MAPPER.createObjectNode();
        info.put("fileName", file.name);
        info.put("version", custom.path("version").asText(null));
        info.put("desc", custom.path("desc").asText(null));
        info.put("size", file.content.length);
        info.put("uploadTime", file.uploadTime);
        return info;
    }

    private void listStoredFiles(Call call) throws IOException {
        JsonNode page = call.json();
        List<JsonNode> all = new ArrayList<>();
        state.files.forEach((id, file) -> {
            if (FILE_STORAGE_FOLDER.equals(file.folder)) {
                all.add(fileInfo(id));
            }
        });
        int size = page.path("pageSize").asInt(all.size() == 0 ? 1 : all.size());
        int from = Math.max(page.path("pageNo").asInt(1) - 1, 0) * size;
        ObjectNode result = McState.MAPPER.createObjectNode();
        result.put("total", all.size());
        ArrayNode list = result.putArray("list");
        all.stream().skip(from).limit(size).forEach(list::add);
        call.ok(result);
    }

    private String addQueueData(JsonNode item) {
        ObjectNode data = asObject(item).deepCopy();
        data.put("id", state.nextId());
        data.put("createTime", System.currentTimeMillis());
        if (!data.hasNonNull("status")) {
            data.put("status", 0);
        }
        state.queues.computeIfAbsent(data.path("queueName").asText(), key -> new CopyOnWriteArrayList<>()).add(data);
        return data.get("id").asText();
    }

    /**
     * Hands out the oldest new item (status 0) of the queue, marked as taken (status 1).
     */
    private synchronized ObjectNode consumeQueueData(JsonNode condition) {
        for (ObjectNode data : state.queues.getOrDefault(condition.path("queueName").asText(), List.of())) {
            if (data.path("status").asInt() == 0) {
                data.put("status", 1);
                return data;
            }
        }
        return null;
    }

    private void queryQueueData(Call call) throws IOException {
        JsonNode condition = call.customValue();
        ArrayNode result = McState.MAPPER.createArrayNode();
        for (ObjectNode data : state.queues.getOrDefault(condition.path("queueName").asText(), List.of())) {
            if (!condition.hasNonNull("status") || condition.get("status").asInt() == data.path("status").asInt()) {
                result.add(data);
            }
        }
        call.ok(result);
    }

    private void setQueueData(Call call) throws IOException {
        JsonNode update = call.customValue();
        for (ObjectNode data : state.queues.getOrDefault(update.path("queueName").asText(), List.of())) {
            if (data.path("id").asText().equals(update.path("id").asText())) {
                data.setAll(asObject(update));
                call.ok(data);
                return;
            }
        }
        call.fail("Queue data " + update.path("id").asText() + " does not exist.");
    }

    private void updateGlobalSetting(Call call) throws IOException {
        JsonNode update = call.json();
        ObjectNode setting = state.globalSettings.get(update.path("name").asText());
        if (setting == null) {
            call.fail("Global setting " + update.path("name").asText() + " does not exist.");
            return;
        }
        if (update.has("value")) {
            setting.set("value", update.get("value"));
        }
        call.ok(setting);
    }

    /**
     * Answers an AppResponseMsg: what a tester configured for the service URI, or a failure.
     */
    private void callAppServiceV2(Call call) throws IOException {
        String serviceUri = call.customValue().path("serviceUri").asText();
        JsonNode answer = state.appServices.get(serviceUri);
        ObjectNode response = McState.MAPPER.createObjectNode();
        response.put("success", answer != null);
        if (answer == null) {
            response.put("message", "App service " + serviceUri + " does not exist.");
        } else {
            response.set("result", answer);
        }
        call.ok(response);
    }

    private JsonNode configured(String name) {
        return state.config.getOrDefault(name, NullNode.getInstance());
    }

    private JsonNode configuredList(String name) {
        return state.config.getOrDefault(name, McState.MAPPER.createArrayNode());
    }

    private static JsonNode nullable(JsonNode node) {
        return node == null ? NullNode.getInstance() : node;
    }

    private static ObjectNode asObject(JsonNode node) {
        return node.isObject() ? (ObjectNode) node : McState.MAPPER.createObjectNode();
    }
}
