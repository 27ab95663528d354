// Stand-in for the Telegram Bot API and Discord webhooks, for local runs and tests (the real services are unreachable here).
package prisma.chat;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import javax.imageio.ImageIO;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;
import static java.nio.charset.StandardCharsets.*;

public final class ChatServer {
    public static final class Upload {
        public final String chat, caption, file;
        public final boolean silent;
        public final long bytes;

        Upload(String chat, String caption, String file, boolean silent, long bytes) {
            this.chat = chat; this.caption = caption; this.file = file; this.silent = silent; this.bytes = bytes;
        }
    }

    private record User(String name, long id, File avatar) {}
    private record Part(String name, String filename, byte[] data) {}

    private static final Gson GSON = new Gson();
    public final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private final List<User> users = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final String token;
    private final File outDir;
    private final List<String> webhooks;
    private final HttpServer http;

    private ChatServer(int port, String token, File usersFile, File outDir, List<String> webhooks) throws IOException {
        this.token = token;
        this.outDir = outDir;
        this.webhooks = List.copyOf(webhooks);
        File dir = usersFile.getAbsoluteFile().getParentFile();
        for (JsonElement e : JsonParser.parseString(Files.readString(usersFile.toPath())).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            File avatar = o.has("avatar") ? new File(dir, o.get("avatar").getAsString()) : null;
            users.add(new User(o.get("username").getAsString(), o.get("id").getAsLong(), avatar));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public static ChatServer start(int port, String botToken, File usersFile, File outDir, List<String> webhooks) throws IOException {
        ChatServer server = new ChatServer(port, botToken, usersFile, outDir, webhooks);
        server.http.start();
        return server;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        Map<String, String> opts = new HashMap<>();
        List<String> webhooks = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--webhook")) webhooks.add(args[i + 1]);
            else opts.put(args[i], args[i + 1]);
        }
        ChatServer s = start(Integer.parseInt(opts.getOrDefault("--port", "0")), opts.get("--token"),
                new File(opts.get("--users")), new File(opts.get("--out")), webhooks);
        System.out.println("[chat-server] listening on 127.0.0.1:" + s.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Matcher hook = Pattern.compile("/api/webhooks/([^/]+)/([^/]+)").matcher(path);
            if (path.startsWith("/bot")) telegram(ex, path.substring(4));
            else if (path.startsWith("/file/bot")) download(ex, path.substring(9));
            else if (hook.matches()) discord(ex, hook.group(1), hook.group(2));
            else send(ex, 404, obj("message", "404: Not Found", "code", 0));
        } catch (Exception e) {
            e.printStackTrace();
            if (ex.getResponseCode() < 0) fail(ex, 500, "Internal Server Error: " + e);
        } finally {
            ex.close();
        }
    }

    private void telegram(HttpExchange ex, String path) throws IOException {
        int slash = path.indexOf('/');
        if (slash < 0 || !path.substring(0, slash).equals(token)) { fail(ex, 401, "Unauthorized"); return; }
        Map<String, String> p = new HashMap<>();
        List<Part> files = new ArrayList<>();
        read(ex, p, files);
        String method = path.substring(slash + 1);
        User u = find(p.get(method.equals("getUserProfilePhotos") ? "user_id" : "chat_id"));
        if (method.equals("getChat")) {
            if (u == null) fail(ex, 400, "Bad Request: chat not found");
            else ok(ex, obj("id", u.id, "type", "private", "username", u.name, "first_name", u.name));
        } else if (method.equals("getUserProfilePhotos")) {
            if (u == null) { fail(ex, 400, "Bad Request: user not found"); return; }
            JsonArray photos = new JsonArray();
            if (hasAvatar(u)) {
                var img = ImageIO.read(u.avatar);
                photos.add(GSON.toJsonTree(List.of(obj("file_id", "avatar_" + u.id, "file_unique_id", "u" + u.id,
                        "width", img.getWidth(), "height", img.getHeight(), "file_size", u.avatar.length()))));
            }
            ok(ex, obj("total_count", photos.size(), "photos", photos));
        } else if (method.equals("getFile")) {
            String id = p.getOrDefault("file_id", "");
            u = id.startsWith("avatar_") ? find(id.substring(7)) : null;
            if (u == null || !hasAvatar(u)) fail(ex, 400, "Bad Request: invalid file_id");
            else ok(ex, obj("file_id", id, "file_unique_id", "u" + u.id, "file_size", u.avatar.length(),
                    "file_path", "photos/file_" + u.id + ".png"));
        } else if (method.equals("sendDocument")) {
            Part doc = files.stream().filter(f -> "document".equals(f.name)).findFirst().orElse(null);
            if (u == null) { fail(ex, 400, "Bad Request: chat not found"); return; }
            if (doc == null) { fail(ex, 400, "Bad Request: there is no document in the request"); return; }
            String caption = p.getOrDefault("caption", "");
            boolean silent = Boolean.parseBoolean(p.get("disable_notification"));
            String name = store(String.valueOf(u.id), doc);
            uploads.add(new Upload(String.valueOf(u.id), caption, name, silent, doc.data.length));
            System.out.println("[chat-server] telegram chat=" + u.id + " caption=\"" + caption + "\" silent=" + silent
                    + " file=" + name + " bytes=" + doc.data.length);
            ok(ex, obj("message_id", ids.incrementAndGet(), "chat", obj("id", u.id, "type", "private"),
                    "caption", caption, "document", obj("file_name", name, "file_size", doc.data.length)));
        } else {
            fail(ex, 404, "Not Found");
        }
    }

    private void download(HttpExchange ex, String path) throws IOException {
        User u = users.stream().filter(x -> path.equals(token + "/photos/file_" + x.id + ".png")).findFirst().orElse(null);
        if (u == null || !hasAvatar(u)) { fail(ex, 404, "Not Found"); return; }
        byte[] data = Files.readAllBytes(u.avatar.toPath());
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, data.length);
        ex.getResponseBody().write(data);
    }

