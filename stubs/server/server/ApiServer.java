/*
 * Every request goes through one synchronized handler, so no two calls run at once. Paths under
 * files return the shared PNG or the name padded to 2048 bytes, and help returns data's help text.
 * Every other path parses the form-encoded body, keeps the token's user only if its id matches the
 * user param, and dispatches on the numeric path segment to profile or api. A null answer becomes
 * status 401, and any thrown exception becomes 500 with the exception text.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;

/*
 * Stand-in for the app's API server (127.0.0.1): answers computed from the params and data.json,
 * which each instance reads for its own state. POST api/<id>, profile/<id>; GET files/<name>, help/<lang>.
 * Hooks for tests: `data` (live data), `today` ("MM-dd" of today's birthdays), addMessage(title,
 * body), `feedback` (texts sent by request 17).
 */
public class ApiServer {
    interface Item { Object map(JSONObject o) throws Exception; }

    static final String[] USER = {"id", "name", "username", "mobile", "email", "phone", "credit", "birthYear", "gender"};
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    public final JSONObject data;
    public String today = new SimpleDateFormat("MM-dd").format(new Date());
    public final List<String> feedback = new ArrayList<>();
    final Map<String, JSONObject> tokens = new HashMap<>();
    final Set<String> usedCodes = new HashSet<>();
    final HttpServer http;

