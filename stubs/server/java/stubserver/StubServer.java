/*
 * Stand-in for the content server the app calls: a small working server with seed data
 * (stubserver/seed.json on the class path) and its state in memory.
 *
 * It takes absolute-form proxy requests (the app's JVM runs with http.proxyHost=127.0.0.1 and
 * http.proxyPort=<port>), ignores the host and routes on the path after /Android/, whose shape is
 * name/key/value/key/value... (empty segments are skipped, values are URL-decoded).
 *
 * Seeded users (uid, mobile, password): 1 13800000000 123456 (the known user for tests),
 * 2 13800000001 123456, 3 13800000002 123456.
 * SMS codes are printed as "SMS to <phone>: <code>"; lastSmsCode(phone) gives the last one.
 * Game page (getLoginUrl's answer): http://m.gamesite.example/Android/play/gid/<gameId>
 * Article page: http://m.gamesite.example/Android/informationDetail/id/<infoId>
 * Images: any path ending .png/.jpg/.jpeg/.gif or under /img/ answers a one-colour PNG.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Serves an in-memory game-portal API over loopback HTTP. serve loads the seed once into the
 * static db that every call shares, then handle takes each exchange. Image-like paths get a
 * generated PNG; other paths are split after /Android/ into a call name and params and passed to
 * answer while the class lock is held. answer switches on the name, reads and changes db through
 * the lookup helpers, and returns a JsonElement (sent as JSON), a String (sent as HTML) or null
 * (sent as a 404 fail object). A RuntimeException becomes a 500 carrying its text, so db must be
 * loaded before answer or any helper runs.
 */
public class StubServer {
    /** Base of the URLs this server hands out (seed image paths are relative to it). */
    static final String BASE = "http://m.gamesite.example/";

    static class Type { int id; String name; }
    static class User { int uid; String mobile, pwd, nickname, avatar; }
    static class Game { int id, type, likes; String name, intro, tags, image, content; List<String> shots; }
    static class News { int id, tag, gid, days; String title, body; }
    static class Card { int id, gid, total; String name, intro; List<String> codes; Map<Integer, String> given; }
    static class Srv { int gid, hours; String name; long open; }
    static class Message { int id, hours; String title, content; long time; }
    static class Reply { int uid, hours; String text; long time; }
    static class Comment { int id, gid, uid, hours, likes; String text; long time; List<Reply> replies; }

    /** seed.json as read, plus the state the calls change. */
    static class Db {
        List<Type> types; List<User> users; List<Game> games; List<News> news; List<Card> cards;
        List<Srv> servers; List<Message> messages; List<Comment> comments;
        Map<Integer, List<Integer>> recent = new HashMap<>(), collect = new HashMap<>();
        Map<Integer, List<Message>> inbox = new HashMap<>();
        Map<String, String[]> sessions = new HashMap<>();   // session id -> {phone, code}
        Map<String, Integer> thirdUsers = new HashMap<>();  // type:openId -> uid
        List<String> feedback = new ArrayList<>();
        int nextUid, nextMsg, nextComment;
    }

    private static HttpServer server;
    private static Db db;
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Random random = new Random();

