/*
 * Stand-in for the app's REST API server (see com.zenlato.service.IApiService), serving on this
 * machine only, at http://127.0.0.1:<port>/ (port from api.properties). The data comes from
 * seed.json at start, is kept in memory and is changed by the POSTs. Placeholder images are
 * served from the class path under /images/{name}.png.
 */
package api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

public final class ApiServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String MARK_HEADER = "X-Api-Server";
    private static final String MARK = "zenlato-stub";

    /** Port this server (or another instance of it in the JVM) answers on; -1 before start(). */
    private static int port = -1;
    private static HttpServer server;

    // The data, guarded by ApiServer.class (every request runs under that lock).
    private static Seed data;
    private static final Set<String> likes = new HashSet<>();          // "user|store"
    private static final List<JsonObject> indications = new ArrayList<>();
    private static int lastUserId;

    static class Seed {
        List<Category> categories;
        List<Shop> stores;
        List<Promotion> promotions;
        List<Account> users;
    }

    static class Category { String id, description, icon; }

    static class Shop {
        String id, place_id, name, image, update;
        List<String> categories = new ArrayList<>();
        double[] position;
        long likes;
        boolean partner;
        Detail detail;
    }

    static class Detail { String description, address, phone, email, site; }

    static class Promotion { String id, desc, image; }

    static class Account {
        String id, idFacebook, username, email, password, image;
        LinkedHashSet<String> favorites = new LinkedHashSet<>();
    }

    /** An answer: HTTP status and the object written as JSON. */
    static class Reply {
        final int status;
        final Object body;
        Reply(int status, Object body) { this.status = status; this.body = body; }
    }

    private ApiServer() {
    }

    /**
     * Starts the server once per class loader and returns its port. When the port is already held
     * by another instance of this server (another class loader in this JVM), that one counts as
     * running. Throws IllegalStateException when the port is held by something else.
     */
    public static synchronized int start() {
        if (port > 0) return port;
        int p = configuredPort();
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), p), 0);
        } catch (BindException e) {
            if (!isThisServer(p)) throw new IllegalStateException("Porta " + p + " ocupada por outro programa.", e);
            port = p;
            return p;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try {
            loadSeed();
        } catch (RuntimeException e) {
            server.stop(0);
            throw e;
        }
        port = p;
        server.createContext("/", ApiServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts the server.
        Thread starter = new Thread(server::start, "api-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return p;
    }

    /** Stops the server that start() made here, as when the API can't be reached. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        port = -1;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("API em http://127.0.0.1:" + start() + "/");
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- start-up

    private static int configuredPort() {
        Properties props = new Properties();
        try (InputStream in = resource("/api/api.properties")) {
            props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Integer.parseInt(props.getProperty("port", "8765").trim());
    }

    private static synchronized void loadSeed() {
        try (InputStream in = resource("/api/seed.json")) {
            data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Account a : data.users) lastUserId = Math.max(lastUserId, Integer.parseInt(a.id));
    }

    private static InputStream resource(String name) {
        InputStream in = ApiServer.class.getResourceAsStream(name);
        if (in == null) throw new IllegalStateException("Recurso " + name + " não encontrado no class path.");
        return in;
    }

    /** True when the server on that port answers with this server's mark. */
    private static boolean isThisServer(int p) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + p + "/api/v5/categories").openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            try {
                return c.getResponseCode() == 200 && MARK.equals(c.getHeaderField(MARK_HEADER));
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static void handle(HttpExchange ex) {
        try {
            ex.getResponseHeaders().set(MARK_HEADER, MARK);
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            if (path.startsWith("/images/")) {
                image(ex, path.substring("/images/".length()));
                return;
            }
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            boolean form = type != null && type.startsWith("application/x-www-form-urlencoded");
            Reply reply;
            try {
                Map<String, String> query = params(ex.getRequestURI().getRawQuery());
                synchronized (ApiServer.class) {
                    reply = route(ex.getRequestMethod() + " " + path, query, body, form);
                }
            } catch (JsonParseException | IllegalStateException | IllegalArgumentException | UnsupportedOperationException e) {
                reply = error(400, "Requisição inválida.");
            }
            sendJson(ex, reply);
        } catch (Exception e) {
            try {
                sendJson(ex, error(500, "Erro interno do servidor."));
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            ex.close();
        }
    }

    private static void image(HttpExchange ex, String file) throws IOException {
        InputStream in = file.matches("[A-Za-z0-9_-]+\\.png") ? ApiServer.class.getResourceAsStream("/api/images/" + file) : null;
        if (in == null) {
            sendJson(ex, error(404, "Imagem não encontrada."));
            return;
        }
        try (InputStream i = in) {
            send(ex, 200, "image/png", readAll(i));
        }
    }

    private static void sendJson(HttpExchange ex, Reply reply) throws IOException {
        send(ex, reply.status, "application/json; charset=utf-8", GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Parses "a=1&b=2" (query string or form body) into decoded values. */
    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    // ---------------------------------------------------------------- routes

    private static Reply route(String route, Map<String, String> q, String body, boolean form) throws IOException {
        switch (route) {
            case "GET /api/v5/categories": return ok(categories());
            case "GET /api/v5/stores": return stores(q);
            case "GET /api/v5/stores/detail": return detail(q.get("store"));
            case "GET /api/v5/stores/favorites": return favorites(q.get("user"));
            case "POST /api/v5/stores/favorites": return favorite(json(body), true);
            case "POST /api/v5/stores/desfavorite": return favorite(json(body), false);
            case "POST /api/v5/stores/likes": return like(json(body));
            case "POST /api/v5/users": return saveUser(json(body));
            case "POST /api/v5/users/login": return login(q, body, form);
            case "POST /api/v5/users/photo": return photo(json(body));
            case "POST /api/v5/indications": return indication(json(body));
            case "GET /api/v5/offers": return ok(offers());
            default: return error(404, "Recurso não encontrado.");
        }
    }

    private static List<Object> categories() {
        List<Object> list = new ArrayList<>();
        for (Category c : data.categories) {
            list.add(map("id", c.id, "description", c.description, "icon", link(c.icon)));
        }
        return list;
    }

    private static Reply stores(Map<String, String> q) {
        double lat, lng;
        try {
            lat = Double.parseDouble(q.get("lat"));
            lng = Double.parseDouble(q.get("lng"));
        } catch (NullPointerException | NumberFormatException e) {
            return error(400, "Informe a localização (lat e lng).");
        }
        String category = blank(q.get("idCategory")) ? null : q.get("idCategory");
        Account user = user(q.get("user"));
        List<Shop> found = new ArrayList<>();
        for (Shop s : data.stores) {
            if (category == null || s.categories.contains(category)) found.add(s);
        }
        found.sort(Comparator.comparingDouble(s -> distance(lat, lng, s.position)));
        List<Object> list = new ArrayList<>();
        for (Shop s : found) {
            Map<String, Object> m = store(s, user);
            m.put("distance", (double) Math.round(distance(lat, lng, s.position)));
            list.add(m);
        }
        return ok(list);
    }

    private static Reply detail(String id) {
        Shop s = shop(id);
        if (s == null) return error(404, "Loja não encontrada.");
        Detail d = s.detail == null ? new Detail() : s.detail;
        return ok(map("description", d.description, "address", d.address, "phone", d.phone, "email", d.email, "site", d.site));
    }

    private static Reply favorites(String userId) {
        if (blank(userId)) return error(400, "Informe o usuário.");
        Account u = user(userId);
        return u == null ? error(404, "Usuário não encontrado.") : ok(favoriteList(u));
    }

    private static Reply favorite(JsonObject b, boolean add) {
        Account u = user(str(b, "user"));
        Shop s = shop(str(b, "store"));
        if (u == null) return error(404, "Usuário não encontrado.");
        if (s == null) return error(404, "Loja não encontrada.");
        if (add) u.favorites.add(s.id);
        else u.favorites.remove(s.id);
        return ok(result(true, add ? "Loja adicionada aos favoritos." : "Loja removida dos favoritos.", null));
    }

    private static Reply like(JsonObject b) {
        Account u = user(str(b, "user"));
        Shop s = shop(str(b, "store"));
        if (u == null) return error(404, "Usuário não encontrado.");
        if (s == null) return error(404, "Loja não encontrada.");
        if (!likes.add(u.id + "|" + s.id)) return ok(result(false, "Você já curtiu esta loja.", s.likes));
        s.likes++;
        return ok(result(true, "Curtida registrada.", s.likes));
    }

    private static Reply saveUser(JsonObject b) {
        String idFacebook = str(b, "idFacebook"), id = str(b, "id");
        String name = str(b, "username"), email = str(b, "email"), password = str(b, "password"), image = str(b, "image");
        if (!blank(idFacebook)) {
            Account u = null;
            for (Account a : data.users) if (idFacebook.equals(a.idFacebook)) u = a;
            if (u == null && !blank(email)) u = byEmail(email);      // an account with that e-mail gets the Facebook id
            if (u == null) u = newAccount(email);
            if (blank(u.username)) u.username = name;
            u.idFacebook = idFacebook;
            if (image != null) u.image = image;
            return ok(result(true, "Usuário salvo com sucesso.", userJson(u)));
        }
        if (!blank(id)) {
            Account u = user(id);
            if (u == null) return error(404, "Usuário não encontrado.");
            if (!blank(name)) u.username = name;
            if (!blank(password)) u.password = password;
            if (image != null) u.image = image;
            return ok(result(true, "Dados atualizados com sucesso.", userJson(u)));
        }
        if (blank(name) || blank(email) || blank(password)) return error(400, "Informe nome, e-mail e senha.");
        if (byEmail(email) != null) return error(409, "Este e-mail já está cadastrado.");
        Account u = newAccount(email);
        u.username = name;
        u.password = password;
        u.image = image;
        return ok(result(true, "Conta criada com sucesso.", userJson(u)));
    }

    /**
     * Login with e-mail and password (query values, or a JSON body); password recovery when only
     * the e-mail comes, as a form field.
     */
    private static Reply login(Map<String, String> q, String body, boolean form) throws IOException {
        String email = q.get("email"), password = q.get("password");
        if (form) {
            Map<String, String> f = params(body.trim());
            if (email == null) email = f.get("email");
            if (password == null) password = f.get("password");
        } else if (!body.trim().isEmpty() && email == null) {
            JsonObject b = json(body);
            email = str(b, "email");
            password = str(b, "password");
        }
        if (form && password == null) {
            if (blank(email)) return error(400, "Informe o e-mail.");
            Account u = byEmail(email);
            if (u == null) return error(404, "E-mail não cadastrado.");
            return ok(result(true, "Enviamos as instruções para criar uma nova senha para " + u.email + ".", null));
        }
        Account u = blank(email) ? null : byEmail(email);
        if (u == null || u.password == null || !u.password.equals(password)) return error(401, "E-mail ou senha inválidos.");
        return ok(userJson(u));
    }

    private static Reply photo(JsonObject b) {
        Account u = user(str(b, "id"));
        if (u == null) return error(404, "Usuário não encontrado.");
        String image = str(b, "image");
        if (blank(image)) return error(400, "Informe a foto.");
        u.image = image;
        return ok(result(true, "Foto atualizada com sucesso.", null));
    }

    private static Reply indication(JsonObject b) {
        if (blank(str(b, "name"))) return error(400, "Informe o nome da loja.");
        indications.add(b);
        return ok(result(true, "Obrigado! Sua indicação foi recebida e será analisada.", null));
    }

    private static List<Object> offers() {
        List<Object> list = new ArrayList<>();
        for (Promotion p : data.promotions) list.add(map("id", p.id, "desc", p.desc, "image", link(p.image)));
        return list;
    }

    // ---------------------------------------------------------------- data helpers

    private static Account user(String id) {
        if (id != null) for (Account a : data.users) if (id.equals(a.id)) return a;
        return null;
    }

    private static Account byEmail(String email) {
        for (Account a : data.users) if (a.email != null && a.email.equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    private static Account newAccount(String email) {
        Account u = new Account();
        u.id = String.valueOf(++lastUserId);
        u.email = email == null ? null : email.trim();
        data.users.add(u);
        return u;
    }

    private static Shop shop(String id) {
        if (id != null) for (Shop s : data.stores) if (id.equals(s.id)) return s;
        return null;
    }

    private static String categoryName(String id) {
        for (Category c : data.categories) if (c.id.equals(id)) return c.description;
        return id;
    }

    /** A Store as the app reads it, without distance. */
    private static Map<String, Object> store(Shop s, Account user) {
        List<String> names = new ArrayList<>();
        for (String c : s.categories) names.add(categoryName(c));
        return map("id", s.id, "place_id", s.place_id, "name", s.name, "image", link(s.image),
                "category", names, "position", s.position, "likes", s.likes, "partner", s.partner,
                "favorite", user != null && user.favorites.contains(s.id), "update", s.update);
    }

    private static List<Object> favoriteList(Account u) {
        List<Object> list = new ArrayList<>();
        for (String id : u.favorites) {
            Shop s = shop(id);
            if (s == null) continue;
            String category = s.categories.isEmpty() ? null : categoryName(s.categories.get(0));
            list.add(map("user", u.id, "store", s.id, "category", category, "storeObject", store(s, u)));
        }
        return list;
    }

    /** A User as the app reads it: never the password. */
    private static Map<String, Object> userJson(Account u) {
        return map("id", u.id, "idFacebook", u.idFacebook, "username", u.username, "email", u.email,
                "image", link(u.image), "listFavorites", favoriteList(u));
    }

    /** Haversine distance in metres. */
    private static double distance(double lat, double lng, double[] pos) {
        double dLat = Math.toRadians(pos[0] - lat), dLng = Math.toRadians(pos[1] - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(pos[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ---------------------------------------------------------------- small helpers

    /** Links to this server's images ("/images/x.png") become absolute; others (URLs, Base64) stay. */
    private static String link(String s) {
        return s != null && s.startsWith("/images/") ? "http://127.0.0.1:" + port + s : s;
    }

    private static JsonObject json(String body) {
        JsonObject o = body.trim().isEmpty() ? null : GSON.fromJson(body, JsonObject.class);
        if (o == null) throw new JsonParseException("corpo vazio");
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> result(boolean success, String message, Object object) {
        return map("success", success, "message", message, "object", object);
    }

    private static Reply ok(Object body) {
        return new Reply(200, body);
    }

    private static Reply error(int status, String message) {
        return new Reply(status, result(false, message, null));
    }
}
