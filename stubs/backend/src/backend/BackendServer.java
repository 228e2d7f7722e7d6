// Stand-in for the app's backend server at Server.SERVER_URL (https://m.server.example:55816/),
// used by the tests and the README's start command. It keeps tokens, accounts and orders in
// memory; hosts and the version record come from stubs/backend/data.json, media from files/.
// It serves TLS with the key pair that pom.xml makes with keytool (target/backend.p12), which
// the test JVM trusts through javax.net.ssl.trustStore.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    static final int PORT = 55816;
    static final Path DIR = Paths.get("stubs/backend");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();

    static class Account {
        String password, sipAccount, sipPassword;
        int balance;
    }

    record Order(int no, String account, String phone, String buytype, String point, boolean paid) {
    }

    private static HttpServer server;
    private static ExecutorService executor;
    private static JsonObject version;
    private static JsonArray hosts = new JsonArray();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, Account> accounts = new HashMap<>();
    private static final List<Order> orders = new ArrayList<>();
    private static int sipCounter = 0;
    private static int orderCounter = 0;

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            loadData();
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            });
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            server = https;
            server.createContext("/", BackendServer::handle);
            server.setExecutor(executor);
            server.start();
        } catch (IOException | GeneralSecurityException e) {
            server = null;
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdown();
            server = null;
        }
    }

    public static synchronized void credit(String account, int points) {
        find(account).balance += points;
    }

    public static synchronized int balance(String account) {
        return find(account).balance;
    }

    public static synchronized void setVersion(String ver, String status) {
        if (version == null) {
            loadData();
        }
        version.addProperty("ver", ver);
        version.addProperty("status", status);
    }

    private static Account find(String account) {
        return Optional.ofNullable(accounts.get(account))
            .orElseThrow(() -> new IllegalArgumentException("no such account: " + account));
    }

    private static SSLContext tls() throws IOException, GeneralSecurityException {
        char[] password = "backend".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("target/backend.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static void loadData() {
        try {
            JsonObject data = new JsonParser().parse(Files.readString(DIR.resolve("data.json"))).getAsJsonObject();
            version = data.getAsJsonObject("version");
            hosts = data.getAsJsonArray("hosts");
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DIR.resolve("data.json"), e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            // The raw URI keeps a leading "//", which URI.getPath() would read as an authority.
            String path = ex.getRequestURI().toString().split("[?#]")[0].replaceAll("/+", "/");
            if (!ex.getRequestMethod().equals("POST")) {
                serveFile(ex, path);
                return;
            }
            JsonObject params = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String route = path.replaceFirst("^/", "");
            if (route.equals("happypay/orderpay/pay")) {
                send(ex, 200, "text/html; charset=utf-8", pay(params));
                return;
            }
            JsonObject reply = api(route, params);
            if (reply == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
            } else {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply));
            }
        }
    }

    private static synchronized JsonObject api(String route, JsonObject p) {
        if (route.startsWith("girl/") && !tokenOk(p)) {
            return fail();
        }
        Account a = route.startsWith("user/") ? login(p) : null;
        switch (route) {
            case "guest/uuid": {
                if (str(p, "uuid").isEmpty()) {
                    return fail();
                }
                String token = randomHex(16);
                tokens.put(str(p, "uuid"), token);
                return ok("token", token);
            }
            case "girl/oplist":
                String type = str(p, "type");
                return with(ok("type", type), "girl_items", items(h -> type.equals("all")
                    || (type.equals("new") && h.has("new") && h.get("new").getAsBoolean())));
            case "girl/opsearch":
                return with(ok(), "girl_items", items(h -> str(h, "no").contains(str(p, "girl_no"))));
            case "girl/opdetail": {
                JsonObject h = host(str(p, "girl_no"));
                if (h == null) {
                    return fail();
                }
                JsonObject girl = item(h);
                girl.addProperty("work_time", str(h, "work_time"));
                girl.addProperty("intro_voice", str(h, "intro_voice"));
                return with(ok(), "girl", girl);
            }
            case "ver/getdata":
                return ok("ver", str(version, "ver"), "status", str(version, "status"),
                    "update", str(version, "update"), "memo", str(version, "memo"));
            case "user/signup": {
                String account = decode(str(p, "account"));
                String password = decode(str(p, "password"));
                if (account == null || account.isEmpty() || password == null || accounts.containsKey(account)) {
                    return fail();
                }
                a = new Account();
                a.password = password;
                a.sipAccount = "8" + String.format("%04d", ++sipCounter);
                a.sipPassword = randomHex(6);
                accounts.put(account, a);
                return ok("sip_account", a.sipAccount, "sip_password", a.sipPassword);
            }
            case "user/login":
                return a == null ? fail() : ok("sip_account", a.sipAccount, "sip_password", a.sipPassword);
            case "user/point":
                return a == null ? fail() : ok("point", String.valueOf(a.balance));
            case "user/gift": {
                int points = toInt(str(p, "point"));
                if (a == null || host(str(p, "girl_no")) == null || points <= 0 || a.balance < points) {
                    return fail();
                }
                a.balance -= points;
                return ok();
            }
            case "user/password/update": {
                String newPassword = decode(str(p, "new_password"));
                if (a == null || newPassword == null) {
                    return fail();
                }
                a.password = newPassword;
                return ok();
            }
            default:
                return null;
        }
    }

    // Payment gateway stand-in: records an unpaid order and credits nothing.
    private static synchronized String pay(JsonObject p) {
        Order o = new Order(++orderCounter, decode(str(p, "account")), str(p, "phone"),
            str(p, "buytype"), str(p, "point"), false);
        orders.add(o);
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>訂單 " + o.no() + "</title></head>\n"
            + "<body><h1>訂單 " + o.no() + " 等待付款</h1>\n<p>金額：" + esc(o.point())
            + "</p>\n<p>付費方式：" + esc(o.buytype()) + "</p>\n<p>手機號碼：" + esc(o.phone())
            + "</p>\n</body></html>\n";
    }

    // GET (or HEAD) /files/<name> serves stubs/backend/files/<name>; anything else is 404.
    private static void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.startsWith("/files/") ? path.substring("/files/".length()) : "";
        Path file = DIR.resolve("files").resolve(name.isEmpty() ? "." : name);
        if (name.isEmpty() || name.contains("..") || name.contains("/") || name.contains("\\")
                || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        String type = name.endsWith(".png") ? "image/png"
            : name.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static JsonObject parse(String body) {
        if (!body.trim().startsWith("{")) { // a form post, as Server.syncPost sends: key=value&...
            JsonObject form = new JsonObject();
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                form.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            return form;
        }
        try {
            JsonElement e = new JsonParser().parse(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static boolean tokenOk(JsonObject p) {
        String token = tokens.get(str(p, "uuid"));
        return token != null && token.equals(str(p, "token"));
    }

    private static JsonObject host(String no) {
        for (JsonElement e : hosts) {
            if (str(e.getAsJsonObject(), "no").equals(no)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray items(java.util.function.Predicate<JsonObject> keep) {
        JsonArray items = new JsonArray();
        for (JsonElement e : hosts) {
            if (keep.test(e.getAsJsonObject())) {
                items.add(item(e.getAsJsonObject()));
            }
        }
        return items;
    }

    private static JsonObject item(JsonObject h) {
        JsonObject i = new JsonObject();
        for (String key : new String[] {"no", "name", "status", "avatar"}) {
            i.addProperty(key, str(h, key));
        }
        return i;
    }

    // account and password arrive Base64-encoded (android.util.Base64.DEFAULT, with line breaks)
    private static Account login(JsonObject p) {
        String account = decode(str(p, "account"));
        String password = decode(str(p, "password"));
        Account a = account == null ? null : accounts.get(account);
        return a != null && a.password.equals(password) ? a : null;
    }

    private static String decode(String s) {
        try {
            return new String(Base64.getMimeDecoder().decode(s.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static JsonObject fail() {
        JsonObject r = ok();
        r.addProperty("result", "-1");
        return r;
    }

    // {"result": "0"} plus the given key/value pairs
    private static JsonObject ok(String... pairs) {
        JsonObject r = new JsonObject();
        r.addProperty("result", "0");
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            r.addProperty(pairs[i], pairs[i + 1]);
        }
        return r;
    }

    private static JsonObject with(JsonObject o, String key, JsonElement value) {
        o.add(key, value);
        return o;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
