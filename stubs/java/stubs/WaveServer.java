// A stand-in for the Wave media server: HTTPS on 127.0.0.1 serving login, library, likes, listens,
// logout, audio (WAV, with Range) and artwork JPEGs from stubs/data, with state kept in memory.
package stubs;

import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.imageio.ImageIO;
import javax.net.ssl.*;
import org.json.*;

public final class WaveServer {
    /** "METHOD /path" of every request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Bodies of the /api/listen posts received ({id, event}). */
    public final List<JSONObject> listens = Collections.synchronizedList(new ArrayList<>());
    /** The live library; synchronize on it when changing it while the server runs. */
    public final JSONObject library;
    /** Audio sizes that differ from the library's "bytes" (a file that changed on the server). */
    public final Map<String, Long> audioSizes = new ConcurrentHashMap<>();
    /** Track audio and artwork are answered once a permit is free (a test may hold them back). */
    public final Semaphore permits = new Semaphore(Integer.MAX_VALUE);
    private final JSONArray users;
    private final Set<String> apiKeys = new HashSet<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpsServer server;
    private final ExecutorService pool;

    private WaveServer(Path data) throws Exception {
        library = new JSONObject(Files.readString(data.resolve("library.json")));
        JSONObject u = new JSONObject(Files.readString(data.resolve("users.json")));
        users = u.getJSONArray("users");
        JSONArray keys = u.getJSONArray("api_keys");
        for (int i = 0; i < keys.length(); i++) apiKeys.add(keys.getString(i));
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        pool = daemonPool();
        server.setExecutor(pool);
        server.createContext("/", x -> serve(x, () -> handle(x)));
        server.start();
    }

    /** Starts a server with the data in stubs/data (relative to the working directory). */
    public static WaveServer start() {
        try {
            return new WaveServer(Path.of("stubs", "data"));
        } catch (Exception e) {
            throw new IllegalStateException("WaveServer failed to start", e);
        }
    }

    public String url() { return "https://localhost:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    /** The library track with this id, or null. */
    public JSONObject track(String id) {
        synchronized (library) {
            JSONArray tracks = library.optJSONArray("tracks");
            for (int i = 0; tracks != null && i < tracks.length(); i++) {
                JSONObject track = tracks.optJSONObject(i);
                if (track != null && track.optString("id").equals(id)) return track;
            }
            return null;
        }
    }

    private void handle(HttpExchange x) throws Exception {
        String method = x.getRequestMethod(), path = x.getRequestURI().getPath();
        requests.add(method + " " + path);
        byte[] raw = x.getRequestBody().readAllBytes();
        boolean get = method.equals("GET"), post = method.equals("POST");
        JSONObject body = post ? new JSONObject(raw.length == 0 ? "{}" : new String(raw, StandardCharsets.UTF_8)) : null;
        if (!path.startsWith("/api/")) { error(x, 404, "Not found"); return; }
        if (post && path.equals("/api/login")) {
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                if (user.getString("username").equals(body.optString("username")) && user.getString("password").equals(body.optString("password"))) {
                    byte[] bits = new byte[24];
                    random.nextBytes(bits);
                    StringBuilder token = new StringBuilder();
                    for (byte b : bits) token.append(String.format("%02x", b));
                    tokens.put(token.toString(), user.getString("account"));
                    json(x, 200, new JSONObject().put("account", user.getString("account")).put("token", token.toString()));
                    return;
                }
            }
            error(x, 401, "Wrong username or password");
            return;
        }
        String auth = x.getRequestHeaders().getFirst("Authorization");
        String key = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        if (!tokens.containsKey(key) && !(key.length() >= 20 && apiKeys.contains(key))) {
            error(x, 401, key.isEmpty() ? "Sign in to Wave first" : "Invalid or expired Wave token");
            return;
        }
        String id = path.substring(path.lastIndexOf('/') + 1);
        boolean idOk = id.matches("[A-Za-z0-9_-]{1,64}");
        if (get && path.equals("/api/library")) {
            String text;
            synchronized (library) { text = library.toString(); }
            send(x, 200, "application/json", text.getBytes(StandardCharsets.UTF_8));
        } else if (post && path.equals("/api/like")) {
            JSONObject track = track(body.getString("id"));
            if (track == null) { error(x, 404, "Track not found"); return; }
            synchronized (library) { track.put("liked", body.getBoolean("liked") ? 1 : 0); }
            json(x, 200, new JSONObject());
        } else if (post && path.equals("/api/listen")) {
            listens.add(new JSONObject().put("id", body.getString("id")).put("event", body.optString("event")));
            JSONObject track = track(body.getString("id"));
            if (track != null) synchronized (library) { track.put("played", System.currentTimeMillis()); }
            json(x, 200, new JSONObject());
        } else if (post && path.equals("/api/logout")) {
            tokens.remove(key);
            json(x, 200, new JSONObject());
        } else if (get && idOk && path.equals("/api/audio/" + id)) {
            JSONObject track = track(id);
            if (track == null) { error(x, 404, "Track not found"); return; }
            permits.acquire();
            permits.release();
            ranged(x, wav(id, audioSizes.getOrDefault(id, track.optLong("bytes"))));
        } else if (get && idOk && (path.equals("/api/preview/audio/" + id) || path.equals("/api/podcasts/audio/" + id))) {
            ranged(x, wav(id, 16044));
        } else if (get && idOk && path.equals("/api/artwork/" + id)) {
            permits.acquire();
            permits.release();
            if (track(id) == null) { error(x, 404, "Track not found"); return; }
            send(x, 200, "image/jpeg", jpeg(id));
        } else if (get && idOk && (path.equals("/api/cover/" + id) || path.equals("/api/picture/" + id))) {
            send(x, 200, "image/jpeg", jpeg(id));
        } else {
            error(x, 404, "Not found");
        }
    }

