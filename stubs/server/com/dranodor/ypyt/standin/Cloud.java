package com.dranodor.ypyt.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's cloud: the API servers behind its fixed addresses (the app API and the
 * device service). A small HTTP server on 127.0.0.1 that keeps accounts, verification codes,
 * sessions, profiles, devices, binding tokens and the H5 page version in memory and answers each
 * API path from that state, in the JSON shape of the app's own response classes: code 2000 for
 * success, 101 for a session it doesn't know, any other code with a message for an error. A
 * verification code is "mailed" to the outbox, which the tests and the start read. The API classes
 * beside it register their paths with {@link #on}.
 */
public final class Cloud {
    static final Gson GSON = new Gson();
    static final int SUCCESS = 2000;
    static final int SESSION_EXPIRED = 101;

    /** One API path: its answer, from the call's parameters and the state. */
    interface Path {
        Map<String, Object> answer(Call call);
    }

    /** An error answer: its code and message go back to the app. */
    static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A call's parameters (query, form or JSON body) and, for a signed-in path, its account. */
    static final class Call {
        final Map<String, String> params;
        final Account account;

        Call(Map<String, String> params, Account account) {
            this.params = params;
            this.account = account;
        }

        String get(String name) {
            String value = params.get(name);
            if (value == null || value.trim().isEmpty()) throw new Refused(1001, "Missing " + name);
            return value.trim();
        }
    }

    public static final class Account {
        public final int uid;
        public String email;
        public String password;
        public String name = "";
        public String nickname = "";
        public String avatar = "";
        public String mobile = "-1";
        public int sex;
        public long bday;

        Account(int uid, String email, String password) {
            this.uid = uid;
            this.email = email;
            this.password = password;
        }
    }

    public static final class Device {
        public final int id;
        public final String token;
        public String name;
        public String model;
        public String href;
        public int owner;
        public final Set<Integer> users = new LinkedHashSet<>();
        /** The accounts a share of the device is offered to, until they take or refuse it. */
        public final Set<Integer> offered = new LinkedHashSet<>();
        public final List<Map<String, Object>> history = new ArrayList<>();
        public boolean lost;
        public final Map<String, Object> warranty = new LinkedHashMap<>();
        public String address = "";
        public int onlinestat = 1;
        public String values = "";

        Device(int id, String token, String name, String model) {
            this.id = id;
            this.token = token;
            this.name = name;
            this.model = model;
        }
    }

    /** A verification code mailed to an address. */
    public static final class Mail {
        public final String to;
        public final String code;

        Mail(String to, String code) {
            this.to = to;
            this.code = code;
        }
    }

    private static final class Route {
        final boolean signedIn;
        final Path path;

        Route(boolean signedIn, Path path) {
            this.signedIn = signedIn;
            this.path = path;
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final Random random = new Random();
    private final HttpServer server;
    private final Broker broker;
    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, Integer> bindingTokens = new HashMap<>();
    /** Binding token → the token of the device bound to the token's user while it was open. */
    final Map<String, String> boundWith = new HashMap<>();
    /** Hotspot devices on a Wi-Fi, by the pair key each gave the phone. */
    final Map<String, Device> pairKeys = new HashMap<>();
    /** Yplink devices on a Wi-Fi, waiting to be linked to the next user who asks. */
    final List<Device> linkable = new ArrayList<>();
    public final List<Mail> outbox = new ArrayList<>();
    public final List<Device> devices = new ArrayList<>();
    public String h5Version = "1";
    /** While set the cloud is out of reach: every call fails as on a lost network (HTTP 503). */
    public volatile boolean down;
    /** The H5 pages of h5Version (path in the zip → content), served as a zip when there are any. */
    public final Map<String, String> h5Pages = new LinkedHashMap<>();

    Cloud(Broker broker) throws IOException {
        this.broker = broker;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "cloud");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    /** Registers a path; a signed-in path is answered only for a session the cloud gave. */
    void on(String name, boolean signedIn, Path path) {
        routes.put(name, new Route(signedIn, path));
    }

    /** Serves the requests under a path prefix with the handler, beside the API (e.g. a file to download). */
    void serve(String prefix, HttpHandler handler) {
        server.createContext(prefix, handler);
    }

    /** The code last mailed to an address, as its owner reads it from the mail. */
    public synchronized String lastCode(String email) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).to.equalsIgnoreCase(email)) return outbox.get(i).code;
        }
        return null;
    }

    /** A new account; its nickname is the name of its email until the user sets one. */
    public synchronized Account register(String email, String password) {
        Account account = new Account(10001 + accounts.size(), email.toLowerCase(), password);
        account.nickname = email.substring(0, email.indexOf('@'));
        accounts.put(account.email, account);
        return account;
    }

    public synchronized Account account(String email) {
        return accounts.get(email.toLowerCase());
    }

    /** Publishes a push to the broker: a topic (a uid or a device token) and DeviceValueForApp's JSON. */
    public void push(String topic, String type, String content, String deviceToken) {
        broker.publish(topic, GSON.toJson(answer("type", type, "content", content, "deviceToken", deviceToken)));
    }

    /** Publishes a payload as it is, whatever it holds. */
    public void publish(String topic, String payload) {
        broker.publish(topic, payload);
    }

    /** Whether a client (the app) has subscribed to the topic. */
    public boolean listened(String topic) {
        return broker.subscribed(topic);
    }

    /** A device on a Wi-Fi that reached the cloud: the one with this token, or a new one bound to nobody. */
    public synchronized Device online(String token, String name, String model) {
        int id = 1;
        for (Device device : devices) {
            if (device.token.equals(token)) return device;
            id = Math.max(id, device.id + 1);
        }
        Device device = new Device(id, token, name, model);
        device.href = "/device/index.html";
        devices.add(device);
        return device;
    }

    /**
     * The device becomes the user's own alone, noted in its binding history; the user's open binding
     * tokens name it, and the user hears of it: "B" with its token on the uid's topic.
     */
    public synchronized void bind(Device device, int uid) {
        device.owner = uid;
        device.users.clear();
        device.offered.clear();
        DeviceApi.note(device, accountOf(uid), "1");
        for (Map.Entry<String, Integer> open : bindingTokens.entrySet()) {
            if (open.getValue() == uid) boundWith.putIfAbsent(open.getKey(), device.token);
        }
        push(String.valueOf(uid), "B", device.token, device.token);
    }

    String mail(String to) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(to.toLowerCase(), code);
        outbox.add(new Mail(to, code));
        return code;
    }

    /** Opens a session for the account: the fields of the app's login answer. */
    Map<String, Object> signIn(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, account.uid);
        long now = System.currentTimeMillis();
        return answer("uid", account.uid, "safeToken", token, "deviceToken", "user" + account.uid,
                "systime", now, "expireAt", now + 30L * 24 * 3600 * 1000, "register", "0");
    }

    Account accountOf(int uid) {
        for (Account account : accounts.values()) {
            if (account.uid == uid) return account;
        }
        return null;
    }

    /** The device with this token that the account owns or was given; refused otherwise. */
    Device device(String token, Account account) {
        for (Device device : devices) {
            if (device.token.equals(token) && (device.owner == account.uid || device.users.contains(account.uid))) {
                return device;
            }
        }
        throw new Refused(1010, "No such device");
    }

    static Map<String, Object> answer(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (down) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        String name = exchange.getRequestURI().getPath()
                .replaceFirst("^/(ypyt-api|device-api)/api/app/", "").replaceFirst("^/", "").trim();
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String body = read(exchange.getRequestBody());
        if (body.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        } else {
            parseForm(body, params);
        }
        Map<String, Object> answer;
        synchronized (this) {
            try {
                Route route = routes.get(name);
                if (route == null) throw new Refused(404, "No such path: " + name);
                answer = route.path.answer(new Call(params, route.signedIn ? session(params) : null));
                answer.putIfAbsent("code", SUCCESS);
                answer.putIfAbsent("message", "success");
            } catch (Refused refused) {
                answer = answer("code", refused.code, "message", refused.getMessage());
            }
            answer.put("action", name);
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Account session(Map<String, String> params) {
        Integer uid = sessions.get(params.get("safeToken"));
        if (uid == null || !String.valueOf(uid).equals(params.get("uid"))) {
            throw new Refused(SESSION_EXPIRED, "Session expired, please sign in again");
        }
        return accountOf(uid);
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                    URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
