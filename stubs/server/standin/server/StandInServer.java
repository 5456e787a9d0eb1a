// Stand-in for the app maker's HTTP server, which can't be had. It answers the requests the app
// makes (accounts, sign-in, countries, departments, operator photos, reactions, offers and the
// activity log) from its own in-memory data.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * A small working replacement for the maker's server. Sign-in, the current user, countries,
 * departments, sign-up, forgot password, company images (list, upload, reactions, user stats),
 * activities and offers all work on in-memory data loaded from SEED.
 *
 * Status codes come from HTTP for /oauth/token and /api/users?currentUser; every other /api path
 * answers HTTP 200 and puts its status in the body's "status", because that is where the app
 * reads it.
 */
public class StandInServer {

    public static final int DEFAULT_PORT = 8089;
    public static final String CLIENT_ID = "mobile-client";
    public static final String CLIENT_SECRET = "mobile-secret";
    public static final int EXPIRES_IN = 3600;

    /**
     * Seed data, one record a line, fields split by '|'.
     * user|id|email|password|firstName|lastName|company|officePhone|active
     * country|id|name
     * department|name (ids are the 1-based positions, as the app's spinner sends them)
     * image|operatorId|userId|colour (hex)|createdAt (epoch s)|latitude|longitude|liked by|disliked by|shares
     */
    static final String SEED = """
            user|1|jane.pilot@example.com|aeropedia1|Jane|Pilot|Air Alpha Leasing|+1 555 0100|true
            user|2|paul.pending@example.com|aeropedia2|Paul|Pending|Bravo Parts|+1 555 0101|false
            user|3|sam.spotter@example.com|aeropedia3|Sam|Spotter|Charlie Spotters|+44 20 7946 0000|true
            country|1|Canada
            country|2|France
            country|3|Germany
            country|4|United States
            department|Engineering
            department|Sales
            department|Purchasing
            department|Management
            image|1|1|1E5AA8|1700000000|45.5017|-73.5673|3||1
            image|1|3|C8102E|1700086400|||1|3|0
            image|2|3|2E8B57|1700172800|48.8566|2.3522|1,3||2
            image|2|1|F2A900|1700259200||||1|0
            image|3|1|6A0DAD|1700345600|||3||0
            image|3|3|00A3AD|1700432000|51.5072|-0.1276|||0
            image|4|3|333333|1700518400|||1,3||1
            image|4|1|E87722|1700604800|||||0
            """;

    /** A user account. Accounts from a sign-up have no password until activated. */
    public static class Account {
        public int id;
        public String email, password, firstName, lastName, company, officePhone, title, note,
                userDataSourceLocation;
        public Integer countryId, departmentId;
        public boolean active;
    }

    /** An image of an operator ("company"), with the users who liked or disliked it. */
    public static class Image {
        public int id, operatorId, userId, shares;
        public long createdAt;
        public Double latitude, longitude;
        public byte[] bytes;
        public final Set<Integer> likedBy = new HashSet<>(), dislikedBy = new HashSet<>();
    }

    /** A recorded POST (activity or offer): the caller's user id and the parsed JSON body. */
    public static class Recorded {
        public final int callerId;
        public final Map<String, Object> body;

        Recorded(int callerId, Map<String, Object> body) {
            this.callerId = callerId;
            this.body = body;
        }
    }

    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final List<Map<String, Object>> countries = new ArrayList<>();
    private final List<String> departments = new ArrayList<>();
    private final Map<Integer, Image> images = new LinkedHashMap<>();
    private final Map<String, Integer> accessTokens = new HashMap<>();
    private final Map<String, Long> accessExpiry = new HashMap<>();
    private final Map<String, Integer> refreshTokens = new HashMap<>();
    private final List<String> forgotPasswordEmails = new ArrayList<>();
    private final List<Recorded> activities = new ArrayList<>();
    private final List<Recorded> offers = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextAccountId = 1, nextImageId = 1;
    private final HttpServer server;
    private final ExecutorService executor;
    private final int port;