    ApiServer(int port) throws Exception {
        data = new JSONObject(Files.readString(Paths.get("stubs/server/data.json")));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ApiServer start(int port) throws Exception {
        return new ApiServer(port);
    }

    public static void main(String[] args) throws Exception {
        System.out.println("API stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void addMessage(String title, String body) throws Exception {
        var m = data.getJSONArray("messages");
        m.put(new JSONObject().put("id", m.length() + 1).put("title", title).put("body", body).put("date", now()));
    }

    synchronized void handle(HttpExchange ex) throws java.io.IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        byte[] body;
        int status = 200;
        try {
            if (path[1].equals("files")) {
                body = path[2].matches(".*\\.(png|jpg)") ? PNG : Arrays.copyOf(path[2].getBytes(), 2048);
            } else if (path[1].equals("help")) {
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                body = data.getString("help").getBytes("UTF-8");
            } else {
                Map<String, String> p = new HashMap<>();
                for (String kv : new String(ex.getRequestBody().readAllBytes(), "UTF-8").split("&"))
                    if (kv.contains("="))
                        p.put(URLDecoder.decode(kv.split("=")[0], "UTF-8"), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
                JSONObject u = tokens.get(p.get("token"));
                u = u != null && u.getString("id").equals(p.get("user")) ? u : null;
                int id = Integer.parseInt(path[2]);
                JSONObject answer = path[1].equals("profile") ? profile(id, p, u) : api(id, p, u);
                status = answer == null ? 401 : 200;
                body = String.valueOf(answer).getBytes("UTF-8");
            }
        } catch (Exception e) {
            status = 500;
            body = e.toString().getBytes();
        }
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    JSONObject profile(int id, Map<String, String> p, JSONObject u) throws Exception {
        if (id == 1) {
            for (JSONObject o : list("users"))
                if (o.getString("username").equals(p.get("username")) && o.getString("password").equals(p.get("password"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, o);
                    return new JSONObject().put("user", new JSONObject(o, USER)).put("token", token);
                }
            return error("Wrong username or password");
        }
        if (id == 3) {
            tokens.remove(p.get("token"));
            return ok();
        }
        if (u != null && id == 4)
            u.put("name", p.get("name")).put("birthYear", Integer.parseInt(p.get("birthyear"))).put("gender", p.get("gender"));
        return u == null ? null : new JSONObject().put("user", new JSONObject(u, USER));
    }

    JSONObject api(int id, Map<String, String> p, JSONObject u) throws Exception {
        String pid = p.get("product");
        JSONObject r = new JSONObject(), product = find("products", pid);
        JSONArray favs = u == null ? null : u.getJSONArray("favs"), bought = u == null ? null : u.getJSONArray("purchases");
        String q = p.getOrDefault("search", "").toLowerCase(), person = p.get("person");
        switch (id) {
            case 1: {
                String genre = p.get("genre"), cat = p.get("category"), prov = p.get("provider"), src = p.get("source"),
                        order = p.getOrDefault("order", "");
                JSONArray items = p.containsKey("pack") ? find("products", p.get("pack")).getJSONArray("items") : null;
                List<JSONObject> l = list("products");
                l.removeIf(o -> !o.optString("name").toLowerCase().contains(q)
                        || genre != null && !has(o.optJSONArray("genres"), genre)
                        || cat != null && !cat.equals(o.optString("cat"))
                        || prov != null && !prov.equals(o.optString("prov"))
                        || items != null && !has(items, o.optString("id"))
                        || person != null && role(o, person) == null
                        || src != null && !src.equals("module:main") && !src.equals("module:" + o.optString("src", "movies"))
                        || p.containsKey("bookmarked") && !has(favs, o.optString("id"))
                        || p.containsKey("purchases") && !has(bought, o.optString("id")));
                if (order.startsWith("random"))
                    Collections.shuffle(l);
                else if (!order.isEmpty())
                    l.sort(Comparator.comparing(o -> order.equals("name") ? o.optString("name") : order.equals("new")
                            ? o.optString("date") : order.equals("recent") ? o.optString("year") : String.format("%9d", o.optInt("visits"))));
                if (order.matches("new|recent|allvisit"))
                    Collections.reverse(l);
                return r.put("list", map(page(l, p), o -> new JSONObject(o, new String[]{"id", "name", "price", "imdb", "hd"})
                        .put("thumb", url("thumb" + o.get("id") + ".png"))
                        .put("status", has(bought, o.optString("id")) ? 1 : 0)
                        .put("occupation", person == null ? "" : role(o, person))));
            }
            case 2: {
                int price = product.optInt("price");
                boolean paid = price > 0 && has(bought, pid), open = price == 0 || paid;
                JSONObject cat = find("categories", product.optString("cat"));
                JSONObject d = new JSONObject(product.toString()).put("originalName", product.get("name"))
                        .put("pack", product.has("items")).put("purchased", paid)
                        .put("stream", product.has("stream") ? url(product.getString("stream")) : "")
                        .put("image", url("image" + pid + ".png")).put("thumb", url("thumb" + pid + ".png"))
                        .put("category", cat == null ? "" : cat.get("name")).put("categoryId", product.optString("cat"))
                        .put("provider", product.optString("prov"))
                        .put("genres", map(list("genres"), o -> has(product.optJSONArray("genres"), o.getString("id")) ? o : null));
                for (String key : new String[]{"sources", "files"})
                    d.put(key, map(open ? list(product.optJSONArray(key)) : List.of(),
                            o -> new JSONObject(o.toString()).put("url", url(o.getString("file")))));
                return r.put("product", d).put("streamPolicy", "all").put("favorit", has(favs, pid))
                        .put("showAd", product.optBoolean("ad")).put("buy_type", paid ? "product" : "")
                        .put("fullChannel", false).put("chPr", new JSONArray());
            }
            case 3:
                return r.put("list", data.get("genres"));
            case 4:
                return r.put("list", data.get("categories"));
            case 5:
                return r.put("list", map(list("channels"), o -> !p.get("type").equals(o.optString("type"))
                        || !p.getOrDefault("cat", o.optString("cat")).equals(o.optString("cat")) ? null
                        : new JSONObject(o, new String[]{"id", "name"}).put("stream", url("ch" + o.get("id") + ".m3u8"))
                        .put("image", url("ch" + o.get("id") + ".png"))));
            case 6:
                product.put("visits", product.optInt("visits") + 1);
                return ok();
            case 7:
                return r.put("summary", product.optString("description"));
            case 8: {
                JSONObject o = find("persons", person);
                return r.put("person", new JSONObject(o.toString()).put("nameEn", o.get("name"))
                        .put("image", url("person" + person + ".png")).put("occupation", o.optString("occ")));
            }
            case 9: {
                boolean todayFirst = p.containsKey("today");
                List<JSONObject> l = list("persons");
                l.removeIf(o -> !o.optString("name").toLowerCase().contains(q) || product != null && role(product, o.optString("id")) == null);
                if (todayFirst)
                    l.sort(Comparator.comparing(o -> !today.equals(o.optString("born"))));
                if (todayFirst && p.getOrDefault("page", "1").equals("1"))
                    slides(r, "persons");
                return r.put("list", map(page(l, p), o -> new JSONObject().put("id", o.get("id"))
                        .put("nameFa", o.get("name")).put("nameEn", o.get("name"))
                        .put("likes", o.optString("likes", "0")).put("image", url("person" + o.get("id") + ".png"))
                        .put("occupation", product == null ? o.optString("occ") : role(product, o.getString("id")))
                        .put("itemType", todayFirst && today.equals(o.optString("born")) ? "1" : "0")));
            }
            case 10: {
                String code = p.getOrDefault("code", "");
                JSONObject gifts = data.getJSONObject("gifts");
                if (u == null)
                    return error("Please log in first");
                if (!gifts.has(code) || !usedCodes.add(code))
                    return error(code.isEmpty() ? "Enter a gift code" : gifts.has(code) ? "This code is used" : "Unknown code");
                u.put("credit", u.optInt("credit") + gifts.getInt(code));
                return r.put("credit", u.get("credit")).put("added", gifts.get(code));
            }
            case 11: {
                List<JSONObject> l = list("messages");
                Collections.reverse(l);
                l.sort(Comparator.comparing(o -> o.optString("date"), Comparator.reverseOrder()));
                return r.put("list", map(l, o -> o));
            }
            case 12: {
                JSONArray photos = new JSONArray(), names = find("persons", person).optJSONArray("photos");
                for (int i = 0; names != null && i < names.length(); i++)
                    photos.put(url(names.getString(i)));
                return r.put("photos", photos);
            }
            case 13: {
                List<JSONObject> l = list("comments");
                l.removeIf(o -> !o.optString("product").equals(pid));
                Collections.reverse(l);
                return r.put("comments", map(page(l, p), o -> o));
            }
            case 14: {
                int sum = 0, count = 0;
                for (JSONObject o : list("reviews"))
                    if (o.getString("product").equals(pid)) {
                        sum += o.getInt("rate");
                        count++;
                    }
                return r.put("rates", new JSONObject().put("average", count == 0 ? 0 : (double) sum / count).put("count", count));
            }
            case 17:
                if (p.getOrDefault("text", "").trim().isEmpty())
                    return error("Please write your message");
                feedback.add(p.get("text"));
                return ok();
            case 18:
                return slides(r, p.get("section"));
        }
        if (u == null)
            return error("Please log in first");
        if (id == 15)
            data.getJSONArray("comments").put(new JSONObject().put("id", data.getJSONArray("comments").length() + 1)
                    .put("product", pid).put("parent", Integer.parseInt(p.get("comment")))
                    .put("user", u.optString("name", u.getString("username")))
                    .put("text", p.get("text")).put("date", now()));
        else if (id == 16)
            data.getJSONArray("reviews").put(new JSONObject().put("product", pid).put("user", u.get("id"))
                    .put("rate", Integer.parseInt(p.get("rate"))).put("text", p.get("text")));
        else if (id == 28 || id == 29) {
            for (int i = favs.length() - 1; i >= 0; i--)
                if (favs.getString(i).equals(pid))
                    favs.remove(i);
            if (id == 28)
                favs.put(Integer.parseInt(pid));
        } else
            throw new IllegalArgumentException("api/" + id);
        return ok();
    }

    JSONObject slides(JSONObject r, String section) throws Exception {
        return r.put("slides", map(list("slides"), o -> !o.getString("section").contains(String.valueOf(section)) ? null
                : new JSONObject(o, new String[]{"link", "bgcolor"}).put("bg", url(o.getString("bg"))))).put("slidetime", 5000);
    }

    String url(String name) {
        return url() + "files/" + name;
    }

    static String role(JSONObject product, String person) {
        JSONObject cast = product.optJSONObject("cast");
        return cast == null ? null : cast.optString(person, null);
    }

    static boolean has(JSONArray a, String value) {
        for (int i = 0; a != null && i < a.length(); i++)
            if (a.optString(i).equals(value))
                return true;
        return false;
    }

    JSONObject find(String key, String id) throws Exception {
        for (JSONObject o : list(key))
            if (o.getString("id").equals(id))
                return o;
        return null;
    }

    List<JSONObject> list(String key) throws Exception {
        return list(data.getJSONArray(key));
    }

    static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++)
            l.add(a.getJSONObject(i));
        return l;
    }

    static List<JSONObject> page(List<JSONObject> l, Map<String, String> p) {
        int perPage = Integer.parseInt(p.getOrDefault("perpage", "24"));
        int from = Math.min(l.size(), (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * perPage);
        return l.subList(from, Math.min(l.size(), from + perPage));
    }

    static JSONArray map(List<JSONObject> l, Item item) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject o : l) {
            Object v = item.map(o);
            if (v != null)
                a.put(v);
        }
        return a;
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("ok", true);
    }

    static JSONObject error(String message) throws Exception {
        return new JSONObject().put("error", message);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
