/*
 * STAND-IN for the app's web API (test and local start only; not the real server).
 * A small HTTPS server on 127.0.0.1 answering https://api.example and https://quotes-api.example
 * (map both names to 127.0.0.1 with -Djdk.net.hosts.file and trust the certificate with
 * -Djavax.net.ssl.trustStore, see build/tls.sh). It works in memory from stubs/api/seed.json,
 * one state per instance.
 *   POST /stickers/php_web_services/api_prayers_31.php  multipart or urlencoded form; field "data" =
 *        base64 of the request JSON (salt, sign, method_name, page, user_id, quote_id, search_text,
 *        like, cat_id, quote, email, password, name, phone, extra1, extra2); optional part "file".
 *   GET  /stickers/php_web_services/images/[...]/<name>  from stubs/api/images/ and uploads.
 * System properties: apistandin.keystore (target/tls/server.p12, password changeit),
 * apistandin.seed (stubs/api/seed.json), apistandin.images (stubs/api/images), apistandin.signKey (the key requests are signed with).
 */
package apistandin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiStandIn {
    public static final String BASE = "/stickers/php_web_services/";
    public static final String IMAGES_URL = "https://quotes-api.example" + BASE + "images/";
    static final int PAGE_SIZE = 10;

    static class Cat { String cid, name, type, image; boolean prayer; }
    static class Q {
        String id, cat, img, text; int likes, views, downloads; boolean featured;
        Set<String> likedBy = new HashSet<>();
        boolean isImage() { return img != null; }
    }
    static class User { String id, name, email, password, phone; }
    static class Seed { JsonObject app; List<Cat> categories; List<Q> quotes; List<User> users; }
    record Part(String filename, byte[] bytes) { }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Seed db;
    private final Path imagesDir;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private HttpsServer server;

    private ApiStandIn() throws IOException {
        String seed = Files.readString(Paths.get(System.getProperty("apistandin.seed", "stubs/api/seed.json")));
        db = gson.fromJson(seed, Seed.class);
        imagesDir = Paths.get(System.getProperty("apistandin.images", "stubs/api/images"));
    }

    public static ApiStandIn start(int port) throws Exception {
        ApiStandIn api = new ApiStandIn();
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("apistandin.keystore", "target/tls/server.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        api.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        api.server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        api.server.createContext(BASE + "api_prayers_31.php", ex -> api.serve(ex, true));
        api.server.createContext(BASE + "images/", ex -> api.serve(ex, false));
        api.server.start();
        return api;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 443);
        System.out.println("API stand-in listening on 127.0.0.1");
        Thread.currentThread().join();
    }

    private synchronized void serve(HttpExchange ex, boolean api) throws IOException {
        try {
            if (api && "POST".equals(ex.getRequestMethod())) {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer(parseForm(ex))).getBytes(StandardCharsets.UTF_8));
            } else if (!api && "GET".equals(ex.getRequestMethod())) {
                String p = ex.getRequestURI().getPath();
                String name = p.substring(p.lastIndexOf('/') + 1);
                Path f = imagesDir.resolve(name);
                byte[] b = uploads.containsKey(name) ? uploads.get(name)
                        : !name.isEmpty() && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
                if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", b);
            } else {
                send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** Reads a multipart (okhttp MultipartBody) or urlencoded form into name → part. */
    static Map<String, Part> parseForm(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Part> parts = new HashMap<>();
        if (ct.startsWith("multipart/")) {
            String boundary = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
            Pattern nameP = Pattern.compile("\\bname=\"([^\"]*)\""), fileP = Pattern.compile("filename=\"([^\"]*)\"");
            for (String chunk : body.split(Pattern.quote("--" + boundary))) {
                int h = chunk.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = chunk.substring(0, h), content = chunk.substring(h + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                Matcher n = nameP.matcher(head), f = fileP.matcher(head);
                if (n.find()) parts.put(n.group(1), new Part(f.find() ? f.group(1) : null, content.getBytes(StandardCharsets.ISO_8859_1)));
            }
        } else {
            for (String kv : body.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) parts.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        new Part(null, URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8)));
            }
        }
        return parts;
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Map<String, Object> wrap(Object payload) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("QUOTES_DIARY", payload);
        return m;
    }

    private static Map<String, Object> status(String success, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", success);
        m.put("msg", msg);
        return m;
    }

    Object answer(Map<String, Part> form) throws Exception {
        Part data = form.get("data");
        JsonObject r = null;
        try {
            r = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(data.bytes()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception ignored) {
            // missing or unreadable data: answered as unauthorised below
        }
        if (r == null || !md5(System.getProperty("apistandin.signKey", "YOUR_SIGN_KEY") + str(r, "salt")).equals(str(r, "sign"))) {
            return wrap(List.of(status("-1", "Unauthorised request")));
        }
        String user = str(r, "user_id"), catId = str(r, "cat_id"), email = str(r, "email").trim();
        int page = 1;
        try { page = Math.max(1, Integer.parseInt(str(r, "page"))); } catch (NumberFormatException ignored) { }
        String text = str(r, "search_text").toLowerCase(Locale.ROOT);
        Comparator<Q> newest = Comparator.comparingInt((Q q) -> Integer.parseInt(q.id)).reversed();
        Comparator<Q> byLikes = Comparator.comparingInt((Q q) -> -q.likes);
        switch (str(r, "method_name")) {
            case "get_app_details":
                return wrap(List.of(db.app, status("1", "App details")));
            case "get_cat_list":
                return wrap(db.categories.stream().map(this::category).collect(Collectors.toList()));
            case "get_image_quotes_cat_id": return list(true, q -> q.cat.equals(catId), newest, page, user);
            case "get_text_quotes_cat_id": return list(false, q -> q.cat.equals(catId), newest, page, user);
            case "image_quotes_top_likes": return list(true, q -> true, byLikes, page, user);
            case "text_quotes_top_likes": return list(false, q -> true, byLikes, page, user);
            case "image_quotes_top_prayers": return list(true, q -> cat(q.cat) != null && cat(q.cat).prayer, byLikes, page, user);
            case "search_image_quotes":
            case "search_text_quotes":
                return list(str(r, "method_name").startsWith("search_image"), q -> q.text.toLowerCase(Locale.ROOT).contains(text)
                        || catName(q).toLowerCase(Locale.ROOT).contains(text), newest, page, user);
            case "get_home": {
                Map<String, Object> home = new LinkedHashMap<>();
                home.put("featured_image_quotes", quotes(true, q -> q.featured, newest, 1, user));
                home.put("latest_image_quotes", quotes(true, q -> true, newest, 1, user));
                home.put("popular_image_quotes", quotes(true, q -> true, Comparator.comparingInt((Q q) -> -q.views), 1, user));
                home.put("top_liked_image_quotes", quotes(true, q -> true, byLikes, 1, user));
                home.put("latest_text_quotes", quotes(false, q -> true, newest, 1, user));
                return wrap(home);
            }
            case "get_image_single_quotes_id":
            case "get_text_single_quotes_id": {
                List<Object> out = new ArrayList<>();
                Q q = quote(str(r, "quote_id"));
                if (q != null) {
                    q.views++;
                    out.add(quote(q, user));
                }
                return wrap(out);
            }
            case "get_image_like":
            case "get_text_like": {
                Q q = quote(str(r, "quote_id"));
                if (q == null) return wrap(List.of(status("0", "Quote not found")));
                boolean like = "1".equals(str(r, "like"));
                if (like ? q.likedBy.add(user) : q.likedBy.remove(user)) q.likes += like ? 1 : -1;
                return wrap(List.of(status(like ? "1" : "0", like ? "You liked this quote" : "You unliked this quote")));
            }
            case "user_register": {
                if (userByEmail(email) != null) return wrap(List.of(status("0", "This email is already registered")));
                User u = new User();
                u.id = String.valueOf(db.users.size() + 1);
                u.name = str(r, "name");
                u.email = email;
                u.password = str(r, "password");
                u.phone = str(r, "phone");
                db.users.add(u);
                return wrap(List.of(status("1", "Registration successful")));
            }
            case "user_login": {
                User u = userByEmail(email);
                if (u == null || !u.password.equals(str(r, "password"))) return wrap(List.of(status("0", "Invalid email or password")));
                Map<String, Object> m = status("1", "Login successful");
                m.put("user_id", u.id);
                m.put("name", u.name);
                return wrap(List.of(m));
            }
            case "forgot_pass":
                return wrap(List.of(userByEmail(email) != null ? status("1", "Your password has been sent to your email")
                        : status("0", "Email address not found")));
            case "upload_image_quote":
            case "upload_text_quote": {
                boolean image = str(r, "method_name").equals("upload_image_quote");
                Part file = form.get("file");
                if (image && (file == null || file.filename() == null)) return wrap(List.of(status("0", "No image file sent")));
                Q q = new Q();
                q.id = String.valueOf(db.quotes.stream().mapToInt(x -> Integer.parseInt(x.id)).max().orElse(0) + 1);
                q.cat = catId;
                q.text = str(r, "quote");
                if (image) {
                    String fn = file.filename();
                    q.img = "upload_" + q.id + (fn.contains(".") ? fn.substring(fn.lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".png");
                    uploads.put(q.img, file.bytes());
                }
                db.quotes.add(q);
                return wrap(List.of(status("1", "Quote uploaded successfully")));
            }
            default:
                return wrap(List.of(status("0", "Unknown method")));
        }
    }

    private Cat cat(String cid) {
        return db.categories.stream().filter(c -> c.cid.equals(cid)).findFirst().orElse(null);
    }

    private String catName(Q q) {
        Cat c = cat(q.cat);
        return c == null ? "" : c.name;
    }

    private Q quote(String id) {
        return db.quotes.stream().filter(q -> q.id.equals(id)).findFirst().orElse(null);
    }

    private User userByEmail(String email) {
        return db.users.stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private Map<String, Object> category(Cat c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cid", c.cid);
        m.put("category_name", c.name);
        m.put("category_image", IMAGES_URL + c.image);
        m.put("category_image_thumb", c.image);
        m.put("category_type", c.type);
        return m;
    }

    private Map<String, Object> quote(Q q, String user) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", q.id);
        m.put("cat_id", q.cat);
        m.put("category_name", catName(q));
        m.put("quote_image_b", q.isImage() ? IMAGES_URL + q.img : "");
        m.put("quote_image_s", q.isImage() ? q.img : "");
        m.put("quote", q.text);
        m.put("already_like", String.valueOf(!user.isEmpty() && q.likedBy.contains(user)));
        m.put("total_views", String.valueOf(q.views));
        m.put("quotes_likes", String.valueOf(q.likes));
        m.put("total_download", String.valueOf(q.downloads));
        return m;
    }

    /** One page (size 10, from 1) of the image or text quotes matching, in the given order. */
    private List<Object> quotes(boolean image, Predicate<Q> filter, Comparator<Q> order, int page, String user) {
        return db.quotes.stream().filter(q -> q.isImage() == image).filter(filter)
                .sorted(Comparator.comparingInt((Q q) -> -Integer.parseInt(q.id)))
                .sorted(order).skip((long) (page - 1) * PAGE_SIZE).limit(PAGE_SIZE)
                .map(q -> quote(q, user)).collect(Collectors.toList());
    }

    private Object list(boolean image, Predicate<Q> filter, Comparator<Q> order, int page, String user) {
        return wrap(quotes(image, filter, order, page, user));
    }
}