    private StandInServer(int port) throws IOException {
        loadSeed();
        this.port = port;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server with fresh seed data on 127.0.0.1:port.
     */
    public static StandInServer start(int port) {
        acceptRequestBodies();
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in server on port " + port, e);
        }
    }

    /**
     * On a device, HttpURLConnection sends whatever body a POST writes; the JVM's refuses to open
     * the body unless doOutput is set, which the app never does. This lets the JVM's http
     * connections take a body as a device's do, once for the whole JVM, so the app's POSTs reach
     * the stand-in.
     */
    private static synchronized void acceptRequestBodies() {
        if (System.getProperty("standin.requestBodies") != null) {
            return;
        }
        System.setProperty("standin.requestBodies", "true");
        final URL base;
        try {
            base = new URL("http://localhost/");
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                URLConnection connection = new URL(base, url.toString()).openConnection();
                connection.setDoOutput(true);
                return connection;
            }
        });
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Stand-in server on http://localhost:" + port);
    }

    // ---- read access for tests ----

    public synchronized List<String> forgotPasswordEmails() {
        return new ArrayList<>(forgotPasswordEmails);
    }

    public synchronized List<Recorded> activities() {
        return new ArrayList<>(activities);
    }

    public synchronized List<Recorded> offers() {
        return new ArrayList<>(offers);
    }

    /** The account with this e-mail (case ignored), or null. */
    public synchronized Account account(String email) {
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email.trim())) return a;
        }
        return null;
    }

    /** The images of an operator, newest first. */
    public synchronized List<Image> images(int operatorId) {
        List<Image> list = new ArrayList<>();
        for (Image i : images.values()) {
            if (i.operatorId == operatorId) list.add(i);
        }
        Collections.reverse(list);
        return list;
    }

    /** Activates an account, as its activation link would, and sets its password. */
    public synchronized void activate(String email, String password) {
        Account a = account(email);
        a.active = true;
        a.password = password;
    }

    // ---- seed ----

    private void loadSeed() {
        for (String line : SEED.split("\n")) {
            if (line.isBlank()) continue;
            String[] f = line.trim().split("\\|", -1);
            switch (f[0]) {
                case "user":
                    Account a = new Account();
                    a.id = Integer.parseInt(f[1]);
                    a.email = f[2];
                    a.password = f[3];
                    a.firstName = f[4];
                    a.lastName = f[5];
                    a.company = f[6];
                    a.officePhone = f[7];
                    a.active = Boolean.parseBoolean(f[8]);
                    accounts.put(a.id, a);
                    nextAccountId = Math.max(nextAccountId, a.id + 1);
                    break;
                case "country":
                    Map<String, Object> c = new LinkedHashMap<>();
                    c.put("id", Integer.parseInt(f[1]));
                    c.put("name", f[2]);
                    countries.add(c);
                    break;
                case "department":
                    departments.add(f[1]);
                    break;
                case "image":
                    Image i = new Image();
                    i.id = nextImageId++;
                    i.operatorId = Integer.parseInt(f[1]);
                    i.userId = Integer.parseInt(f[2]);
                    i.bytes = png(Integer.parseInt(f[3], 16));
                    i.createdAt = Long.parseLong(f[4]);
                    i.latitude = f[5].isEmpty() ? null : Double.valueOf(f[5]);
                    i.longitude = f[6].isEmpty() ? null : Double.valueOf(f[6]);
                    for (String id : f[7].split(",")) if (!id.isEmpty()) i.likedBy.add(Integer.parseInt(id));
                    for (String id : f[8].split(",")) if (!id.isEmpty()) i.dislikedBy.add(Integer.parseInt(id));
                    i.shares = Integer.parseInt(f[9]);
                    images.put(i.id, i);
                    break;
                default:
                    throw new IllegalStateException("bad seed line: " + line);
            }
        }
    }

    /** A small solid-colour PNG. */
    private static byte[] png(int rgb) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) img.setRGB(x, y, new Color(rgb).getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            String method = ex.getRequestMethod();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                if (path.equals("/oauth/token") && method.equals("POST")) {
                    token(ex, form(body));
                } else if (path.equals("/api/users") && method.equals("GET")
                        && "true".equals(query.get("currentUser"))) {
                    currentUser(ex);
                } else if (path.equals("/api/countries") && method.equals("GET")) {
                    ok(ex, countries);
                } else if (path.equals("/api/enum/departments") && method.equals("GET")) {
                    List<Object> list = new ArrayList<>();
                    for (String d : departments) list.add(Map.of("name", d));
                    ok(ex, list);
                } else if (path.equals("/api/users/mobilesignup") && method.equals("POST")) {
                    signUp(ex, jsonObject(body));
                } else if (path.equals("/api/users/forgotpassword") && method.equals("POST")) {
                    forgotPassword(ex, jsonObject(body));
                } else if (path.equals("/api/aeropedia/companyimages") && method.equals("GET")) {
                    listImages(ex, query);
                } else if (path.equals("/api/aeropedia/companyimages") && method.equals("POST")) {
                    upload(ex, jsonObject(body));
                } else if (path.equals("/api/aeropedia/companyimages/reaction") && method.equals("POST")) {
                    reaction(ex, jsonObject(body));
                } else if (path.equals("/api/aeropedia/companyimages/userstats") && method.equals("GET")) {
                    userStats(ex, query);
                } else if (path.equals("/api/users/activities") && method.equals("POST")) {
                    record(ex, activities, jsonObject(body));
                } else if (path.equals("/api/aeropedia/offers") && method.equals("POST")) {
                    record(ex, offers, jsonObject(body));
                } else if (path.startsWith("/images/") && method.equals("GET")) {
                    imageFile(ex, path.substring("/images/".length()));
                } else {
                    send(ex, 404, "application/json", "{\"error\":\"not_found\"}");
                }
            }
        } catch (IllegalArgumentException e) {
            // Malformed form or JSON: HTTP 400 where the app reads HTTP codes, else a body status.
            if (path.equals("/oauth/token")) send(ex, 400, "application/json", "{\"error\":\"invalid_request\"}");
            else status(ex, 400);
        } finally {
            ex.close();
        }
    }

    private void token(HttpExchange ex, Map<String, String> form) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (CLIENT_ID + ":" + CLIENT_SECRET).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"oauth\"");
            send(ex, 401, "application/json", "{\"error\":\"invalid_client\"}");
            return;
        }
        Integer userId = null;
        if ("password".equals(form.get("grant_type"))) {
            Account a = account(form.getOrDefault("username", ""));
            if (a != null && a.password != null && a.password.equals(form.get("password"))) userId = a.id;
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            userId = refreshTokens.get(form.get("refresh_token"));
        }
        // Any grant type but password or refresh_token, or none, also gets invalid_grant; OAuth
        // 2.0 answers unsupported_grant_type or invalid_request there.
        if (userId == null) {
            send(ex, 400, "application/json", "{\"error\":\"invalid_grant\"}");
            return;
        }
        String access = newToken(), refresh = newToken();
        accessTokens.put(access, userId);
        accessExpiry.put(access, System.currentTimeMillis() + EXPIRES_IN * 1000L);
        refreshTokens.put(refresh, userId);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("access_token", access);
        out.put("token_type", "bearer");
        out.put("refresh_token", refresh);
        out.put("expires_in", EXPIRES_IN);
        send(ex, 200, "application/json", Json.write(out));
    }

    private void currentUser(HttpExchange ex) throws IOException {
        Account a = caller(ex);
        if (a == null) {
            send(ex, 401, "application/json", "{\"status\":401,\"details\":[]}");
        } else if (!a.active) {
            send(ex, 403, "application/json", "{\"status\":403,\"details\":[]}");
        } else {
            Map<String, Object> u = new LinkedHashMap<>();
            u.put("id", a.id);
            u.put("firstName", a.firstName);
            u.put("lastName", a.lastName);
            u.put("company", a.company);
            u.put("officePhone", a.officePhone);
            u.put("authAuthorities", List.of("BASE_USER"));
            ok(ex, List.of(u));
        }
    }

    private void signUp(HttpExchange ex, Map<String, Object> b) throws IOException {
        String email = str(b.get("email"));
        if (email == null || email.isBlank() || b.get("firstName") == null || b.get("lastName") == null) {
            status(ex, 400);
            return;
        }
        if (account(email) != null) {
            status(ex, 409);
            return;
        }
        Account a = new Account();
        a.id = nextAccountId++;
        a.email = email.trim();
        a.firstName = str(b.get("firstName"));
        a.lastName = str(b.get("lastName"));
        a.company = str(b.get("company"));
        a.officePhone = str(b.get("officePhone"));
        a.title = str(b.get("title"));
        a.note = str(b.get("note"));
        a.userDataSourceLocation = str(b.get("userDataSourceLocation"));
        a.countryId = integer(b.get("countryId"));
        a.departmentId = integer(b.get("departmentId"));
        accounts.put(a.id, a);
        status(ex, 200);
    }

    private void forgotPassword(HttpExchange ex, Map<String, Object> b) throws IOException {
        String email = str(b.get("email"));
        if (email == null || account(email) == null) {
            status(ex, 404);
            return;
        }
        forgotPasswordEmails.add(email.trim());
        status(ex, 200);
    }

    private void listImages(HttpExchange ex, Map<String, String> q) throws IOException {
        Account a = caller(ex);
        if (a == null) {
            status(ex, 401);
            return;
        }
        Integer companyId = integer(q.get("aeropediaCompanyId"));
        Integer imageId = integer(q.get("companyImageId"));
        Integer userId = integer(q.get("userId"));
        if (companyId == null && imageId == null && userId == null) {
            status(ex, 400);
            return;
        }
        List<Object> list = new ArrayList<>();
        List<Image> all = new ArrayList<>(images.values());
        Collections.reverse(all);
        for (Image i : all) {
            if ((companyId != null && i.operatorId == companyId) || (imageId != null && i.id == imageId)
                    || (userId != null && i.userId == userId)) {
                list.add(imageJson(ex, i, a.id));
            }
        }
        if (imageId != null && list.isEmpty()) {
            status(ex, 404);
            return;
        }
        ok(ex, list);
    }

    private void upload(HttpExchange ex, Map<String, Object> b) throws IOException {
        Account a = caller(ex);
        if (a == null) {
            status(ex, 401);
            return;
        }
        Integer operatorId = integer(b.get("aeropediaCompanyId"));
        String data = str(b.get("image"));
        if (operatorId == null || data == null || data.isEmpty()) {
            status(ex, 400);
            return;
        }
        byte[] bytes = Base64.getMimeDecoder().decode(data);
        Image i = new Image();
        i.id = nextImageId++;
        i.operatorId = operatorId;
        i.userId = a.id;
        i.bytes = bytes;
        i.createdAt = System.currentTimeMillis() / 1000L;
        images.put(i.id, i);
        ok(ex, List.of(imageJson(ex, i, a.id)));
    }

    private void reaction(HttpExchange ex, Map<String, Object> b) throws IOException {
        Account a = caller(ex);
        if (a == null) {
            status(ex, 401);
            return;
        }
        Integer imageId = integer(b.get("aeropediaCompanyImageId"));
        Image i = imageId == null ? null : images.get(imageId);
        if (i == null) {
            status(ex, 404);
            return;
        }
        String key = String.valueOf(b.get("reactionSourceKey"));
        if (key.equals("LIKE")) {
            i.dislikedBy.remove(a.id);
            i.likedBy.add(a.id);
        } else if (key.equals("DISLIKE")) {
            i.likedBy.remove(a.id);
            i.dislikedBy.add(a.id);
        } else if (key.equals("SHARE")) {
            i.shares++;
        } else {
            status(ex, 400);
            return;
        }
        status(ex, 200);
    }

    private void userStats(HttpExchange ex, Map<String, String> q) throws IOException {
        if (caller(ex) == null) {
            status(ex, 401);
            return;
        }
        Integer userId = integer(q.get("userId"));
        Account u = userId == null ? null : accounts.get(userId);
        if (u == null) {
            status(ex, 404);
            return;
        }
        int likes = 0, dislikes = 0, shares = 0;
        for (Image i : images.values()) {
            if (i.userId != u.id) continue;
            likes += i.likedBy.size();
            dislikes += i.dislikedBy.size();
            shares += i.shares;
        }
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("userFirstName", u.firstName);
        s.put("userLastName", u.lastName);
        s.put("likes", likes);
        s.put("dislikes", dislikes);
        s.put("shares", shares);
        ok(ex, List.of(s));
    }

    private void record(HttpExchange ex, List<Recorded> into, Map<String, Object> b) throws IOException {
        Account a = caller(ex);
        if (a == null) {
            status(ex, 401);
            return;
        }
        into.add(new Recorded(a.id, b));
        status(ex, 200);
    }

    private void imageFile(HttpExchange ex, String name) throws IOException {
        Image i = null;
        if (name.endsWith(".png")) {
            Integer id = integer(name.substring(0, name.length() - 4));
            i = id == null ? null : images.get(id);
        }
        if (i == null) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        boolean png = i.bytes.length > 3 && (i.bytes[0] & 0xff) == 0x89 && i.bytes[1] == 'P';
        ex.getResponseHeaders().add("Content-Type", png ? "image/png" : "image/jpeg");
        ex.sendResponseHeaders(200, i.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(i.bytes);
        }
    }

    private Map<String, Object> imageJson(HttpExchange ex, Image i, int callerId) {
        Account u = accounts.get(i.userId);
        String host = ex.getRequestHeaders().getFirst("Host");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", i.id);
        m.put("imagePath", "http://" + (host != null ? host : "localhost:" + port) + "/images/" + i.id + ".png");
        m.put("latitude", i.latitude);
        m.put("longitude", i.longitude);
        m.put("likes", i.likedBy.size());
        m.put("dislikes", i.dislikedBy.size());
        m.put("shares", i.shares);
        m.put("userId", i.userId);
        m.put("userFirstName", u.firstName);
        m.put("userLastName", u.lastName);
        m.put("createdAt", i.createdAt);
        m.put("likedByUser", i.likedBy.contains(callerId));
        m.put("dislikedByUser", i.dislikedBy.contains(callerId));
        return m;
    }

    // ---- helpers ----

    /** The account of the request's Bearer token, or null for a missing, unknown or expired one. */
    private Account caller(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) return null;
        String token = auth.substring("Bearer ".length()).trim();
        Long expiry = accessExpiry.get(token);
        if (expiry == null || expiry < System.currentTimeMillis()) return null;
        return accounts.get(accessTokens.get(token));
    }

    private String newToken() {
        byte[] b = new byte[32];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> jsonObject(String body) {
        Object o = Json.parse(body);
        if (!(o instanceof Map)) throw new IllegalArgumentException("not a JSON object");
        return (Map<String, Object>) o;
    }

    private static String str(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    /** An int from a JSON number or a numeric string (the app sends both), or null. */
    private static Integer integer(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        if (o instanceof String) {
            try {
                return Integer.valueOf(((String) o).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static void ok(HttpExchange ex, List<?> details) throws IOException {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", 200);
        out.put("details", details);
        send(ex, 200, "application/json", Json.write(out));
    }

    /** A body-status answer: HTTP 200 with the real code in "status". */
    private static void status(HttpExchange ex, int status) throws IOException {
        send(ex, 200, "application/json", "{\"status\":" + status + ",\"details\":[]}");
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
