// Stand-in for the Google Drive v3 REST service: an HTTP server on 127.0.0.1 that keeps files in
// memory and answers the calls the Drive Java client makes for the app's backup and restore.
package stubs.drive;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Use: start(), put rootUrl() under the default SharedPreferences key "drive_root_url", stop()
 * when done. failNext(status) makes the next request fail with that HTTP status.
 */
public final class DriveServer {
    private static final String FILES = "/drive/v3/files";
    private static final String UPLOAD = "/upload/drive/v3/files";
    private static final String DOWNLOAD = "/download/drive/v3/files";
    private static final Set<String> DEFAULT_FIELDS = Set.of("kind", "id", "name", "mimeType");
    private static final Pattern CLAUSE = Pattern.compile("(\\w+)\\s*=\\s*(?:'((?:[^'\\\\]|\\\\.)*)'|(\\w+))");
    private static final Pattern RANGE = Pattern.compile("bytes (?:(\\d+)-\\d+|\\*)/(\\d+|\\*)");

    /** A resumable upload in progress: the file's new metadata and the bytes received so far. */
    private static final class Upload {
        JsonObject metadata;
        String fileId;
        Map<String, String> query;
        String type;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    private final Map<String, JsonObject> files = new LinkedHashMap<>();
    private final Map<String, byte[]> contents = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private HttpServer server;
    private int failStatus;
    private boolean cutDownload;

    public DriveServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The next request gets this HTTP status and a Drive error body instead of its answer. */
    public synchronized void failNext(int status) {
        failStatus = status;
    }

    /** The next download sends half of the file's bytes and then hangs up. */
    public synchronized void cutNextDownload() {
        cutDownload = true;
    }

    /** Stores a file in My Drive, as if uploaded earlier, and returns its id. */
    public synchronized String put(String name, byte[] data) {
        JsonObject metadata = new JsonObject();
        metadata.addProperty("name", name);
        return store(metadata, null, data, "application/octet-stream", null).get("id").getAsString();
    }

    /** All stored metadata of the first file with this name, or null. */
    public synchronized JsonObject file(String name) {
        JsonObject file = find(name);
        return file == null ? null : file.deepCopy();
    }

    /** The content of the first file with this name, or null. */
    public synchronized byte[] content(String name) {
        JsonObject file = find(name);
        return file == null ? null : contents.get(file.get("id").getAsString());
    }

    private JsonObject find(String name) {
        for (JsonObject file : files.values()) {
            if (file.get("name").getAsString().equals(name)) {
                return file;
            }
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            InputStream in = exchange.getRequestBody();
            // The client gzips the bodies it sends.
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            byte[] body = in.readAllBytes();
            String method = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            method = method == null ? exchange.getRequestMethod() : method;
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // A status set by failNext answers the next request of any kind, ahead of the auth
            // check and routing, and is then cleared.
            if (failStatus != 0) {
                int status = failStatus;
                failStatus = 0;
                error(exchange, status, "backendError", "Failure asked for by the test");
            } else if (auth == null || !auth.startsWith("Bearer ")) {
                error(exchange, 401, "required", "Request is missing required authentication credential.");
            } else if (path.equals(FILES) && method.equals("GET")) {
                list(exchange, query);
            } else if (path.equals(FILES) && method.equals("POST")) {
                JsonObject file = store(metadata(body), null, null, "application/octet-stream", null);
                json(exchange, 200, pick(file, query.get("fields")));
            } else if ((path.startsWith(FILES + "/") || path.startsWith(DOWNLOAD + "/")) && method.equals("GET")) {
                String id = path.substring(path.lastIndexOf('/') + 1);
                JsonObject file = files.get(id);
                if (file == null) {
                    error(exchange, 404, "notFound", "File not found: " + id + ".");
                } else if ("media".equals(query.get("alt"))) {
                    byte[] data = contents.get(file.get("id").getAsString());
                    // The full length is announced but only half the bytes are written before
                    // closing, so the client sees the connection end early; this is a test hook
                    // with no counterpart in Drive.
                    if (cutDownload) {
                        cutDownload = false;
                        exchange.sendResponseHeaders(200, data.length);
                        exchange.getResponseBody().write(data, 0, data.length / 2);
                        exchange.close();
                        return;
                    }
                    send(exchange, 200, file.get("mimeType").getAsString(), data == null ? new byte[0] : data);
                } else {
                    json(exchange, 200, pick(file, query.get("fields")));
                }
            } else if (path.startsWith(UPLOAD) && "resumable".equals(query.get("uploadType"))
                    && (method.equals("POST") || method.equals("PATCH"))) {
                startUpload(exchange, path, method, query, body);
            } else if (path.equals(UPLOAD) && method.equals("PUT") && uploads.containsKey(query.get("upload_id"))) {
                receive(exchange, uploads.get(query.get("upload_id")), body);
            } else {
                // Calls the real service also serves, such as multipart or simple media uploads,
                // deletes and copies, end here as 404.
                error(exchange, 404, "notFound", "Not found: " + method + " " + path);
            }
        } catch (RuntimeException e) {
            error(exchange, 400, "invalid", "Invalid Value: " + e);
        }
    }

    private void list(HttpExchange exchange, Map<String, String> query) throws IOException {
        String fields = query.get("fields");
        String fileFields = null;
        if (fields != null) {
            Matcher matcher = Pattern.compile("files\\((.*)\\)").matcher(fields);
            // A fields value with no files(...) part gives every file field here, even when it
            // names no files at all, where the real service would leave the files out of the
            // answer.
            fileFields = matcher.find() ? matcher.group(1) : "*";
        }
        // Every match comes back in one answer, in insertion order; pageSize and pageToken are
        // ignored and no nextPageToken is sent.
        JsonArray found = new JsonArray();
        for (JsonObject file : files.values()) {
            if (matches(file, query.get("q"))) {
                found.add(pick(file, fileFields));
            }
        }
        JsonObject answer = new JsonObject();
        if (fields == null) {
            answer.addProperty("kind", "drive#fileList");
            answer.addProperty("incompleteSearch", false);
        }
        answer.add("files", found);
        json(exchange, 200, answer);
    }

