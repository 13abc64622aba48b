// Stand-in for the marketplace server (ys_overseas/mobile/index.php API and its wap/data files), on 127.0.0.1.
package stub.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * In-memory marketplace loaded from seed.json. Every reply is built from the request and the store;
 * read the public store under synchronized (server).
 */
public class MarketServer {
    private static final String ROOT = "ys_overseas/";
    private static final String[] LOGIN_KEYS = {"member_id", "username", "member_mobile", "member_email", "company_name",
            "company_address", "buyer_role", "isapproval", "sex", "member_goodsclass", "member_state", "key",
            "member_firstname", "member_lastname", "member_nickname", "member_headimage"};

    public final List<JsonObject> members = new ArrayList<>();
    public final List<JsonObject> goods = new ArrayList<>();
    public final List<JsonObject> factories = new ArrayList<>();
    public final List<JsonObject> news = new ArrayList<>();
    public final List<JsonObject> videos = new ArrayList<>();
    /** Chat and inquiry messages in time order: member_id, goods_id, from ("1" member, "0" seller), type, msg_content, read. */
    public final List<JsonObject> messages = new ArrayList<>();
    /** member_id -> favourite goods ids, newest first. */
    public final Map<String, List<String>> favourites = new HashMap<>();
    /** "account|type" -> last code issued. */
    public final Map<String, String> captchas = new HashMap<>();
    public final List<Map<String, String>> logs = new ArrayList<>();
    /** Uploaded files by path under ys_overseas/. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    /** "act/op" -> HTTP status that the call answers with, and no JSON; 0 closes the connection unanswered. For tests of failed calls. */
    public final Map<String, Integer> faults = new HashMap<>();

    private final JsonObject seed;
    private final HttpServer http;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private Map<String, String> req;

    private MarketServer(int port) throws IOException {
        try (InputStream in = MarketServer.class.getResourceAsStream("seed.json")) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        addAll(members, "members");
        addAll(goods, "goods");
        addAll(factories, "factories");
        addAll(news, "news");
        addAll(videos, "videos");
        addAll(messages, "messages");
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("favourites").entrySet()) {
            List<String> ids = new ArrayList<>();
            for (JsonElement id : e.getValue().getAsJsonArray()) ids.add(id.getAsString());
            favourites.put(e.getKey(), ids);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        http.start();
    }