    private void discord(HttpExchange ex, String id, String hookToken) throws IOException {
        if (!webhooks.contains(id + "/" + hookToken)) { send(ex, 404, obj("message", "Unknown Webhook", "code", 10015)); return; }
        Map<String, String> p = new HashMap<>();
        List<Part> files = new ArrayList<>();
        read(ex, p, files);
        String content = p.get("content");
        if (content == null && p.containsKey("payload_json")) {
            JsonElement c = JsonParser.parseString(p.get("payload_json")).getAsJsonObject().get("content");
            content = c == null || c.isJsonNull() ? null : c.getAsString();
        }
        content = content == null ? "" : content;
        Part file = files.isEmpty() ? null : files.get(0);
        if (file == null && content.isEmpty()) { send(ex, 400, obj("message", "Cannot send an empty message", "code", 50006)); return; }
        String name = file == null ? null : store("webhook_" + id, file);
        long bytes = file == null ? 0 : file.data.length;
        uploads.add(new Upload("webhook:" + id, content, name, false, bytes));
        System.out.println("[chat-server] discord webhook=" + id + " content=\"" + content + "\" file=" + (name == null ? "-" : name) + " bytes=" + bytes);
        send(ex, 200, obj("id", String.valueOf(ids.incrementAndGet()), "content", content, "attachments",
                file == null ? List.of() : List.of(obj("filename", name, "size", bytes))));
    }

    private User find(String key) {
        for (User u : users)
            if (key != null && (key.equalsIgnoreCase("@" + u.name) || key.equals(String.valueOf(u.id)))) return u;
        return null;
    }

    private static boolean hasAvatar(User u) { return u.avatar != null && u.avatar.isFile(); }

    private String store(String folder, Part part) throws IOException {
        String name = new File(part.filename.replace('\\', '/')).getName();
        name = name.isEmpty() || name.equals("..") ? "file" : name;
        File dir = new File(outDir, folder);
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), part.data);
        return name;
    }

    // Parameters from the query string plus a form-urlencoded or multipart body.
    private static void read(HttpExchange ex, Map<String, String> params, List<Part> files) throws IOException {
        form(ex.getRequestURI().getRawQuery(), params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher m = Pattern.compile("(?i)boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("application/x-www-form-urlencoded")) form(new String(body, UTF_8), params);
        else if (type.startsWith("multipart/form-data") && m.find()) multipart(body, m.group(1), params, files);
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> params, List<Part> files) {
        byte[] b = new byte[body.length + 2], delim = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        b[0] = '\r';
        b[1] = '\n';
        System.arraycopy(body, 0, b, 2, body.length);
        for (int pos = indexOf(b, delim, 0); pos >= 0; ) {
            int start = pos + delim.length;
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(ISO_8859_1), start);
            pos = headEnd < 0 ? -1 : indexOf(b, delim, headEnd + 4);
            if (pos < 0 || b[start] == '-') break;
            String head = new String(b, start, headEnd - start, UTF_8);
            String name = attr(head, "name"), filename = attr(head, "filename");
            byte[] data = Arrays.copyOfRange(b, headEnd + 4, pos);
            if (filename != null) files.add(new Part(name, filename, data));
            else if (name != null) params.put(name, new String(data, UTF_8));
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?i);\\s*" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = from; i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static void ok(HttpExchange ex, JsonElement result) throws IOException {
        send(ex, 200, obj("ok", true, "result", result));
    }

    private static void fail(HttpExchange ex, int code, String description) throws IOException {
        send(ex, code, obj("ok", false, "error_code", code, "description", description));
    }

    private static void send(HttpExchange ex, int code, JsonElement json) throws IOException {
        byte[] data = GSON.toJson(json).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, data.length);
        ex.getResponseBody().write(data);
    }
}
