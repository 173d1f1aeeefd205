/*
 * Stand-in helper for the HTTP exchanges of the management center stand-in: reads what an agent
 * sends (query, JSON, form, multipart) and writes the answers in the forms the agent reads.
 */
package stubs.mc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.UploadContext;

/**
 * One request to the stand-in and its answer.
 */
final class Call {
    final HttpExchange exchange;

    /** path without the prefix that selects the API */
    final String path;

    final Map<String, String> query;

    private byte[] body;

    Call(HttpExchange exchange, String path) {
        this.exchange = exchange;
        this.path = path;
        this.query = parseForm(exchange.getRequestURI().getRawQuery());
    }

    String method() {
        return exchange.getRequestMethod();
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    byte[] body() throws IOException {
        if (body == null) {
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
        }
        return body;
    }

    /**
     * The JSON body; an empty body reads as an empty object.
     */
    JsonNode json() throws IOException {
        byte[] bytes = body();
        return bytes.length == 0 ? McState.MAPPER.createObjectNode() : McState.MAPPER.readTree(bytes);
    }

    /**
     * The customValue of a client request (ClientRequestDto), or the body itself when it has none.
     * A customValue sent as a JSON string is parsed.
     */
    JsonNode customValue() throws IOException {
        JsonNode root = json();
        JsonNode value = root.has("customValue") ? root.get("customValue") : root;
        return value.isTextual() ? McState.MAPPER.readTree(value.asText()) : value;
    }

    /**
     * Query parameters together with url-encoded form fields of the body.
     */
    Map<String, String> form() throws IOException {
        Map<String, String> result = new HashMap<>(query);
        String type = header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            result.putAll(parseForm(new String(body(), StandardCharsets.UTF_8)));
        }
        return result;
    }

    /**
     * The parts of a multipart body, by field name; file parts keep their file name.
     */
    Map<String, Part> multipart() throws IOException {
        byte[] bytes = body();
        String type = header("Content-Type");
        UploadContext context = new UploadContext() {
            @Override
            public long contentLength() {
                return bytes.length;
            }

            @Override
            public String getCharacterEncoding() {
                return StandardCharsets.UTF_8.name();
            }

            @Override
            public String getContentType() {
                return type;
            }

            @Override
            @Deprecated
            public int getContentLength() {
                return bytes.length;
            }

            @Override
            public InputStream getInputStream() {
                return new ByteArrayInputStream(bytes);
            }
        };
        try {
            Map<String, Part> result = new HashMap<>();
            FileItemIterator items = new FileUpload().getItemIterator(context);
            while (items.hasNext()) {
                FileItemStream item = items.next();
                try (InputStream in = item.openStream()) {
                    result.put(item.getFieldName(), new Part(item.getName(), in.readAllBytes()));
                }
            }
            return result;
        } catch (FileUploadException e) {
            throw new IOException("bad multipart body", e);
        }
    }

    /**
     * Answers a ResponseMessage: success with a result.
     */
    void ok(JsonNode result) throws IOException {
        ObjectNode message = McState.MAPPER.createObjectNode();
        message.put("success", true);
        message.set("result", result);
        send(200, message);
    }

    /**
     * Answers a ResponseMessage: failure with a message.
     */
    void fail(String message) throws IOException {
        ObjectNode node = McState.MAPPER.createObjectNode();
        node.put("success", false);
        node.put("message", message);
        send(200, node);
    }

    void send(int status, JsonNode node) throws IOException {
        sendBytes(status, "application/json;charset=utf-8", McState.MAPPER.writeValueAsBytes(node));
    }

    /**
     * Sends a file as a download, its name in Content-Disposition.
     */
    void sendFile(String name, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Disposition",
            "attachment; filename=" + URLEncoder.encode(name, StandardCharsets.UTF_8));
        sendBytes(200, "application/octet-stream", content);
    }

    /**
     * A failed download: exactly "application/json", which the agent reads as an error answer.
     */
    void downloadFailed(String message) throws IOException {
        ObjectNode node = McState.MAPPER.createObjectNode();
        node.put("success", false);
        node.put("message", message);
        sendBytes(200, "application/json", McState.MAPPER.writeValueAsBytes(node));
    }

    void sendBytes(int status, String contentType, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> result = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return result;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    /**
     * One part of a multipart body: its file name (null for a plain field) and content.
     */
    static final class Part {
        final String fileName;

        final byte[] content;

        Part(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        String text() {
            return new String(content, StandardCharsets.UTF_8);
        }
    }
}