    public static MarketServer start(int port) {
        try {
            return new MarketServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the server alone: java stub.server.MarketServer [port] (default 8080). */
    public static void main(String[] args) {
        MarketServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("MarketServer at " + s.baseUrl() + " (start the app with -Dvnm.server=" + s.baseUrl() + ")");
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String lastCode(String account, String type) {
        return captchas.get(account + "|" + type);
    }

    /** Member by phone or email, or null. */
    public synchronized JsonObject member(String account) {
        for (JsonObject m : members) {
            if (!account.isEmpty() && (account.equals(s(m, "member_mobile")) || account.equals(s(m, "member_email")))) return m;
        }
        return null;
    }

    private void addAll(List<JsonObject> list, String key) {
        for (JsonElement e : seed.getAsJsonArray(key)) list.add(e.getAsJsonObject());
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        req = new HashMap<>();
        byte[] body = read(ex.getRequestBody());
        if (body.length > 0 && body[0] == '{') {
            JsonObject o = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                req.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
            }
        }
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) req.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        if (path.equals(ROOT + "mobile/index.php")) {
            Integer fault = faults.get(p("act") + "/" + p("op"));
            if (fault != null) {
                if (fault == 0) ex.close();
                else send(ex, fault, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject reply = new JsonObject();
            try {
                JsonElement result = api(p("act") + "/" + p("op"));
                reply.addProperty("statusCode", 200);
                reply.addProperty("statusMsg", "success");
                reply.add("result", result);
            } catch (Fail f) {
                reply.addProperty("statusCode", f.code);
                reply.addProperty("statusMsg", f.getMessage());
            }
            send(ex, 200, "application/json; charset=utf-8", new GsonBuilder().disableHtmlEscaping().create().toJson(reply).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String file = path.startsWith(ROOT) ? path.substring(ROOT.length()) : "";
        if (file.startsWith("wap/tmpl/member/") && seed.getAsJsonObject("docs").has(file.substring(16))) {
            html(ex, file, seed.getAsJsonObject("docs").get(file.substring(16)).getAsString());
        } else if (file.equals("wap/tmpl/news.html") && byId(news, "news_id", p("news_id")) != null) {
            JsonObject n = byId(news, "news_id", p("news_id"));
            html(ex, s(n, "title"), "<h3>" + s(n, "title") + "</h3><p>" + s(n, "add_time") + "</p><img src=\""
                    + url(s(n, "pic_url")) + "\" width=\"100%\"/><p>" + s(n, "content") + "</p>");
        } else if (file.startsWith("data/img/") && file.endsWith(".png")) {
            send(ex, 200, "image/png", png(file.hashCode() & 0xffffff));
        } else if (file.startsWith("data/video/") && file.endsWith(".mp4")) {
            // Placeholder bytes, not a decodable video: MediaPlayer under Robolectric does not decode.
            send(ex, 200, "video/mp4", ("placeholder video " + file).getBytes(StandardCharsets.UTF_8));
        } else if (file.startsWith("data/apk/") && file.endsWith(".apk")) {
            // Placeholder bytes standing in for the update package.
            send(ex, 200, "application/vnd.android.package-archive", ("placeholder apk " + file).getBytes(StandardCharsets.UTF_8));
        } else if (uploads.containsKey(file)) {
            send(ex, 200, file.endsWith(".png") ? "image/png" : "image/jpeg", uploads.get(file));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static void html(HttpExchange ex, String title, String body) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** Solid 48x48 RGB PNG. */
    private static byte[] png(int rgb) throws IOException {
        int w = 48, h = 48;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * (1 + w * 3) + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    // ---- API ----

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private JsonElement api(String call) throws IOException {
        switch (call) {
            case "login/get_sms_captcha":
            case "login/get_email_captcha": {
                String acc = p("membermobile"), type = p("type");
                if (acc.isEmpty()) throw new Fail(400, "Enter a phone number or email");
                if (("1".equals(type) || "4".equals(type)) && member(acc) != null) throw new Fail(400, acc + " is already registered");
                if ("3".equals(type) && member(acc) == null) throw new Fail(404, "No account for " + acc);
                String code = String.format("%06d", random.nextInt(1000000));
                captchas.put(acc + "|" + type, code);
                System.out.println("[captcha] " + acc + " type " + type + ": " + code);
                return obj("error", "The code was sent to " + acc);
            }
            case "login/check_captcha": {
                boolean ok = codeOk(p("phone"), p("log_type"), p("captcha"));
                return obj("issuc", ok ? "1" : "0", "msg", ok ? "Code verified" : "Wrong code");
            }
            case "login/register_mobile": {
                String acc = p("membermobile");
                if (acc.isEmpty()) throw new Fail(400, "Enter a phone number or email");
                if (member(acc) != null) throw new Fail(400, acc + " is already registered");
                JsonObject m = new JsonObject();
                m.addProperty("member_id", String.valueOf(members.size() + 1));
                m.addProperty("username", acc);
                m.addProperty("member_mobile", "2".equals(p("reg_type")) ? "" : acc);
                m.addProperty("member_email", "2".equals(p("reg_type")) ? acc : "");
                m.addProperty("password", p("password"));
                m.addProperty("buyer_role", p("from"));
                certify(m);
                members.add(m);
                return memberResult(m);
            }
            case "login/index": {
                JsonObject m = member(p("membermobile"));
                if (m == null) throw new Fail(404, "No account for " + p("membermobile"));
                if (!s(m, "password").equals(p("password"))) throw new Fail(400, "Wrong password");
                return memberResult(m);
            }
            case "login/reset_pwd": {
                JsonObject m = member(p("phone"));
                if (m == null) return obj("issuc", "0", "msg", "No account for " + p("phone"));
                if (!codeOk(p("phone"), "3", p("captcha"))) return obj("issuc", "0", "msg", "Wrong code");
                m.addProperty("password", p("password"));
                captchas.remove(p("phone") + "|3");
                return obj("issuc", "1", "msg", "The password was reset");
            }
            case "login/getinterestlist": {
                JsonArray a = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("interests")) a.add(obj("i_name", e.getAsString()));
                return a;
            }
            case "os_index/index": {
                JsonObject r = new JsonObject();
                JsonArray banners = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("banners")) {
                    JsonObject b = e.getAsJsonObject();
                    String data = "news".equals(s(b, "type")) ? newsUrl(s(b, "data")) : s(b, "data");
                    banners.add(obj("image", url(s(b, "image")), "type", s(b, "type"), "data", data));
                }
                r.add("viewpaper", banners);
                JsonArray top = new JsonArray();
                for (JsonObject n : newsByDate().subList(0, Math.min(3, news.size()))) {
                    top.add(obj("pic_url", url(s(n, "pic_url")), "url", newsUrl(s(n, "news_id"))));
                }
                r.add("news", top);
                JsonArray entrance = new JsonArray(), zoneList = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("zones")) {
                    JsonObject z = e.getAsJsonObject();
                    (z.get("entrance").getAsBoolean() ? entrance : zoneList).add(obj("activity_id", s(z, "activity_id"),
                            "activity_title", s(z, "activity_title"), "activity_image", url(s(z, "activity_image"))));
                }
                r.add("activity_new0", entrance);
                r.add("activity_new1", zoneList);
                JsonArray tj = new JsonArray();
                for (JsonObject g : goods) if (g.get("recommend").getAsBoolean()) tj.add(goodsItem(g));
                r.add("tj_list", tj);
                JsonArray vs = new JsonArray();
                for (JsonObject v : videos.subList(0, Math.min(6, videos.size()))) vs.add(videoItem(v));
                r.add("video_list", vs);
                return r;
            }
            case "os_index/getOsActivity_list": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject g : goods) if (s(g, "activity_id").equals(p("activity_id"))) list.add(goodsItem(g));
                return page(list, "list");
            }
            case "os_index/getOsnews_list": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject n : newsByDate()) {
                    list.add(obj("title", s(n, "title"), "add_time", s(n, "add_time"), "pic_url", url(s(n, "pic_url")),
                            "url", newsUrl(s(n, "news_id"))));
                }
                return page(list, "news_list");
            }
            case "os_index/getFactory_list": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject f : factories) {
                    list.add(obj("factory_id", s(f, "factory_id"), "factory_name_en", s(f, "factory_name_en"),
                            "factory_image", url(s(f, "factory_image")), "factory_address", s(f, "factory_address")));
                }
                return page(list, "list");
            }
            case "os_index/setFavgoods": {
                JsonObject m = loggedIn();
                if (byId(goods, "goods_id", p("goods_id")) == null) throw new Fail(404, "No such goods");
                List<String> favs = favs(s(m, "member_id"));
                boolean add = !favs.remove(p("goods_id"));
                if (add) favs.add(0, p("goods_id"));
                JsonObject r = new JsonObject();
                r.addProperty("isfav", add ? 1 : 0);
                return r;
            }
            case "os_index/apk_version": {
                JsonObject app = seed.getAsJsonObject("app");
                JsonArray content = new JsonArray();
                for (JsonElement e : app.getAsJsonArray("content")) content.add(obj("str", e.getAsString()));
                JsonObject r = obj("version", s(app, "version_name") + ":" + s(app, "version_code"),
                        "url", url(s(app, "apk")), "ismust", s(app, "ismust"));
                r.add("content", content);
                return r;
            }
            case "os_index/os_ad_load": {
                JsonObject r = new JsonObject();
                for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("ads").entrySet()) {
                    JsonObject ad = e.getValue().getAsJsonObject().deepCopy();
                    for (String k : new String[]{"ad_img", "ad_limg"}) if (ad.has(k)) ad.addProperty(k, url(s(ad, k)));
                    if ("n".equals(s(ad, "route_type"))) ad.addProperty("route_id", newsUrl(s(ad, "route_id")));
                    r.add(e.getKey(), ad);
                }
                return r;
            }
            case "os_index/buyer_log_post2": {
                logs.add(new HashMap<>(req));
                JsonObject v = byId(videos, "video_id", p("itemid"));
                if ("m".equals(p("optype")) && v != null) {
                    v.addProperty("view_times", String.valueOf(Integer.parseInt(s(v, "view_times")) + 1));
                }
                return new JsonObject();
            }
            case "os_goods/osgoods_detail": {
                JsonObject g = byId(goods, "goods_id", p("goods_id"));
                if (g == null) throw new Fail(404, "No such goods");
                JsonObject m = null;
                for (JsonObject x : members) if (!p("key").isEmpty() && p("key").equals(s(x, "key"))) m = x;
                JsonObject f = byId(factories, "factory_id", s(g, "factory_id"));
                String price = s(g, "goods_price_unit") + s(g, "goods_price_min")
                        + (s(g, "goods_price_min").equals(s(g, "goods_price_max")) ? "" : "-" + s(g, "goods_price_max"));
                StringBuilder body = new StringBuilder("<p>");
                for (JsonElement e : g.getAsJsonArray("body_images")) body.append("<img src=\"").append(url(e.getAsString())).append("\"/>");
                JsonObject info = obj("goods_commonid", s(g, "goods_id"), "goods_name_en", s(g, "goods_name_en"), "show_price", price,
                        "goods_moq", s(g, "goods_moq"), "factory_name_en", s(f, "factory_name_en"), "goods_body", body + "</p>");
                JsonObject r = new JsonObject();
                r.add("goods_info", info);
                r.addProperty("goods_image", join(g.getAsJsonArray("images")));
                JsonArray para = new JsonArray();
                for (JsonElement e : g.getAsJsonArray("para")) {
                    para.add(obj("para_name", e.getAsJsonArray().get(0).getAsString(), "para_value", e.getAsJsonArray().get(1).getAsString()));
                }
                r.add("goods_para", para);
                r.add("link", link(f, "linkphone"));
                r.addProperty("show_sentence", "Log in to see the price");
                r.addProperty("hasenq", m != null && !thread(s(m, "member_id"), s(g, "goods_id"), "enq").isEmpty() ? 1 : 0);
                r.addProperty("is_favorate", m != null && favs(s(m, "member_id")).contains(s(g, "goods_id")));
                return r;
            }
            case "factory_detail/factory_detail": {
                JsonObject f = byId(factories, "factory_id", p("factory_id"));
                if (f == null) throw new Fail(404, "No such factory");
                JsonArray detail = new JsonArray();
                for (JsonElement e : f.getAsJsonArray("detail")) {
                    String video = e.getAsJsonArray().get(1).getAsString();
                    JsonObject d = obj("image", url(e.getAsJsonArray().get(0).getAsString()), "videourl", url(video));
                    d.addProperty("hasvideo", video.isEmpty() ? 0 : 1);
                    detail.add(d);
                }
                JsonArray fg = new JsonArray();
                for (JsonObject g : goods) if (s(g, "factory_id").equals(s(f, "factory_id"))) fg.add(goodsItem(g));
                JsonObject r = new JsonObject();
                r.add("factory_detail", detail);
                r.add("factory_goods", fg);
                r.add("link", link(f, "factory_name_en"));
                return r;
            }
            case "os_my/get_myinfo": {
                JsonObject m = byId(members, "member_id", p("member_id"));
                if (m == null) throw new Fail(404, "No such member");
                JsonObject r = obj("member_mobile", s(m, "member_mobile"), "member_email", s(m, "member_email"),
                        "member_headimage", url(s(m, "member_headimage")), "member_firstname", s(m, "member_firstname"),
                        "member_lastname", s(m, "member_lastname"), "member_truename", trueName(m), "member_state", s(m, "member_state"),
                        "collection_cnt", String.valueOf(favs(s(m, "member_id")).size()));
                int unread = 0;
                for (JsonObject x : messages) if (mine(x, s(m, "member_id")) && !x.get("read").getAsBoolean()) unread++;
                r.addProperty("enquriy_cnt", enquiries(s(m, "member_id")).size());
                r.addProperty("enq_isred", unread);
                return r;
            }
            case "os_my/update_userinfo": {
                JsonObject m = loggedIn();
                m.addProperty("member_headimage", p("member_headimage"));
                return new JsonObject();
            }
            case "os_my/change_pwd": {
                JsonObject m = loggedIn();
                if (!s(m, "password").equals(p("old_pwd"))) throw new Fail(400, "The old password is wrong");
                m.addProperty("password", p("new_pwd"));
                return obj("msg", "The password was changed");
            }
            case "os_my/my_enqlist_get": {
                String id = s(loggedIn(), "member_id");
                List<JsonObject> list = new ArrayList<>();
                for (String gid : enquiries(id)) {
                    List<JsonObject> t = thread(id, gid, null);
                    JsonObject item = goodsItem(byId(goods, "goods_id", gid));
                    item.addProperty("goods_moq", s(byId(goods, "goods_id", gid), "goods_moq"));
                    item.addProperty("add_time", s(t.get(t.size() - 1), "add_time"));
                    int red = 0;
                    for (JsonObject x : t) if (!x.get("read").getAsBoolean()) red = 1;
                    item.addProperty("isred", red);
                    list.add(item);
                }
                return page(list, "list");
            }
            case "os_my/get_collenction_list": {
                List<JsonObject> list = new ArrayList<>();
                for (String gid : favs(s(loggedIn(), "member_id"))) list.add(goodsItem(byId(goods, "goods_id", gid)));
                return page(list, "list");
            }
            case "os_my/bind_info": {
                JsonObject m = loggedIn();
                String value = p("bind_info"), field = "2".equals(p("bind_type")) ? "member_email" : "member_mobile";
                if (!codeOk(value, "4", p("captcha"))) return obj("issuc", "0", "msg", "Wrong code");
                if (member(value) != null && member(value) != m) return obj("issuc", "0", "msg", value + " belongs to another account");
                m.addProperty(field, value);
                captchas.remove(value + "|4");
                return obj("issuc", "1", "msg", value + " is now bound");
            }
            case "os_my/verify_info": {
                JsonObject m = loggedIn();
                certify(m);
                return obj("issuc", "1".equals(s(m, "member_state")) ? "1" : "0");
            }
            case "os_my/get_verifyinfo": {
                JsonObject m = loggedIn();
                JsonObject r = obj("company_name", s(m, "company_name"), "company_address", s(m, "company_address"),
                        "company_email", s(m, "company_email"), "member_firstname", s(m, "member_firstname"),
                        "member_lastname", s(m, "member_lastname"));
                r.add("member_image", split(s(m, "member_image")));
                r.add("m_class", split(s(m, "m_class")));
                return r;
            }
            case "os_enquiry/enqcon_add": {
                JsonObject m = loggedIn();
                JsonObject g = byId(goods, "goods_id", p("goods_id"));
                if (g == null) throw new Fail(404, "No such goods");
                boolean enq = "1".equals(p("isenq"));
                String text = p("memo");
                if (enq) {
                    text = "Inquiry about " + s(g, "goods_name_en");
                    if (!(p("length") + p("width") + p("height")).isEmpty()) text += ": " + p("length") + " x " + p("width") + " x " + p("height");
                    if (!p("amount").isEmpty()) text += ", quantity " + p("amount");
                    if (!p("memo").isEmpty()) text += ". " + p("memo");
                }
                JsonObject x = obj("member_id", s(m, "member_id"), "goods_id", s(g, "goods_id"), "from", "1", "type", enq ? "enq" : "text",
                        "msg_content", text, "image", p("image"), "add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                for (String k : new String[]{"length", "width", "height", "amount", "memo"}) x.addProperty(k, p(k));
                x.addProperty("read", true);
                messages.add(x);
                return new JsonObject();
            }
            case "os_enquiry/enqcon_get": {
                JsonObject m = loggedIn();
                List<JsonObject> t = thread(s(m, "member_id"), p("goods_id"), null);
                int size = num(p("page"), 10), cur = Math.max(1, num(p("curpage"), 1));
                JsonArray list = new JsonArray();
                for (int i = Math.max(0, t.size() - cur * size); i < t.size() - (cur - 1) * size; i++) {
                    JsonObject x = t.get(i);
                    x.addProperty("read", true);
                    String head = "1".equals(s(x, "from")) ? url(s(m, "member_headimage"))
                            : url(s(byId(factories, "factory_id", s(byId(goods, "goods_id", s(x, "goods_id")), "factory_id")), "factory_image"));
                    list.add(obj("from", s(x, "from"), "type", s(x, "type"), "msg_content", s(x, "msg_content"),
                            "member_headimage", head));
                }
                JsonObject r = new JsonObject();
                r.addProperty("hasmore", t.size() > cur * size);
                r.add("list", list);
                return r;
            }
            case "upload2/uploadEnq":
            case "upload2/uploadCard": {
                String b64 = p("base64_string");
                String ext = b64.startsWith("data:image/png") ? ".png" : ".jpg";
                b64 = b64.substring(b64.indexOf(',') + 1).replaceAll("\\s", "");
                byte[] data;
                try {
                    data = Base64.getDecoder().decode(b64);
                } catch (IllegalArgumentException e) {
                    throw new Fail(400, "The image data is not base64");
                }
                if (data.length == 0) throw new Fail(400, "No image was sent");
                String file = "data/upload/" + (uploads.size() + 1) + ext;
                uploads.put(file, data);
                return obj("url", url(file));
            }
            case "video4/get_video_type": {
                JsonArray a = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("video_types")) a.add(obj("type_name", e.getAsString()));
                JsonObject r = new JsonObject();
                r.add("videoType", a);
                return r;
            }
            case "video4/get_video_list": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject v : videos) if (p("type_name").isEmpty() || p("type_name").equals(s(v, "type_name"))) list.add(videoItem(v));
                return page(list, "video_list");
            }
            default:
                throw new Fail(404, "Unknown operation " + call);
        }
    }

    // ---- store helpers ----

    private String p(String key) {
        String v = req.get(key);
        return v == null ? "" : v;
    }

    private static String s(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private static JsonObject byId(List<JsonObject> list, String key, String id) {
        for (JsonObject o : list) if (s(o, key).equals(id)) return o;
        return null;
    }

    private static int num(String v, int def) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private String url(String rel) {
        return rel.isEmpty() || rel.startsWith("http") ? rel : base + ROOT + rel;
    }

    private String newsUrl(String newsId) {
        return base + ROOT + "wap/tmpl/news.html?news_id=" + newsId;
    }

    private String join(JsonArray rels) {
        StringBuilder b = new StringBuilder();
        for (JsonElement e : rels) b.append(b.length() == 0 ? "" : ",").append(url(e.getAsString()));
        return b.toString();
    }

    private static JsonArray split(String csv) {
        JsonArray a = new JsonArray();
        for (String v : csv.split(",")) if (!v.isEmpty()) a.add(v);
        return a;
    }

    private boolean codeOk(String account, String type, String code) {
        return !code.isEmpty() && code.equals(captchas.get(account + "|" + type));
    }

    private JsonObject loggedIn() {
        JsonObject m = byId(members, "member_id", p("member_id"));
        if (m == null) throw new Fail(400, "Please log in first");
        return m;
    }

    private List<String> favs(String memberId) {
        if (!favourites.containsKey(memberId)) favourites.put(memberId, new ArrayList<String>());
        return favourites.get(memberId);
    }

    /** Copies the certification fields of the request onto the member; a company name makes it certified. */
    private void certify(JsonObject m) {
        String[][] fields = {{"company_name", "company"}, {"company_address", "company_address"}, {"company_email", "company_email"},
                {"member_firstname", "member_firstname"}, {"member_lastname", "member_lastname"}, {"m_class", "m_class"},
                {"member_image", "member_image"}};
        for (String[] f : fields) m.addProperty(f[0], p(f[1]));
        m.addProperty("member_state", p("company").isEmpty() ? "0" : "1");
    }

    private JsonObject memberResult(JsonObject m) {
        if (s(m, "key").isEmpty()) m.addProperty("key", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
        JsonObject r = new JsonObject();
        for (String k : LOGIN_KEYS) r.addProperty(k, s(m, k));
        r.addProperty("isapproval", s(m, "member_state"));
        r.addProperty("member_goodsclass", s(m, "m_class"));
        r.addProperty("member_headimage", url(s(m, "member_headimage")));
        return r;
    }

    private static String trueName(JsonObject m) {
        return (s(m, "member_firstname") + " " + s(m, "member_lastname")).trim();
    }

    private static boolean mine(JsonObject msg, String memberId) {
        return s(msg, "member_id").equals(memberId);
    }

    /** The member's messages on one goods in time order, optionally of one type. */
    private List<JsonObject> thread(String memberId, String goodsId, String type) {
        List<JsonObject> t = new ArrayList<>();
        for (JsonObject x : messages) {
            if (mine(x, memberId) && s(x, "goods_id").equals(goodsId) && (type == null || type.equals(s(x, "type")))) t.add(x);
        }
        return t;
    }

    /** Goods the member sent an inquiry on, latest activity first. */
    private List<String> enquiries(String memberId) {
        Set<String> withEnq = new LinkedHashSet<>();
        for (JsonObject x : messages) if (mine(x, memberId) && "enq".equals(s(x, "type"))) withEnq.add(s(x, "goods_id"));
        List<String> order = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            String gid = s(messages.get(i), "goods_id");
            if (mine(messages.get(i), memberId) && withEnq.contains(gid) && !order.contains(gid)) order.add(gid);
        }
        return order;
    }

    private List<JsonObject> newsByDate() {
        List<JsonObject> list = new ArrayList<>(news);
        Collections.sort(list, (a, b) -> s(b, "add_time").compareTo(s(a, "add_time")));
        return list;
    }

    private JsonObject goodsItem(JsonObject g) {
        return obj("goods_id", s(g, "goods_id"), "goods_name_en", s(g, "goods_name_en"), "goods_price_unit", s(g, "goods_price_unit"),
                "goods_price_min", s(g, "goods_price_min"), "goods_price_max", s(g, "goods_price_max"),
                "goods_image_url", url(g.getAsJsonArray("images").get(0).getAsString()));
    }

    private JsonObject videoItem(JsonObject v) {
        return obj("video_id", s(v, "video_id"), "video_title", s(v, "video_title"), "video_memo", s(v, "video_memo"),
                "video_dur", s(v, "video_dur"), "view_times", s(v, "view_times"), "video_path", url(s(v, "video_path")),
                "img_path", url(s(v, "img_path")), "link_info", s(v, "link_info"));
    }

    private static JsonObject link(JsonObject f, String extra) {
        return obj(extra, s(f, extra), "linkemail", s(f, "linkemail"), "facebook", s(f, "facebook"), "twitter", s(f, "twitter"),
                "skype", s(f, "skype"));
    }

    private JsonObject page(List<JsonObject> all, String key) {
        int size = num(p("page"), 10), cur = Math.max(1, num(p("curpage"), 1));
        JsonArray a = new JsonArray();
        for (int i = (cur - 1) * size; i < Math.min(all.size(), cur * size); i++) a.add(all.get(i));
        JsonObject r = new JsonObject();
        r.addProperty("hasmore", cur * size < all.size());
        r.add(key, a);
        return r;
    }
}