    /** A mono 16-bit 8000 Hz PCM WAV of exactly size bytes (44-byte header + a tone picked by id). */
    public static byte[] wav(String id, long size) {
        ByteBuffer b = ByteBuffer.wrap(new byte[(int) Math.max(size, 0)]).order(ByteOrder.LITTLE_ENDIAN);
        if (size < 44) return b.array();
        int data = (int) size - 44;
        b.put("RIFF".getBytes()).putInt((int) size - 8).put("WAVEfmt ".getBytes()).putInt(16)
            .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
            .put("data".getBytes()).putInt(data);
        double hz = 220 + Math.floorMod(id.hashCode(), 8) * 55;
        for (int i = 0; i + 1 < data; i += 2) b.putShort((short) (6000 * Math.sin(2 * Math.PI * hz * (i / 2) / 8000.0)));
        return b.array();
    }

    /** A 16x16 JPEG of one colour taken from the id's hash. */
    static byte[] jpeg(String id) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256; i++) image.setRGB(i % 16, i / 16, id.hashCode() & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Sends all or, for "Range: bytes=a-b", "a-" or "-n", part of the data. */
    static void ranged(HttpExchange x, byte[] all) throws Exception {
        x.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = x.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m == null || !m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty()) {
            send(x, 200, "audio/wav", all);
            return;
        }
        long n = all.length, from, to;
        if (m.group(1).isEmpty()) { from = Math.max(0, n - Long.parseLong(m.group(2))); to = n - 1; }
        else { from = Long.parseLong(m.group(1)); to = m.group(2).isEmpty() ? n - 1 : Math.min(n - 1, Long.parseLong(m.group(2))); }
        if (from >= n || from > to) {
            x.getResponseHeaders().set("Content-Range", "bytes */" + n);
            error(x, 416, "Range not satisfiable");
            return;
        }
        x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + n);
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(all, (int) from, part, 0, part.length);
        send(x, 206, "audio/wav", part);
    }

    static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        boolean empty = body.length == 0 || x.getRequestMethod().equals("HEAD");
        x.sendResponseHeaders(code, empty ? -1 : body.length);
        if (!empty) x.getResponseBody().write(body);
    }

    static void json(HttpExchange x, int code, JSONObject body) throws Exception {
        send(x, code, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void error(HttpExchange x, int code, String message) throws Exception {
        json(x, code, new JSONObject().put("error", message));
    }

    interface Work { void run() throws Exception; }

    /** Runs one exchange; an unexpected failure becomes a 400 JSON error. Always closes the exchange. */
    static void serve(HttpExchange x, Work work) {
        try {
            work.run();
        } catch (Exception e) {
            try { error(x, 400, String.valueOf(e.getMessage())); } catch (Exception ignored) { }
        } finally {
            x.close();
        }
    }

    static ExecutorService daemonPool() {
        return Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
    }

    /**
     * The TLS context for both stand-in servers: a self-signed certificate for localhost,
     * downloads.example and 127.0.0.1, made once per JVM with keytool (its path is kept in the
     * system property stubs.tls.keystore, which outlives Robolectric's class loaders), and trusted
     * by this JVM's default SSL context and HttpsURLConnection.
     */
    static synchronized SSLContext tls() throws Exception {
        char[] pass = "changeit".toCharArray();
        String file = System.getProperty("stubs.tls.keystore");
        if (file == null || !new File(file).isFile()) {
            file = Files.createTempDirectory("wave-tls").resolve("server.p12").toString();
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "wave", "-keyalg", "EC", "-dname", "CN=localhost", "-validity", "3650",
                "-ext", "SAN=dns:localhost,dns:downloads.example,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", file, "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
            System.setProperty("stubs.tls.keystore", file);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) { store.load(in, pass); }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, pass);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return context;
    }
}
