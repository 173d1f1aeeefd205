/*
 * Stand-in for the application file services of the management center: the model file service
 * (/app/fileservice/...) and the token-based file service (/adc-file/web/rest/v1/file/...).
 */
package stubs.mc;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;


/**
 * Stores uploaded files with the same store as the agent API, so their ids work for both.
 */
final class AppFileApi {
    static final String TOKEN_HEADER = "mateinfo-file-token";

    private final McState state;

    AppFileApi(McState state) {
        this.state = state;
    }

    void handle(Call call) throws IOException {
        switch (call.path) {
            case "/app/fileservice/createByForm":
                createByForm(call);
                break;
            case "/app/fileservice/get":
                Map<String, String> form = call.form();
                McState.StoredFile file = state.files.get(form.getOrDefault("attachmentId", ""));
                if (file == null) {
                    call.downloadFailed("File does not exist.");
                } else {
                    call.sendFile(file.name, file.content);
                }
                break;
            case "/adc-file/web/rest/v1/file/token":
                String token = UUID.randomUUID().toString();
                state.fileTokens.put(token, new CopyOnWriteArrayList<>());
                call.ok(TextNode.valueOf(token));
                break;
            case "/adc-file/web/rest/v1/file/upload":
                uploadWithToken(call);
                break;
            case "/adc-file/web/rest/v1/file/list":
                listToken(call);
                break;
            case "/adc-file/web/rest/v1/file/download":
                downloadWithToken(call);
                break;
            default:
                call.send(404, McState.MAPPER.createObjectNode().put("success", false));
        }
    }

    /**
     * Answers an AppFileUploadResult: a new batch with one attachment.
     */
    private void createByForm(Call call) throws IOException {
        Call.Part item = call.multipart().get("file");
        if (item == null) {
            call.fail("No file in the request.");
            return;
        }
        String attachmentId = state.nextId();
        state.files.put(attachmentId, new McState.StoredFile(call.query.getOrDefault("folder", ""), item.fileName,
            item.content, McState.MAPPER.nullNode()));
        ObjectNode result = McState.MAPPER.createObjectNode();
        result.put("batchId", state.nextId());
        result.putArray("attachment").addObject().put("attachmentId", attachmentId);
        call.send(200, result);
    }

    private void uploadWithToken(Call call) throws IOException {
        List<String> tokenFiles = state.fileTokens.get(String.valueOf(call.header(TOKEN_HEADER)));
        Call.Part item = call.multipart().get("file");
        if (tokenFiles == null || item == null) {
            call.fail(tokenFiles == null ? "The file token is invalid." : "No file in the request.");
            return;
        }
        String attachmentId = state.nextId();
        state.files.put(attachmentId, new McState.StoredFile("token", item.fileName, item.content,
            McState.MAPPER.nullNode()));
        tokenFiles.add(attachmentId);
        call.ok(TextNode.valueOf(attachmentId));
    }

    /**
     * Answers an AppFileListResponse: success, message and fileNames.
     */
    private void listToken(Call call) throws IOException {
        List<String> tokenFiles = state.fileTokens.get(String.valueOf(call.header(TOKEN_HEADER)));
        if (tokenFiles == null) {
            call.fail("The file token is invalid.");
            return;
        }
        ObjectNode result = McState.MAPPER.createObjectNode();
        result.put("success", true);
        ArrayNode names = result.putArray("fileNames");
        tokenFiles.forEach(id -> names.addObject().put("fileName", state.files.get(id).name));
        call.send(200, result);
    }

    private void downloadWithToken(Call call) throws IOException {
        List<String> tokenFiles = state.fileTokens.getOrDefault(String.valueOf(call.header(TOKEN_HEADER)), List.of());
        String name = call.query.getOrDefault("file_name", "");
        for (String id : tokenFiles) {
            McState.StoredFile file = state.files.get(id);
            if (file.name.equals(name)) {
                call.sendFile(file.name, file.content);
                return;
            }
        }
        call.downloadFailed("File does not exist.");
    }
}