    /** Understands queries made of field = 'text' or field = word clauses joined by "and". */
    private static boolean matches(JsonObject file, String q) {
        // Drive's q also has operators such as contains, !=, or, not and 'x' in parents. Here any
        // clause not of the field = value form throws and the request fails with 400. A field the
        // file lacks, or holds as an array or object, never matches.
        if (q == null || q.isBlank()) {
            return true;
        }
        for (String clause : q.trim().split("\\s+and\\s+")) {
            Matcher matcher = CLAUSE.matcher(clause);
            if (!matcher.matches()) {
                throw new IllegalArgumentException("q");
            }
            String value = matcher.group(2) != null
                    ? matcher.group(2).replaceAll("\\\\(.)", "$1") : matcher.group(3);
            JsonElement actual = file.get(matcher.group(1));
            if (actual == null || !actual.isJsonPrimitive() || !actual.getAsString().equals(value)) {
                return false;
            }
        }
        return true;
    }

    private void startUpload(HttpExchange exchange, String path, String method, Map<String, String> query,
                             byte[] body) throws IOException {
        Upload upload = new Upload();
        upload.metadata = metadata(body);
        upload.query = query;
        upload.type = exchange.getRequestHeaders().getFirst("X-Upload-Content-Type");
        if (method.equals("PATCH")) {
            upload.fileId = path.substring(path.lastIndexOf('/') + 1);
            if (!files.containsKey(upload.fileId)) {
                error(exchange, 404, "notFound", "File not found: " + upload.fileId + ".");
                return;
            }
        }
        String id = UUID.randomUUID().toString();
        uploads.put(id, upload);
        exchange.getResponseHeaders().set("Location", rootUrl() + UPLOAD.substring(1) + "?uploadType=resumable&upload_id=" + id);
        send(exchange, 200, "text/plain", new byte[0]);
    }

    /** Takes one chunk, placed where its Content-Range says; the last one stores the file. */
    private void receive(HttpExchange exchange, Upload upload, byte[] body) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        Matcher matcher = RANGE.matcher(range == null ? "bytes */" + body.length : range);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Content-Range");
        }
        if (matcher.group(1) != null) {
            byte[] have = upload.data.toByteArray();
            upload.data.reset();
            upload.data.write(have, 0, (int) Math.min(have.length, Long.parseLong(matcher.group(1))));
            upload.data.write(body);
        }
        int received = upload.data.size();
        if (matcher.group(2).equals("*") || received < Long.parseLong(matcher.group(2))) {
            if (received > 0) {
                exchange.getResponseHeaders().set("Range", "bytes=0-" + (received - 1));
            }
            send(exchange, 308, "text/plain", new byte[0]);
            return;
        }
        uploads.values().remove(upload);
        String type = upload.type == null ? "application/octet-stream" : upload.type;
        JsonObject file = store(upload.metadata, upload.fileId, upload.data.toByteArray(), type, upload.query.get("addParents"));
        json(exchange, 200, pick(file, upload.query.get("fields")));
    }

    /** Creates a file (fileId null) or updates one from new metadata and, if given, new content. */
    private JsonObject store(JsonObject metadata, String fileId, byte[] data, String type, String addParents) {
        JsonObject file = fileId == null ? new JsonObject() : files.get(fileId);
        if (fileId == null) {
            fileId = UUID.randomUUID().toString().replace("-", "");
            file.addProperty("kind", "drive#file");
            file.addProperty("id", fileId);
            file.addProperty("name", "Untitled");
            file.addProperty("mimeType", type);
            JsonArray root = new JsonArray();
            root.add("root");
            file.add("parents", root);
            file.addProperty("trashed", false);
            files.put(fileId, file);
        }
        for (String key : metadata.keySet()) {
            file.add(key, metadata.get(key));
        }
        if (addParents != null) {
            JsonArray parents = file.getAsJsonArray("parents");
            for (String parent : addParents.split(",")) {
                if (!parents.contains(new JsonPrimitive(parent))) {
                    parents.add(parent);
                }
            }
        }
        if (data != null) {
            contents.put(fileId, data);
            file.addProperty("size", String.valueOf(data.length));
        }
        file.addProperty("modifiedByMeTime", Instant.now().truncatedTo(ChronoUnit.MILLIS).toString());
        return file;
    }

    /** The fields of a file a request asked for: the defaults, a comma list, or * for all. */
    private static JsonObject pick(JsonObject file, String fields) {
        Set<String> wanted = fields == null ? DEFAULT_FIELDS : new HashSet<>(Arrays.asList(fields.trim().split("\\s*,\\s*")));
        JsonObject picked = new JsonObject();
        for (String key : file.keySet()) {
            if (wanted.contains(key) || wanted.contains("*")) {
                picked.add(key, file.get(key));
            }
        }
        return picked;
    }

    private static JsonObject metadata(byte[] body) {
        return body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                query.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
                        equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void error(HttpExchange exchange, int status, String reason, String message) throws IOException {
        Map<String, Object> detail = Map.of("domain", "global", "reason", reason, "message", message);
        json(exchange, status, new Gson().toJsonTree(Map.of("error",
                Map.of("code", status, "message", message, "errors", List.of(detail)))));
    }

    private static void json(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
