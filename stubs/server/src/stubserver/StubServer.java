/*
 * Stand-in for the app's backend (every endpoint of com.zenlefen.car.api.ApiService), for Qiniu's form upload,
 * for the phone-location API and for the web pages the app opens. This file holds the HTTP plumbing: routes,
 * the x-token session check (777), the sign check and the BaseEntity envelope. The answers come from Store.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs an HTTP server on the loopback address and sends each request to the first route, in
 * registration order, whose method matches and whose pattern matches the path without its leading
 * slash; "{}" matches one path segment and "{*}" matches the rest. The constructor registers the
 * routes through four install calls, so where patterns overlap, the earlier one wins. Handlers,
 * admin and signIn all run while holding the Store's lock, so only one at a time touches the
 * in-memory data. Non-RAW routes under "mobile/" need a known x-token header, or they are answered
 * with status 777, and signed routes must pass signOk before their handler runs. A result goes out
 * in a success/data/err envelope with its stored paths made absolute. A Fail becomes a failure
 * envelope (status 200 for STR, 520 for OBJ) or a 400 text for RAW, and any other exception gives
 * a 500 carrying the exception's text.
 */
public final class StubServer {
    /** The three salts the app's signed calls use (login, register, password); each is accepted. */
    static final String[] SALTS = {"YOUR_SIGN_SALT", "YOUR_SIGN_KEY", "SIGN_SALT_PLACEHOLDER"};

    /** How a route answers: STR = BaseEntity&lt;String&gt; (failures in a 200), OBJ = BaseEntity of an object (failures 520), RAW = as written. */
    enum Kind { STR, OBJ, RAW }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Kind kind;
        final boolean signed;
        final Handler handler;

        Route(String method, String path, Kind kind, boolean signed, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(path.replace("{}", "([^/]+)").replace("{*}", "(.+)"));
            this.kind = kind;
            this.signed = signed;
            this.handler = handler;
        }
    }

    private final HttpServer http;
    private final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        AccountApi.install(this);
        MarketApi.install(this);
        MoneyApi.install(this);
        WebApi.install(this);
        http.createContext("/", this::serve);
    }

    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code sent to this phone (register or password), or null. */
    public String lastSmsCode(String phone) {
        return store.lastSmsCode(phone);
    }

    /** What the server holds, for tests to read (and to change like the back office does). */
    public Store db() {
        return store;
    }

    /** The back office in-process, the same steps as POST /admin/&lt;table&gt;/&lt;id&gt;/&lt;action&gt; (see WebApi.admin); answers the row. */
    public JSONObject admin(String table, int id, String action, Map<String, String> params) throws Exception {
        synchronized (store) {
            return WebApi.admin(store, table, store.get(table, id, table), action, new HashMap<>(params));
        }
    }

    /** A fresh session token for the user with this phone (an earlier one goes stale), as login gives it. */
    public String signIn(String phone) {
        synchronized (store) {
            return store.login(store.userByPhone(phone).getIntValue("id"));
        }
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on " + server.baseUrl());
    }

    void on(String method, String path, Kind kind, Handler handler) {
        routes.add(new Route(method, path, kind, false, handler));
    }

    void signed(String path, Handler handler) {
        routes.add(new Route("POST", path, Kind.STR, true, handler));
    }

    void signedObj(String path, Handler handler) {
        routes.add(new Route("POST", path, Kind.OBJ, true, handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Route route = null;
            Matcher m = null;
            for (Route candidate : routes) {
                Matcher cm = candidate.pattern.matcher(path);
                if (candidate.method.equals(ex.getRequestMethod()) && cm.matches()) {
                    route = candidate;
                    m = cm;
                    break;
                }
            }
            if (route == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("no route: " + ex.getRequestMethod() + " /" + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = new Req(ex, readAll(ex.getRequestBody()), m);
            synchronized (store) {
                answer(ex, route, r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void answer(HttpExchange ex, Route route, Req r) throws Exception {
        r.store = store;
        if (route.kind != Kind.RAW && r.path.startsWith("mobile/")) {
            r.user = store.userOfToken(ex.getRequestHeaders().getFirst("x-token"));
            if (r.user == null) {
                json(ex, 777, envelope(false, null, "登录已经失效，请重新登录"));
                return;
            }
        }
        Object data;
        try {
            if (route.signed && !signOk(r.params)) {
                throw new Fail("签名错误");
            }
            data = route.handler.handle(r);
        } catch (Fail f) {
            if (route.kind == Kind.RAW) {
                send(ex, 400, "text/plain; charset=utf-8", f.getMessage().getBytes(StandardCharsets.UTF_8));
            } else {
                json(ex, route.kind == Kind.STR ? 200 : 520, envelope(false, f.getMessage(), f.getMessage()));
            }
            return;
        }
        if (route.kind == Kind.RAW) {
            Req.Raw raw = (Req.Raw) data;
            raw.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
            send(ex, raw.status, raw.type, raw.body);
        } else {
            json(ex, 200, envelope(true, resolve(data, r.base()), null));
        }
    }

    /** The app signs sorted k=v&amp;... of all fields but sign, plus a salt, with its two digest steps. */
    static boolean signOk(Map<String, String> params) throws Exception {
        Map<String, String> signedParams = new TreeMap<>(params);
        String sign = signedParams.remove("sign");
        String query = com.zenlefen.car.utils.QueryStringBuilder.toQueryString(signedParams);
        for (String salt : SALTS) {
            if (digest(query + salt).equals(sign)) {
                return true;
            }
        }
        return false;
    }

    static String digest(String text) throws Exception {
        return com.raltedor.utils.digest.SignDigest.digest(com.raltedor.utils.digest.TextDigest.digest(text));
    }

    /** A copy in which stored paths ("files/..", "pages/..", also in comma lists) are absolute against the address the caller used. */
    static Object resolve(Object data, String base) {
        if (data instanceof Map) {
            JSONObject copy = new JSONObject(true);
            ((Map<?, ?>) data).forEach((k, v) -> copy.put(String.valueOf(k), resolve(v, base)));
            return copy;
        } else if (data instanceof List) {
            List<Object> copy = new ArrayList<>();
            ((List<?>) data).forEach(v -> copy.add(resolve(v, base)));
            return copy;
        } else if (data instanceof String && (((String) data).startsWith("files/") || ((String) data).startsWith("pages/"))) {
            return ((String) data).replaceAll("(^|,)(files|pages)/", "$1" + base + "$2/");
        }
        return data;
    }

    private static JSONObject envelope(boolean success, Object data, String err) {
        JSONObject o = new JSONObject(true);
        o.put("success", success);
        o.put("data", data);
        o.put("err", err);
        return o;
    }

    private static void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return map;
    }
}
