// A stand-in for the update server https://downloads.example: HTTPS on 127.0.0.1:443 (the name is
// pointed here by stubs/hosts) serving releases.json, read from a file on every request, and APKs.
package stubs;

import com.sun.net.httpserver.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ExecutorService;

public final class UpdateServer {
    /** "METHOD /path" of every request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The file served as /downloads/releases.json; a test may point it elsewhere. */
    public volatile Path releases;
    private final HttpsServer server;
    private final ExecutorService pool;

    private UpdateServer(Path releases) throws Exception {
        this.releases = releases;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(WaveServer.tls()));
        pool = WaveServer.daemonPool();
        server.setExecutor(pool);
        server.createContext("/", x -> WaveServer.serve(x, () -> handle(x)));
        server.start();
    }

    /** Serves stubs/data/releases.json (relative to the working directory). */
    public static UpdateServer start() { return start(Path.of("stubs", "data", "releases.json")); }

    public static UpdateServer start(Path releases) {
        try {
            return new UpdateServer(releases);
        } catch (Exception e) {
            throw new IllegalStateException("UpdateServer failed to start", e);
        }
    }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    private void handle(HttpExchange x) throws Exception {
        String path = x.getRequestURI().getPath();
        requests.add(x.getRequestMethod() + " " + path);
        boolean get = x.getRequestMethod().equals("GET");
        Path file = releases;
        if (get && path.equals("/downloads/releases.json") && Files.isRegularFile(file)) {
            WaveServer.send(x, 200, "application/json", Files.readAllBytes(file));
        } else if (get && path.matches("/downloads/archive/wave-phone/[0-9]+/[a-f0-9]{64}\\.apk")) {
            byte[] apk = ("PK\3\4 stand-in Wave package " + path).getBytes(StandardCharsets.UTF_8);
            WaveServer.send(x, 200, "application/vnd.android.package-archive", apk);
        } else {
            WaveServer.error(x, 404, "Not found");
        }
    }
}
