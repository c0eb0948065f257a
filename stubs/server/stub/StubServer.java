// StubServer: a stand-in written for the tests and the local start, NOT the real server.
// It plays the app's update server (host.example / www.host.example) and the translation server
// that google-api-translate-java 0.92 calls. It listens on 127.0.0.1 only; the app reaches it
// through the JVM proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so requests
// arrive in absolute-URI form and are routed on their path only. Translation here translates
// nothing: it answers the text marked with the target language, e.g. "[fr] Hello".
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.Stream;

public class StubServer {
    private static final Pattern UPDATE_FILE = Pattern.compile("[^.]+\\.(\\d+)\\.[^.]+");

    private final HttpServer server;
    private final ExecutorService pool;

    private StubServer(HttpServer server, ExecutorService pool) { this.server = server; this.pool = pool; }

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub"); t.setDaemon(true); return t; });
        s.setExecutor(pool);
        s.createContext("/", StubServer::handle);
        s.start();
        return new StubServer(s, pool);
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] a) throws IOException {
        StubServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8089);
        System.out.println("StubServer (stand-in) listening on 127.0.0.1:" + s.port());
    }

    private static Path data() { return Paths.get(System.getProperty("stub.data", "stubs/data")); }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String p = ex.getRequestURI().getPath() == null ? "" : ex.getRequestURI().getPath();
            if (p.equals("/smslibrary/library.lib")) {
                sendFile(ex, Paths.get(System.getProperty("stub.library", "src/main/assets/dt.jpg")));
            } else if (p.startsWith("/smslibrary/updates/sms/")) {
                sendNamed(ex, "sms", p.substring("/smslibrary/updates/sms/".length()));
            } else if (p.startsWith("/smslibrary/updates/ecards/")) {
                sendNamed(ex, "ecards", p.substring("/smslibrary/updates/ecards/".length()));
            } else if (p.startsWith("/smslibrary/fullpic/")) {
                sendNamed(ex, "pictures", p.substring("/smslibrary/fullpic/".length()));
            } else if (p.startsWith("/smslibrary/thnpic/")) {
                sendNamed(ex, "pictures", p.substring("/smslibrary/thnpic/".length()));
            } else if (p.equals("/smslibrary/checkupdate.php")) {
                send(ex, 200, "text/plain; charset=UTF-8", checkUpdate(params(ex)).getBytes(StandardCharsets.UTF_8));
            } else if (p.equals("/ajax/services/language/translate")) {
                send(ex, 200, "application/json; charset=UTF-8", translate(ex).getBytes(StandardCharsets.UTF_8));
            } else {
                notFound(ex);
            }
        } finally {
            ex.close();
        }
    }

    /** Reply to the update check: "100;name;..." (newer files), "101" (none), "102" (bad request). */
    static String checkUpdate(Map<String, List<String>> q) throws IOException {
        int type, version;
        try {
            type = Integer.parseInt(q.getOrDefault("TYPE", List.of()).get(0).trim());
            version = Integer.parseInt(q.getOrDefault("VERSION", List.of()).get(0).trim());
        } catch (RuntimeException e) { // missing or not a number
            return "102";
        }
        if (type != 1 && type != 2) return "102";
        Path dir = data().resolve(type == 1 ? "sms" : "ecards");
        if (!Files.isDirectory(dir)) return "101";
        List<String> names = new ArrayList<>();
        try (Stream<Path> files = Files.list(dir)) {
            files.filter(Files::isRegularFile).map(f -> f.getFileName().toString())
                 .filter(n -> UPDATE_FILE.matcher(n).matches() && fileVersion(n) > version)
                 .sorted(Comparator.comparingLong(StubServer::fileVersion).thenComparing(n -> n))
                 .forEach(names::add);
        }
        return names.isEmpty() ? "101" : "100;" + String.join(";", names);
    }

    private static long fileVersion(String name) {
        Matcher m = UPDATE_FILE.matcher(name);
        try { return m.matches() ? Long.parseLong(m.group(1)) : -1; } catch (NumberFormatException e) { return -1; }
    }

    /** The Google AJAX translate API as 0.92 calls it: POST v=1.0&langpair=<from>|<to>&q=<text>. */
    private static String translate(HttpExchange ex) throws IOException {
        Map<String, List<String>> q = params(ex);
        List<String> texts = q.getOrDefault("q", List.of()), pairs = q.getOrDefault("langpair", List.of(""));
        if (texts.isEmpty()) {
            return "{\"responseData\": null, \"responseDetails\": \"invalid text\", \"responseStatus\": 400}";
        }
        // Only the target after '|' is used; the source language and v are ignored, whereas the
        // real service translates from the given source.
        String pair = pairs.get(0), to = pair.substring(pair.indexOf('|') + 1);
        // The library passes translatedText through HTMLEntities.unhtmlentities, so '&' goes out as &amp;.
        String out = ("[" + to + "] " + texts.get(0)).replace("&", "&amp;");
        return "{\"responseData\": {\"translatedText\": " + json(out)
                + "}, \"responseDetails\": null, \"responseStatus\": 200}";
    }

    /** A JSON string literal; everything outside printable ASCII is written as a \\uXXXX escape. */
    static String json(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    /** Query string and form-encoded body parameters, decoded as UTF-8. */
    private static Map<String, List<String>> params(HttpExchange ex) throws IOException {
        Map<String, List<String>> m = new LinkedHashMap<>();
        addParams(m, ex.getRequestURI().getRawQuery());
        addParams(m, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        return m;
    }

    private static void addParams(Map<String, List<String>> m, String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            try {
                m.computeIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), x -> new ArrayList<>())
                 .add(URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) { /* a malformed %-escape: skip that parameter */ }
        }
    }

    private static void sendNamed(HttpExchange ex, String folder, String name) throws IOException {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..")) notFound(ex);
        else sendFile(ex, data().resolve(folder).resolve(name));
    }

    private static void sendFile(HttpExchange ex, Path f) throws IOException {
        if (!Files.isRegularFile(f)) { notFound(ex); return; }
        String n = f.getFileName().toString();
        String type = n.endsWith(".png") ? "image/png"
                : n.endsWith(".txt") ? "text/plain; charset=UTF-8" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=UTF-8", "404 not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getRequestBody().readAllBytes();
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }
}
