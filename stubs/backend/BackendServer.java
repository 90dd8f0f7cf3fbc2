// Stand-in for the app's back-end server, study server and voice-message file store, which cannot
// be had (the back end commands the real watches): a small HTTP server on this machine that keeps
// in memory what the app sends and answers each path in the JSON shape the app's models parse.
package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Serves, on one port of 127.0.0.1, the back end (/user, /watch, /wechat, /misc), the study server
 * (/Speech, /Watch/GetWatchConfig), the file store (/v1/rest/getToken.do, /rest/v1/file) and the
 * default faces (/pic).
 * Answers carry their result code under "status" (10000 is success; the study server uses 0).
 * A request that needs a signed-in user and has no valid "token" header gets 10002.
 */
public final class BackendServer {

    /** Version code /misc/getversion offers (settable; the app's own is 1, so no update by default). */
    public static volatile int versionCode = Integer.getInteger("backend.versionCode", 1);
    /** Version name /misc/getversion offers. */
    public static volatile String versionName = System.getProperty("backend.versionName", "1.0");
    /** An APK file served as the offered version's download (optional). */
    public static volatile String apkFile = System.getProperty("backend.apkFile", "");

    private static final boolean VERBOSE = Boolean.getBoolean("backend.verbose");

    interface Route {
        /** Returns the JSON answer, or null when the route answered by itself. */
        JSONObject handle(Call c) throws Exception;
    }

    private final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final HttpServer http;
    private final ExecutorService executor;

    private BackendServer(int port) throws IOException {
        new UserApi(store).register(this);
        new WatchApi(store).register(this);
        new WatchSetApi().register(this);
        new LocationApi().register(this);
        new ChatApi(store).register(this);
        new MsgApi(store).register(this);
        new StatApi().register(this);
        new StudyApi(store).register(this);
        new WatchConfigApi(store).register(this);
        new MiscApi().register(this);
        new FileStore(store).register(this);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (String group : new String[]{"/user/", "/watch/", "/wechat/", "/misc/", "/Speech/", "/Watch/",
                "/v1/rest/", "/rest/v1/file", "/pic/"}) {
            http.createContext(group, this::handle);
        }
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
    }

    /** Starts serving on 127.0.0.1:port (0 picks a free port) and prints the seeded watches. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        System.out.println("[backend] serving on http://127.0.0.1:" + server.getPort());
        for (Store.Watch w : server.store.watches.values()) {
            System.out.println("[backend] watch " + w.id + " can be bound with code " + w.bindCode);
        }
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The SMS code last issued for this phone and type (also printed), or null. */
    public String smsCode(String phone, String type) {
        synchronized (store) {
            return store.smsCodes.get(phone + "/" + type);
        }
    }

    /** A path that needs a signed-in user. */
    void route(String path, Route route) {
        routes.put(path, route);
    }

    /** A path anyone may call; a path ending in "/" serves everything below it. */
    void open(String path, Route route) {
        routes.put(path, route);
        open.add(path);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String key = routes.containsKey(path) ? path : null;
            for (String prefix : routes.keySet()) {
                if (key == null && prefix.endsWith("/") && path.startsWith(prefix) && path.length() > prefix.length()) {
                    key = prefix;
                }
            }
            Call c;
            JSONObject reply;
            synchronized (store) {
                c = new Call(ex, store);
                if (key == null) {
                    reply = Call.result(10003);
                    reply.put("msg", "unknown path");
                } else if (!open.contains(key) && c.user == null) {
                    reply = Call.result(10002);
                } else {
                    try {
                        reply = routes.get(key).handle(c);
                    } catch (Call.Refused e) {
                        reply = Call.result(e.code);
                    }
                }
            }
            if (!c.answered) {
                c.sendJson(key == null ? 404 : 200, reply);
            }
            if (VERBOSE) {
                System.out.println("[backend] " + ex.getRequestMethod() + " " + path + " "
                        + (reply == null ? "" : reply.get("status")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // the answer had already begun
            }
        } finally {
            ex.close();
        }
    }

    /** Serves until killed: {@code java backend.BackendServer [port]} (default 18080). */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    }
}
