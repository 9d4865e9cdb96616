// Stand-in for the school's HTTP gateway and for UpYun's form upload (neither server can be had
// here): a small HTTP server on loopback, started by the tests and by the README's start command.
// The app's fixed hosts (gateway.example, the LoginIpList hosts, v0.api.upyun.com, the picture and
// download hosts) reach it because the JVM's http.proxyHost/http.proxyPort point at it, loopback
// addresses too (http.nonProxyHosts is emptied), so that the address HTTPDNS gives for the gateway
// (stubs/gateway/hosts) lands here as well; it tells them apart by the request's host. Gateway
// answers use the app's one envelope: {"status":0,"msg":"...","data":...,"nextid":0,"statecode":0}.
// The picture host (ieep-img.example) serves what UpYun's form upload stored, else the seed pictures
// in stubs/gateway/pictures; a video's frame ("<video>?vframe/jpg/offset/1") is "<video>.jpg" there.
package stub.gateway;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GatewayServer {
    public static final String UPYUN_HOST = "v0.api.upyun.com";
    public static final String PICTURE_HOST = "ieep-img.example";
    static final Path PICTURES = Paths.get("stubs", "gateway", "pictures").toAbsolutePath();

    private static GatewayServer instance;

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final GatewayApi api = new GatewayApi();
    private volatile GatewayState state = GatewayState.load();

    private GatewayServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "gateway");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /**
     * Starts the one server of this JVM (once), points the JVM's HTTP proxy at it, and gives it fresh
     * state seeded from the data file.
     */
    public static synchronized GatewayServer start() {
        try {
            if (instance == null) {
                instance = new GatewayServer();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(instance.port()));
        System.setProperty("http.nonProxyHosts", "");
        instance.state = GatewayState.load();
        return instance;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public GatewayState state() {
        return state;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            if (host != null && host.contains(":") && uri.getHost() == null) {
                host = host.substring(0, host.indexOf(':'));
            }
            String path = uri.getPath().replaceAll("/+", "/");
            byte[] body = readAll(exchange.getRequestBody());
            Path picture = PICTURE_HOST.equals(host) ? picture(path, uri.getQuery()) : null;
            GatewayState s = state;
            synchronized (s) {
                s.requests.add(host + path);
                // A host listed in downHosts still gets an HTTP answer here, a 502 with a text
                // body, whereas a host that is really unreachable gives the app no HTTP response
                // at all, only a failed connection or a timeout.
                if (s.downHosts.contains(host)) {
                    send(exchange, 502, "text/plain", "unreachable".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                if (UPYUN_HOST.equals(host)) {
                    upyunUpload(exchange, s, path, body);
                } else if (path.startsWith("/files/")) {
                    file(exchange, s, path.substring("/files/".length()));
                } else if ("GET".equals(exchange.getRequestMethod()) && s.uploads.containsKey(stripProcess(path))) {
                    // An upload is always served back as image/png, whatever bytes were sent, and
                    // its own type is never looked at; a real storage host would answer with the
                    // stored file's actual type.
                    send(exchange, 200, "image/png", s.uploads.get(stripProcess(path)));
                } else if (picture != null) {
                    String type = URLConnection.guessContentTypeFromName(picture.toString());
                    send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(picture));
                } else {
                    Map<String, String> params = parseForm(uri.getRawQuery());
                    String type = exchange.getRequestHeaders().getFirst("Content-Type");
                    if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                        params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                    }
                    GatewayApi.Reply reply = api.call(s, path.substring(1), params);
                    if (reply == null) {
                        send(exchange, 404, "text/plain", ("no such page " + path).getBytes(StandardCharsets.UTF_8));
                    } else {
                        JsonObject envelope = new JsonObject();
                        envelope.addProperty("status", reply.status);
                        envelope.addProperty("msg", reply.msg);
                        envelope.add("data", gson.toJsonTree(reply.data));
                        envelope.addProperty("nextid", reply.nextid);
                        envelope.addProperty("statecode", reply.statecode);
                        send(exchange, 200, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** UpYun serves processed pictures under "path!/process"; the stand-in serves the original. */
    private static String stripProcess(String path) {
        int bang = path.indexOf('!');
        return bang < 0 ? path : path.substring(0, bang);
    }

    /** The seed picture (or a video's frame, asked for with "?vframe/jpg/...") at this path, if there is one. */
    private static Path picture(String path, String query) {
        String frame = query != null && query.startsWith("vframe/jpg") ? ".jpg" : "";
        Path file = PICTURES.resolve(stripProcess(path).substring(1) + frame).normalize();
        return file.startsWith(PICTURES) && Files.isRegularFile(file) ? file : null;
    }

    private void file(HttpExchange exchange, GatewayState s, String name) throws IOException {
        if (name.matches("MQKT[0-9.]+\\.zip")) {
            send(exchange, 200, "application/zip", resourceZip(s));
        } else if (s.files.containsKey(name)) {
            send(exchange, 200, "application/octet-stream", s.files.get(name).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", ("no such file " + name).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The offline web resources of the current resource version: one index page. */
    static byte[] resourceZip(GatewayState s) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(s.resource.index.replace("{resourcever}", String.valueOf(s.resource.resourcever))
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * UpYun's form API: a multipart POST to /bucket/ with policy, signature and file. The signature
     * must be md5(policy + "&" + form secret); the policy names the bucket, save-key and expiration.
     */
    private void upyunUpload(HttpExchange exchange, GatewayState s, String path, byte[] body) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = Multipart.parse(type, body);
        String policy = parts.containsKey("policy") ? new String(parts.get("policy"), StandardCharsets.UTF_8) : "";
        String signature = parts.containsKey("signature") ? new String(parts.get("signature"), StandardCharsets.UTF_8) : "";
        JsonObject answer = new JsonObject();
        int code;
        if (!md5(policy + "&" + s.upyun.form_api_secret).equals(signature)) {
            code = 401;
            answer.addProperty("message", "signature not correct");
        } else {
            // Only the bucket, expiration and save-key fields of the policy are read, so any other
            // conditions the policy carries are not enforced by this stub.
            JsonObject p = gson.fromJson(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8), JsonObject.class);
            String bucket = p.get("bucket").getAsString();
            if (!path.equals("/" + bucket + "/") || !bucket.equals(s.upyun.bucket)) {
                code = 403;
                answer.addProperty("message", "bucket not match");
            } else if (p.get("expiration").getAsLong() < System.currentTimeMillis() / 1000) {
                code = 403;
                answer.addProperty("message", "authorization has expired");
            } else if (!parts.containsKey("file")) {
                code = 400;
                answer.addProperty("message", "file required");
            } else {
                // The save-key is used exactly as written, so placeholders that UpYun expands
                // inside a save-key, such as {year} or {random32}, stay literal in the stored key
                // and in the returned url.
                String saveKey = p.get("save-key").getAsString();
                s.uploads.put(saveKey, parts.get("file"));
                code = 200;
                answer.addProperty("message", "ok");
                answer.addProperty("url", saveKey);
            }
        }
        answer.addProperty("code", code);
        send(exchange, code, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String md5(String s) {
        return hex("MD5", s);
    }

    static String hex(String algorithm, String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