    /** Starts the one server of this JVM on an ephemeral port (once) and returns its port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = serve(0);
        }
        return server.getAddress().getPort();
    }

    /** Runs the server alone on args[0] (default 8080). */
    public static void main(String[] args) throws Exception {
        int port = serve(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getAddress().getPort();
        System.out.println("Stand-in server on 127.0.0.1:" + port + ". Point a JVM at it with"
                + " -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port
                + ", or: curl -x 127.0.0.1:" + port + " http://m.gamesite.example/Android/index/uid/0/num/6");
        Thread.currentThread().join();
    }

    /** The code last "sent by SMS" to this phone, or null. */
    public static synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    private static HttpServer serve(int port) throws IOException {
        synchronized (StubServer.class) {
            if (db == null) {
                db = load();
            }
        }
        final HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", StubServer::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(s::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return s;
    }

    private static Db load() throws IOException {
        Db d;
        try (InputStreamReader in = new InputStreamReader(
                StubServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            d = new Gson().fromJson(in, Db.class);
        }
        long now = System.currentTimeMillis();
        for (Srv s : d.servers) s.open = now + s.hours * 3600_000L;
        for (Card c : d.cards) { c.total = c.codes.size(); c.given = new HashMap<>(); }
        for (Comment c : d.comments) {
            c.time = now / 1000 + c.hours * 3600L;
            for (Reply r : c.replies) r.time = now / 1000 + r.hours * 3600L;
            d.nextComment = Math.max(d.nextComment, c.id);
        }
        List<User> seeded = d.users;
        d.users = new ArrayList<>();
        // db is set before the seeded users are added back because addUser reads and writes the
        // static db (nextUid, messages, inbox), so each seeded user gets its own inbox copied from
        // the message templates.
        db = d;
        for (User u : seeded) addUser(u);
        return d;
    }

    private static void addUser(User u) {
        // A uid of 0 marks a new user, who takes one past the highest uid seen so far: seeded uids
        // 1, 2 and 3 give the next registered user uid 4.
        if (u.uid == 0) u.uid = db.nextUid + 1;
        db.nextUid = Math.max(db.nextUid, u.uid);
        if (u.avatar == null || u.avatar.isEmpty()) u.avatar = "img/avatar/" + u.uid + ".png";
        db.users.add(u);
        List<Message> box = new ArrayList<>();
        for (Message t : db.messages) {
            Message m = new Message();
            m.id = ++db.nextMsg;
            m.title = t.title;
            m.content = t.content;
            m.time = System.currentTimeMillis() / 1000 + t.hours * 3600L;
            box.add(m);
        }
        db.inbox.put(u.uid, box);
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String lower = path.toLowerCase(Locale.ROOT);
            int at = path.indexOf("/Android/");
            // The image answer applies only outside /Android/, so a path like /Android/x.png is
            // routed as a call and not as an image.
            if (at < 0 && (lower.matches(".*\\.(png|jpe?g|gif)$") || lower.contains("/img/"))) {
                send(ex, 200, "image/png", png(0x808080 | (path.hashCode() & 0x7f7f7f)));
                return;
            }
            Object answer = null;
            if (at >= 0) {
                String[] segs = path.substring(at + "/Android/".length()).split("/", -1);
                int i = 0;
                while (i < segs.length && segs[i].isEmpty()) i++;
                if (i < segs.length) {
                    String cookie = ex.getRequestHeaders().getFirst("Cookie");
                    synchronized (StubServer.class) {
                        answer = answer(decode(segs[i]), params(segs, i + 1), cookie == null ? "" : cookie);
                    }
                }
            }
            if (answer instanceof JsonElement) {
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "application/json; charset=utf-8",
                        fail("no such page").toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpExchange that the response has no body, which is how an empty
        // answer is sent.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * key/value pairs. Empty segments between pairs are skipped (information/type/0//num/20), an empty
     * segment where a value belongs is an empty value; a value opening with a quote runs to the
     * segment that closes it (loginThird's avatar URL).
     */
    static Map<String, String> params(String[] segs, int from) {
        Map<String, String> p = new HashMap<>();
        String key = null;
        for (int i = from; i < segs.length; i++) {
            String s = segs[i];
            if (key == null) {
                if (!s.isEmpty()) key = decode(s);
                continue;
            }
            if (s.startsWith("%22") || s.startsWith("\"")) {
                StringBuilder b = new StringBuilder(s);
                while (!(b.length() > 3 && b.toString().endsWith("%22") || b.length() > 1 && b.toString().endsWith("\""))
                        && i + 1 < segs.length) {
                    b.append('/').append(segs[++i]);
                }
                s = decode(b.toString()).replaceAll("^\"|\"$", "");
            } else {
                s = decode(s);
            }
            p.put(key, s);
            key = null;
        }
        return p;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    // ---- the API ----

    static Object answer(String name, Map<String, String> p, String cookie) {
        int uid = num(p.get("uid"));
        User user = user(uid);
        Game game = game(num(p.get("gid")));
        // A page below 1 becomes 1. num defaults to 20 only when the key is absent, so num with an
        // empty or non-numeric value gives 0 and slice returns no rows.
        int page = Math.max(1, num(p.get("page"))), n = p.containsKey("num") ? num(p.get("num")) : 20;
        switch (name) {
            case "index": {
                JsonObject o = new JsonObject();
                JsonArray head = new JsonArray(), recent = new JsonArray(), recom = new JsonArray();
                for (Game g : db.games) if (g.tags.contains("j") && head.size() < 4) head.add(row(url(g.shots.get(0)), g.id));
                for (int id : list(db.recent, uid)) recent.add(shortRow(game(id)));
                for (Game g : db.games) if (g.tags.contains("t") && recom.size() < 8) recom.add(gameRow(g));
                o.add("head", head);
                o.add("recent", recent);
                o.add("recom", recom);
                o.add("game", gameRows(newest(), 1, n));
                return o;
            }
            case "getNewGame":
                return gameRows(newest(), page, n);
            case "getMoreGame": { // online games (not 小游戏), most liked first
                List<Game> l = new ArrayList<>();
                for (Game g : byLikes()) if (g.type != 2) l.add(g);
                return gameRows(l, page, n);
            }
            case "getClassifyGame": {
                List<Game> l = new ArrayList<>();
                for (Game g : newest()) if (g.type == num(p.get("type"))) l.add(g);
                return gameRows(l, page, n);
            }
            case "search": {
                String key = p.containsKey("key") ? p.get("key").trim().toLowerCase(Locale.ROOT) : "";
                List<Game> l = new ArrayList<>();
                for (Game g : db.games) if (!key.isEmpty() && g.name.toLowerCase(Locale.ROOT).contains(key)) l.add(g);
                return gameRows(l, 1, l.size());
            }
            case "getCollect": {
                List<Game> l = new ArrayList<>();
                for (int id : list(db.collect, uid)) l.add(game(id));
                return gameRows(l, page, n);
            }
            case "getRanking": {
                JsonArray a = new JsonArray();
                for (Game g : byLikes()) if (a.size() < 20) a.add(row(g.id, g.name, url(g.image), g.intro, g.likes));
                return a;
            }
            case "getClassify": {
                JsonArray a = new JsonArray();
                for (Type t : db.types) {
                    int count = 0;
                    for (Game g : db.games) if (g.type == t.id) count++;
                    a.add(row(t.id, t.name, url("img/type/" + t.id + ".png"), count));
                }
                return a;
            }
            case "collect": {
                JsonObject o = new JsonObject();
                String result = "";
                if (user != null && game != null) {
                    List<Integer> l = list(db.collect, uid);
                    l.remove((Integer) game.id);
                    if ("0".equals(p.get("flag"))) { l.add(0, game.id); result = "收藏成功"; }
                    if ("1".equals(p.get("flag"))) result = "取消成功";
                    db.collect.put(uid, l);
                }
                o.addProperty("result", result);
                return o;
            }
            case "gameDetail": {
                if (game == null) return fail("游戏不存在");
                JsonObject o = new JsonObject();
                o.addProperty("head", url(game.shots.get(0)));
                o.addProperty("collect", list(db.collect, uid).contains(game.id) ? 1 : 0);
                o.addProperty("content", game.content);
                o.addProperty("praise", game.likes);
                for (int i = 0; i < 3; i++) o.addProperty("img" + (i + 1), i < game.shots.size() ? url(game.shots.get(i)) : "");
                JsonArray cards = new JsonArray(), info = new JsonArray(), related = new JsonArray(), hot = new JsonArray();
                for (Card c : db.cards) if (c.gid == game.id) cards.add(cardRow(c));
                for (News s : newsNewest()) if (s.gid == game.id) info.add(row(s.id, s.tag, s.gid, s.title, date(s)));
                for (Game g : db.games) if (g.type == game.type && g != game && related.size() < 6) related.add(shortRow(g));
                for (Game g : byLikes()) if (g != game && hot.size() < 6) hot.add(shortRow(g));
                o.add("cards", cards);
                o.add("info", info);
                o.add("related", related);
                o.add("hot", hot);
                return o;
            }
            case "getComment": {
                JsonArray a = new JsonArray();
                List<Comment> l = new ArrayList<>(db.comments);
                l.sort(Comparator.comparingLong((Comment c) -> -c.time).thenComparingInt(c -> -c.id));
                for (Comment c : l) {
                    if (game == null || c.gid != game.id) continue;
                    JsonArray replies = new JsonArray();
                    for (Reply r : c.replies) replies.add(row(nick(r.uid), r.uid, r.text, r.time));
                    User u = user(c.uid);
                    a.add(row(c.id, c.text, c.time, c.likes, c.gid, replies, c.uid, nick(c.uid), u == null ? "" : url(u.avatar)));
                }
                return a;
            }
            case "ding": {
                Comment c = comment(num(p.get("msgid")));
                if (c != null) c.likes++;
                return result(c != null);
            }
            case "addComment":
            case "addReply": {
                String text = p.containsKey("content") ? p.get("content").trim() : "";
                if (user == null || game == null || text.isEmpty()) return result(false);
                long now = System.currentTimeMillis() / 1000;
                if (name.equals("addReply")) {
                    Comment c = comment(num(p.get("msgid")));
                    if (c == null || c.gid != game.id) return result(false);
                    Reply r = new Reply();
                    r.uid = uid;
                    r.text = text;
                    r.time = now;
                    c.replies.add(r);
                } else {
                    Comment c = new Comment();
                    c.id = ++db.nextComment;
                    c.gid = game.id;
                    c.uid = uid;
                    c.text = text;
                    c.time = now;
                    c.replies = new ArrayList<>();
                    db.comments.add(c);
                }
                return result(true);
            }
            case "information": {
                int type = num(p.get("type"));
                List<News> l = new ArrayList<>();
                for (News s : newsNewest()) if (type == 0 || s.tag == type) l.add(s);
                JsonArray a = new JsonArray();
                for (News s : slice(l, page, n)) {
                    Game g = game(s.gid);
                    a.add(row(s.id, s.tag, s.gid, s.title, g == null ? "" : g.name, date(s)));
                }
                return a;
            }
            case "informationDetail": {
                for (News s : db.news) {
                    if (s.id == num(p.get("id"))) {
                        Game g = game(s.gid);
                        return page(s.title, "<h3>" + esc(s.title) + "</h3><p>" + date(s)
                                + (g == null ? "" : " · " + esc(g.name)) + "</p>" + s.body);
                    }
                }
                return null;
            }
            case "getLoginUrl": {
                if (game == null) return fail("游戏不存在");
                if (user != null) {
                    List<Integer> l = list(db.recent, uid);
                    l.remove((Integer) game.id);
                    l.add(0, game.id);
                    while (l.size() > 10) l.remove(10);
                    db.recent.put(uid, l);
                }
                JsonObject o = new JsonObject();
                o.addProperty("url", BASE + "Android/play/gid/" + game.id);
                return o;
            }
            case "play": {
                if (game == null) return null;
                int level = Math.max(1, num(p.get("level")));
                String ts = String.valueOf(System.currentTimeMillis() / 1000);
                return page(game.name, "<h2 id=\"name\">" + esc(game.name) + "</h2><p>第 " + level + " 关</p>"
                        + "<p><a id=\"next\" href=\"/Android/play/gid/" + game.id + "/level/" + (level + 1) + "\">下一关</a></p>"
                        + "<p><button id=\"qqpay\" onclick=\"app.qqPay('stubapp','stubbargainor','token" + game.id + "','sig','nonce','" + ts + "')\">QQ钱包支付</button></p>"
                        + "<p><button id=\"wxpay\" onclick=\"app.wxPay('stubapp','stubpartner','prepay" + game.id + "','Sign=WXPay','nonce','sign','" + ts + "')\">微信支付</button></p>"
                        + "<p><button id=\"back\" onclick=\"app.backToGame()\">回到游戏</button></p>");
            }
            case "getMessage": {
                JsonArray a = new JsonArray();
                List<Message> box = db.inbox.get(uid);
                if (box != null) for (Message m : box) a.add(row(m.id, m.title, m.content, m.time, 1));
                return a;
            }
            case "emptyMessage": {
                List<Message> box = db.inbox.get(uid);
                if (box == null) return result(false);
                if (!p.containsKey("msgid")) { box.clear(); return result(true); }
                int id = num(p.get("msgid"));
                return result(box.removeIf(m -> m.id == id));
            }
            case "changeNickname": {
                String nick = p.containsKey("nickname") ? p.get("nickname").trim() : "";
                if (user == null) return fail("用户不存在");
                if (nick.isEmpty()) return fail("昵称不能为空");
                if (nick.length() > 16) return fail("昵称不能超过16个字");
                user.nickname = nick;
                return ok("修改成功", null);
            }
            case "mobilecode": {
                String phone = p.containsKey("mobile") ? p.get("mobile") : "";
                JsonObject o;
                if (!phone.matches("1\\d{10}")) {
                    o = fail("手机号格式不正确");
                    o.addProperty("data", "");
                    return o;
                }
                String code = String.format("%06d", random.nextInt(1000000));
                String sid = UUID.randomUUID().toString().replace("-", "");
                db.sessions.put(sid, new String[] {phone, code});
                smsCodes.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                o = ok("验证码已发送", null);
                o.addProperty("data", sid);
                return o;
            }
            case "register": {
                String phone = p.containsKey("mobile") ? p.get("mobile") : "", pwd = p.containsKey("pwd") ? p.get("pwd") : "";
                Matcher m = Pattern.compile("PHPSESSID=([^;\\s]+)").matcher(cookie);
                String[] session = m.find() ? db.sessions.get(m.group(1)) : null;
                if (!phone.matches("1\\d{10}")) return fail("手机号格式不正确");
                for (User u : db.users) if (phone.equals(u.mobile)) return fail("该手机号已注册");
                if (session == null || !session[0].equals(phone) || !session[1].equals(p.get("yzm"))) return fail("验证码错误");
                if (pwd.length() < 6) return fail("密码至少6位");
                // session is non-null only when m.find() succeeded, so m.group(1) here is the
                // matched session id; it is removed so that the code works for one registration
                // only.
                db.sessions.remove(m.group(1));
                User u = new User();
                u.mobile = phone;
                u.pwd = pwd;
                u.nickname = "玩家" + phone.substring(7);
                addUser(u);
                return ok("注册成功", u);
            }
            case "login": {
                for (User u : db.users) {
                    if (u.mobile != null && u.mobile.equals(p.get("mobile")) && u.pwd.equals(p.get("pwd"))) return ok("登录成功", u);
                }
                return fail("账号或密码错误");
            }
            case "loginThird": {
                String openId = p.containsKey("openId") ? p.get("openId") : "";
                if (openId.isEmpty()) return fail("登录失败");
                String key = p.get("type") + ":" + openId;
                User u = user(db.thirdUsers.containsKey(key) ? db.thirdUsers.get(key) : -1);
                if (u == null) {
                    u = new User();
                    u.nickname = p.containsKey("nickname") ? p.get("nickname") : "";
                    u.avatar = p.get("avatar");
                    addUser(u);
                    if (u.nickname.isEmpty()) u.nickname = "玩家" + u.uid;
                    db.thirdUsers.put(key, u.uid);
                }
                return userJson(u);
            }
            case "cards": {
                JsonArray a = new JsonArray();
                for (Card c : slice(db.cards, page, n)) a.add(cardRow(c));
                return a;
            }
            case "getCard": { // one code per user: asking again gives the same code
                Card c = null;
                for (Card k : db.cards) if (k.id == num(p.get("cid"))) c = k;
                if (c == null) return fail("礼包不存在");
                if (!c.given.containsKey(uid)) {
                    if (c.codes.isEmpty()) {
                        JsonObject o = fail("已领完");
                        o.addProperty("code", "2");
                        return o;
                    }
                    c.given.put(uid, c.codes.remove(0));
                }
                JsonObject o = ok("领取成功", null);
                o.addProperty("card", c.given.get(uid));
                return o;
            }
            case "addSuggestion": {
                String text = p.containsKey("content") ? p.get("content").trim() : "";
                if (text.isEmpty()) return result(false);
                db.feedback.add(uid + ": " + text);
                System.out.println("Feedback from uid " + uid + ": " + text);
                return result(true);
            }
            case "serverlist": {
                JsonObject o = new JsonObject();
                JsonArray already = new JsonArray(), soon = new JsonArray();
                List<Srv> l = new ArrayList<>(db.servers);
                l.sort(Comparator.comparingLong(s -> s.open));
                long now = System.currentTimeMillis();
                for (Srv s : l) {
                    Game g = game(s.gid);
                    JsonArray r = row(g.id, g.name, s.name, s.open, url(g.image), g.tags);
                    // Servers are sorted by opening time, so already is built oldest first and is
                    // reversed below, making the most recently opened server come first.
                    if (s.open <= now) already.add(r); else soon.add(r); // already: oldest first
                }
                JsonArray latest = new JsonArray();
                for (int i = already.size() - 1; i >= 0; i--) latest.add(already.get(i));
                o.add("already", latest);
                o.add("soon", soon);
                return o;
            }
            default:
                return null;
        }
    }

    // ---- helpers ----

    static int num(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String url(String path) {
        return path == null || path.startsWith("http") ? String.valueOf(path) : BASE + path;
    }

    static User user(int uid) {
        for (User u : db.users) if (u.uid == uid) return u;
        return null;
    }

    static String nick(int uid) {
        User u = user(uid);
        return u == null ? "" : u.nickname;
    }

    static Game game(int id) {
        for (Game g : db.games) if (g.id == id) return g;
        return null;
    }

    static Comment comment(int id) {
        for (Comment c : db.comments) if (c.id == id) return c;
        return null;
    }

    static List<Integer> list(Map<Integer, List<Integer>> m, int uid) {
        return m.containsKey(uid) ? m.get(uid) : new ArrayList<>();
    }

    static List<Game> newest() {
        List<Game> l = new ArrayList<>(db.games);
        l.sort(Comparator.comparingInt(g -> -g.id));
        return l;
    }

    static List<Game> byLikes() {
        List<Game> l = new ArrayList<>(db.games);
        l.sort(Comparator.comparingInt(g -> -g.likes));
        return l;
    }

    static List<News> newsNewest() {
        List<News> l = new ArrayList<>(db.news);
        l.sort(Comparator.comparingInt((News s) -> s.days).thenComparingInt(s -> -s.id));
        return l;
    }

    static <T> List<T> slice(List<T> l, int page, int n) {
        // With 25 items and n 20, page 2 gives items 20 to 24, and page 3 clamps from to 25 and
        // gives an empty list; a negative n counts as 0.
        int from = Math.min(l.size(), (page - 1) * Math.max(0, n));
        return l.subList(from, Math.min(l.size(), from + Math.max(0, n)));
    }

    static String date(News s) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() - s.days * 86400_000L));
    }

    static JsonArray row(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) {
            if (v instanceof JsonElement) a.add((JsonElement) v);
            else if (v instanceof Number) a.add((Number) v);
            else a.add(String.valueOf(v));
        }
        return a;
    }

    static JsonArray gameRow(Game g) {
        return row(g.id, g.name, url(g.image), g.intro, g.tags);
    }

    static JsonArray shortRow(Game g) {
        return row(g.id, g.name, url(g.image));
    }

    static JsonArray gameRows(List<Game> l, int page, int n) {
        JsonArray a = new JsonArray();
        for (Game g : slice(l, page, n)) a.add(gameRow(g));
        return a;
    }

    static JsonArray cardRow(Card c) {
        Game g = game(c.gid);
        return row(c.id, c.gid, c.name, c.intro, g.name, c.codes.size(), url(g.image),
                c.total == 0 ? 0 : c.codes.size() * 100 / c.total);
    }

    static JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatar", url(u.avatar));
        return o;
    }

    static JsonObject ok(String msg, User u) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "1");
        o.addProperty("msg", msg);
        if (u != null) o.add("data", userJson(u));
        return o;
    }

    static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject result(boolean ok) {
        JsonObject o = new JsonObject();
        o.add("result", new JsonPrimitive(ok ? "true" : "false"));
        return o;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    /** A 64x64 PNG of one colour, built by hand (signature, IHDR, zlib IDAT, IEND). */
    static byte[] png(int rgb) throws IOException {
        int w = 64, h = 64;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % (1 + w * 3);
            // Each 193-byte row starts with filter byte 0, followed by 64 pixels written as the
            // red, green and blue bytes of rgb, taken from the high byte to the low byte.
            raw[i] = x == 0 ? 0 : (byte) (rgb >> (8 * (2 - (x - 1) % 3)));
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[] {8, 2, 0, 0, 0}); // 8-bit RGB
        chunk(data, "IHDR", ihdr.toByteArray());
        chunk(data, "IDAT", z.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.writeInt(body.length);
        out.write(t);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }
}
