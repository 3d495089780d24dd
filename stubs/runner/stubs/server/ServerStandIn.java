// Stands in for the SDK's backend servers (safe API, data collector, push, static files, center
// and CSM pages) and the TapTap payment server: a plain stand-in on loopback for runs and tests.
// State lives in memory; nothing is canned. Written from the client's call sites only.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ServerStandIn {

    // ---- public state a test may read or change ------------------------------------------------

    /** Route (e.g. "uout/auth/device", or the normalised path if unrouted) → params of each call. */
    public final Map<String, List<Map<String, String>>> requests = new ConcurrentHashMap<>();
    /** Every uploaded file: path, field, name, size (bytes). */
    public final List<Map<String, String>> uploads = new CopyOnWriteArrayList<>();
    /** Remote switches: switch type id → (areaId → value). Value is "yes"/"no" for flag ids, raw text otherwise. */
    public final Map<Integer, Map<String, String>> switches = new ConcurrentHashMap<>();
    /** Plain knobs (currency, notice text, prices "price.&lt;goodsId&gt;", point costs "points.&lt;goodsId&gt;", …). */
    public final Map<String, String> settings = new ConcurrentHashMap<>();
    /** Static files by path, e.g. "release/language_version/android/1011/version_history.json". */
    public final Map<String, byte[]> staticFiles = new ConcurrentHashMap<>();

    // ---- internal state ------------------------------------------------------------------------

    private static final class Account {
        final long uid, cpUid;
        String email, pw, showName, channelId, deviceId, refreshCode, cbtCode, pushToken;
        int authType, bindType, unread;
        boolean upgraded, deleted, vip;
        long points;
        final Map<String, Map<String, String>> roles = new LinkedHashMap<>();
        Account(long uid) { this.uid = uid; this.cpUid = 7_000_000_000L + uid; }
    }

    private static final class Token {
        final String id, deviceId; final long uid, createTime; long expireTime;
        Token(String id, long uid, String deviceId, long create, long expire) {
            this.id = id; this.uid = uid; this.deviceId = deviceId; createTime = create; expireTime = expire;
        }
    }

    private static final class Order {
        final String id, kind; final long uid; final Map<String, String> p;
        String state = "created", supplementOf, openId = "", clientId = "", orderToken = "", purchaseToken = "";
        int functionId, quantity = 1;
        Order(String id, String kind, long uid, Map<String, String> p) { this.id = id; this.kind = kind; this.uid = uid; this.p = new LinkedHashMap<>(p); }
        String p(String k) { return p.getOrDefault(k, ""); }
    }

    private final Map<Long, Account> accounts = new HashMap<>();
    private final Map<String, Long> byEmail = new HashMap<>(), byDevice = new HashMap<>(), byThird = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, String> emailCodes = new HashMap<>(), sentCodes = new HashMap<>();
    private final Set<Long> resetGrants = new HashSet<>();
    private final Map<Long, String> inheritCodes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Long> giftCodes = new HashMap<>(); // code → user who used it (0 = unused)
    private final Map<String, Long> qrCodes = new HashMap<>(), loginCodes = new HashMap<>();
    private final Map<Integer, Map<String, Object>> logEvents = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long seq = 100_000;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private final Set<String> tapRoutes = new HashSet<>();

    // ---- lifecycle -----------------------------------------------------------------------------

    private ServerStandIn() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "server-stand-in"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        defaults();
        sdkRoutes();
        tapRoutes();
    }

    public static ServerStandIn start() {
        try {
            ServerStandIn s = new ServerStandIn();
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    // ---- public helpers for tests and runs -----------------------------------------------------

    /** The last verification code mailed to an email address (like reading the mailbox), or null. */
    public synchronized String lastEmailCode(String email) { return sentCodes.get(norm(email)); }

    /** Marks an order paid (SDK trade, supplement or TapTap order); linked orders follow. */
    public synchronized void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        if (o.state.equals("created")) o.state = "paid";
        for (Order x : orders.values()) { // a TapTap order carries the SDK order id in "extra"
            if (x.state.equals("created") && (x.id.equals(o.p("extra")) || o.id.equals(x.p("extra")))) x.state = "paid";
        }
    }

    /** Marks an order refunded: its owner is then refused at login (1005) until it is supplemented. */
    public synchronized void markRefunded(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        o.state = "refunded";
    }

    /** State of an order: created, paid, delivered, closed, refunded, supplemented; null if unknown. */
    public synchronized String orderState(String orderId) { Order o = orders.get(orderId); return o == null ? null : o.state; }

    public synchronized void addGiftCode(String code) { giftCodes.putIfAbsent(code, 0L); }

    /** Sets the VIP flag and the unread customer-service message count of an account. */
    public synchronized void setVip(long uid, boolean vip) { account(uid).vip = vip; }

    public synchronized void setUnread(long uid, int count) { account(uid).unread = count; }

    /** The uid of the account holding this access token (as the SDK sends it), or -1. */
    public synchronized long uidOfToken(String accessToken) { Token t = tokens.get(accessToken); return t == null ? -1 : t.uid; }

    private Account account(long uid) {
        Account a = accounts.get(uid);
        if (a == null) throw new IllegalArgumentException("no account " + uid);
        return a;
    }

    /** Issues (or returns) the inherit code of an account, as the user centre would show it. */
    public synchronized String issueInheritCode(long uid) {
        if (!accounts.containsKey(uid)) throw new IllegalArgumentException("no account " + uid);
        return inheritCodes.computeIfAbsent(uid, k -> randomDigits(12));
    }

    public synchronized void setPoints(long uid, long points) {
        Account a = accounts.get(uid);
        if (a == null) throw new IllegalArgumentException("no account " + uid);
        a.points = points;
    }

    /** Queues a log-upload request for a device; returns the event id. */
    public synchronized int addLogEvent(String deviceId, int logType, int number) {
        int id = logEvents.size() + 1;
        long now = System.currentTimeMillis();
        logEvents.put(id, new LinkedHashMap<>(m("deviceId", deviceId, "setLogType", logType, "setLogNumber", number,
                "setLogStartTime", now - 86_400_000L, "setLogEndTime", now, "done", false)));
        return id;
    }

    /** Expires every token issued so far (the next authenticated call answers -4). */
    public synchronized void expireTokens() {
        long now = System.currentTimeMillis();
        for (Token t : tokens.values()) t.expireTime = Math.min(t.expireTime, now - 1);
    }

    private void defaults() {
        settings.putAll(Map.ofEntries(
                Map.entry("nationalCurrency", "USD"), Map.entry("faqVersion", "v1"), Map.entry("currency", "USD"),
                Map.entry("noticeInfo", "Stand-in notice"), Map.entry("loginCodeSwitch", "false"),
                Map.entry("payWhitelist", "false"),
                Map.entry("proxyStatus", "false"), Map.entry("cbtAmount", "0"), Map.entry("price", "0.99"),
                Map.entry("points", "100"), Map.entry("tokenTtlMs", "604800000"), Map.entry("tapRegion", "US"),
                Map.entry("minor", "false"), Map.entry("appTitle", "Stand-in game")));
        giftCodes.put("WELCOME1", 0L); // a code a run can redeem once
        // text patches on the static host: the version list names "default-en.json", whose "en-US" strings replace the app's
        byte[] patch = "{\"en-US\":{\"ui_gift_exchange_title\":\"Gift Code (patched)\"}}".getBytes(StandardCharsets.UTF_8);
        staticFiles.put("version_history.json", ("{\"default\":{\"en\":" + patch.length + "}}").getBytes(StandardCharsets.UTF_8));
        staticFiles.put("default-en.json", patch);
        putSwitch(4, "googleplay");
        switches.get(4).put("3", "googleplay,platpoint"); // zones a run can pay in with the chooser / with points
        switches.get(4).put("4", "platpoint");
        switches.get(4).put("5", "taptap"); // a zone a run can pay in with TapTap
        putSwitch(7, "yes"); putSwitch(8, "no"); putSwitch(9, "yes"); putSwitch(15, "yes"); putSwitch(18, "no");
        switches.get(18).put("2", "yes"); // zone 2 has the network tool on
        putSwitch(19, "yes"); putSwitch(21, "yes"); putSwitch(24, "no");
        for (int id : new int[]{5, 6, 10, 26}) switches.put(id, new ConcurrentHashMap<>());
    }

    private void putSwitch(int id, String allValue) { switches.computeIfAbsent(id, k -> new ConcurrentHashMap<>()).put("ALL", allValue); }

    // ---- HTTP plumbing -------------------------------------------------------------------------

    private record Req(String route, Map<String, String> p, String remote) {
        String s(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        String req(String k) { String v = s(k); if (v.isEmpty()) throw new Fail(-500, "missing " + k); return v; }
    }

    private record Raw(int status, String type, byte[] body) {}

    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code; final String error;
        Fail(int code, String msg) { this(code, msg, "business_code_error"); }
        Fail(int code, String msg, String error) { super(msg); this.code = code; this.error = error; }
    }

    private void exchange(HttpExchange ex) {
        Raw out;
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/").replaceAll("^/|/$", "");
            Map<String, String> p = new LinkedHashMap<>();
            List<Map<String, String>> files = new ArrayList<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("").toLowerCase(Locale.ROOT);
            String text = new String(body, StandardCharsets.UTF_8);
            if (ct.startsWith("multipart/")) parseMultipart(body, ex.getRequestHeaders().getFirst("Content-Type"), p, files);
            else if (ct.contains("json") || text.trim().startsWith("{")) flatten(Json.parse(text), p);
            else parseForm(text, p);
            String route = path.contains("language_version/") ? null : resolve(path);
            String key = route != null ? route : path;
            requests.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(Collections.unmodifiableMap(new LinkedHashMap<>(p)));
            for (Map<String, String> f : files) { f.put("path", key); uploads.add(f); }
            if (route == null) out = unrouted(path);
            else out = dispatch(route, new Req(route, p, ex.getRemoteAddress().getAddress().getHostAddress()));
        } catch (Exception e) {
            out = new Raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        try (ex) {
            ex.getResponseHeaders().set("Content-Type", out.type());
            ex.sendResponseHeaders(out.status(), out.body().length == 0 ? -1 : out.body().length);
            if (out.body().length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(out.body()); }
        } catch (IOException ignored) {
            // client went away
        }
    }

    /** The client may prefix paths with any base, so match the longest known suffix of whole segments. */
    private String resolve(String path) {
        String cur = path;
        while (true) {
            if (routes.containsKey(cur)) return cur;
            int i = cur.indexOf('/');
            if (i < 0) return null;
            cur = cur.substring(i + 1);
        }
    }

    private Raw dispatch(String route, Req r) {
        boolean tap = tapRoutes.contains(route);
        try {
            Object o;
            synchronized (this) { o = routes.get(route).apply(r); }
            if (o instanceof Raw raw) return raw;
            return json(200, tap ? m("success", true, "data", o) : m("code", 0, "result", o));
        } catch (Fail f) {
            if (tap) return json(400, m("success", false, "data",
                    m("code", f.code, "error", f.error, "error_description", f.getMessage(), "msg", f.getMessage())));
            return json(200, m("code", f.code, "reason", f.getMessage()));
        }
    }

    private Raw unrouted(String path) {
        for (Map.Entry<String, byte[]> e : staticFiles.entrySet()) {
            String k = e.getKey().replaceAll("^/+", "");
            if (path.equals(k) || path.endsWith("/" + k)) return new Raw(200, "application/octet-stream", e.getValue());
        }
        if (path.isEmpty()) return page("User centre"); // CENTER root; also where an unknown supplement type posts
        return new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static Raw json(int status, Object o) { return new Raw(status, "application/json; charset=UTF-8", Json.write(o).getBytes(StandardCharsets.UTF_8)); }

    private static Raw page(String title) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>Stand-in page.</p></body></html>";
        return new Raw(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            p.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private static final Pattern NAME = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

    private static void parseMultipart(byte[] body, String contentType, Map<String, String> p, List<Map<String, String>> files) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return;
        String delim = "--" + bm.group(1), s = new String(body, StandardCharsets.ISO_8859_1);
        int pos = s.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (s.startsWith("--", start)) break;
            if (s.startsWith("\r\n", start)) start += 2;
            int next = s.indexOf("\r\n" + delim, start);
            if (next < 0) break;
            String part = s.substring(start, next);
            int h = part.indexOf("\r\n\r\n");
            String headers = h < 0 ? part : part.substring(0, h), content = h < 0 ? "" : part.substring(h + 4);
            Matcher n = NAME.matcher(headers), f = FILE.matcher(headers);
            String name = n.find() ? n.group(1) : "";
            if (f.find()) {
                Map<String, String> file = new LinkedHashMap<>();
                file.put("field", name); file.put("name", f.group(1)); file.put("size", String.valueOf(content.length()));
                files.add(file);
            }
            else p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            pos = next + 2;
        }
    }

    private static void flatten(Object json, Map<String, String> p) {
        if (!(json instanceof Map<?, ?> map)) return;
        map.forEach((k, v) -> p.put(String.valueOf(k), v == null ? "" : v instanceof String s ? s : Json.write(v)));
    }

    // ---- small helpers -------------------------------------------------------------------------

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
        return out;
    }

    private static String norm(String email) { return email == null ? "" : email.trim().toLowerCase(Locale.ROOT); }

    private static long lng(String s, long d) { try { return Long.parseLong(s.trim()); } catch (Exception e) { return d; } }

    private static double dbl(String s, double d) { try { return Double.parseDouble(s.trim()); } catch (Exception e) { return d; } }

    private boolean flag(String key) { return Boolean.parseBoolean(settings.getOrDefault(key, "false")); }

    private String randomDigits(int n) { StringBuilder b = new StringBuilder(); for (int i = 0; i < n; i++) b.append(random.nextInt(10)); return b.toString(); }

    private static String uuid() { return UUID.randomUUID().toString().replace("-", ""); }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private String price(String goodsId) { return settings.getOrDefault("price." + goodsId, settings.get("price")); }

    private long pointCost(String goodsId) { return lng(settings.getOrDefault("points." + goodsId, settings.get("points")), 100); }

    // ---- accounts and tokens -------------------------------------------------------------------

    private Account newAccount(Req r, int authType) {
        Account a = new Account(++seq);
        a.authType = authType;
        a.bindType = authType;
        a.channelId = r.s("channelId");
        a.refreshCode = uuid();
        a.showName = "Guest" + a.uid;
        accounts.put(a.uid, a);
        return a;
    }

    private Account live(Long uid) { Account a = uid == null ? null : accounts.get(uid); return a == null || a.deleted ? null : a; }

    private Token issue(Account a, String deviceId) {
        long now = System.currentTimeMillis();
        Token t = new Token(uuid(), a.uid, deviceId, now, now + lng(settings.get("tokenTtlMs"), 604_800_000L));
        tokens.put(t.id, t);
        return t;
    }

    /** The account behind accessToken; unknown, expired or deleted → -4. */
    private Account user(Req r) {
        Account a = userOrNull(r);
        if (a == null) throw new Fail(-4, "token invalid");
        return a;
    }

    private Account userOrNull(Req r) {
        Token t = tokens.get(r.s("accessToken"));
        if (t == null || t.expireTime < System.currentTimeMillis()) return null;
        return live(t.uid);
    }

    private List<Order> refunds(Account a) {
        List<Order> out = new ArrayList<>();
        for (Order o : orders.values()) if (o.uid == a.uid && o.state.equals("refunded")) out.add(o);
        return out;
    }

    private void notBlacklisted(Account a) { if (!refunds(a).isEmpty()) throw new Fail(1005, "refunded orders outstanding"); }

    /** authType is how this login was made: 1 guest/device, 2 email, else the channel's function id. */
    private Map<String, Object> tokenJson(Account a, Token t, boolean newUser, int authType) {
        return m("id", t.id, "createTime", t.createTime, "expireTime", t.expireTime, "deviceId", t.deviceId,
                "uid", String.valueOf(a.uid), "newUser", newUser, "whetherUpgrade", a.upgraded, "refreshCode", a.refreshCode,
                "authType", authType, "loginBan", false);
    }

    private Map<String, Object> login(Req r, Account a, boolean newUser, int authType) {
        return m("accessToken", tokenJson(a, issue(a, r.s("deviceId")), newUser, authType));
    }

    private static void emailFormat(String email) { if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(1029, "email format"); }

    // ---- SDK backend routes --------------------------------------------------------------------

    private void sdkRoutes() {
        routes.put("function/login/enter", this::thirdLogin);
        routes.put("uout/auth/device", this::deviceLogin);
        routes.put("uout/auth/email/login", this::emailLogin);
        routes.put("uout/auth/email/register", this::emailRegister);
        routes.put("uout/auth/email/sendCode", this::sendCode);
        routes.put("uout/auth/email/checkCode", this::checkCode);
        routes.put("uout/auth/resetPw", this::resetPw);
        routes.put("uout/auth/quick/login", this::quickLogin);
        routes.put("uout/auth/inherit/login", this::inheritLogin);
        routes.put("uout/info/get", this::userInfo);
        routes.put("uout/info/relateType", this::relateType);
        routes.put("uout/account/relate/email", this::bindEmail);
        routes.put("uout/account/upgrade/email", this::bindEmail);
        for (int fid : new int[]{3, 4, 7}) routes.put("function/login/relate/bind/" + fid, r -> bindThird(r, fid));
        routes.put("uout/account/platform/delete", this::deleteAccount);
        routes.put("uout/common/token/check", r -> { user(r); return m(); });
        routes.put("uout/auth/scan/code/login", this::scanCode);
        routes.put("uout/info/get/switchInfo/v2", this::switchInfo);
        routes.put("uout/appExt/getAppExtInfo", r -> m("nationalCurrency", settings.get("nationalCurrency"), "faqVersion", settings.get("faqVersion")));
        routes.put("uout/info/get/agreement", r -> m("agreement", m(
                "privateRegulations", baseUrl() + "agreement/private", "useRegulations", baseUrl() + "agreement/use",
                "commodityTrading", baseUrl() + "agreement/trading", "fundSettlement", baseUrl() + "agreement/fund")));
        routes.put("uout/cbt/getUserCode", this::cbtCode);
        routes.put("uout/third/pay/switch/get", r -> m("loginCodeSwitch", flag("loginCodeSwitch")));
        routes.put("uout/third/pay/switch/whitelist/config", r -> m("checkResult", flag("payWhitelist")));
        routes.put("uout/third/pay/user/login/code", this::loginCode);
        routes.put("uout/info/report/role", this::reportRole);
        routes.put("uout/other/get/noticeInfo", r -> m("noticeInfo", settings.get("noticeInfo")));
        routes.put("uout/info/get/faq/user/vip/state", r -> m("userVipState", user(r).vip ? 1 : 0));
        routes.put("uout/other/get/faq/newMessageNumber", r -> m("newMessageNumber", user(r).unread));
        routes.put("uout/activation/exchange/code", this::giftCode);
        routes.put("function/trade/create", this::tradeCreate);
        routes.put("pout/info/check/proxy", r -> m("proxyStatus", flag("proxyStatus")));
        routes.put("pout/supplement/order/get/type", this::supplementType);
        routes.put("function/trade/callback/8", this::deliver);
        routes.put("pout/supplement/order/callback/8", this::deliver);
        routes.put("pout/supplement/order/create", this::supplementCreate);
        routes.put("pout/supplement/order/get/info", this::supplementInfo);
        routes.put("pout/order/purchasePay", this::purchasePay);
        routes.put("pout/info/getPointPre", this::pointPre);
        routes.put("pout/info/getChannelGoodsInfo", r -> m());
        routes.put("pout/order/report/error/event", r -> m());
        routes.put("uout/other/get/user/log/upload/to/be/notified/event", this::logEvent);
        routes.put("uout/other/set/user/log/upload/event/expected/number", this::logExpected);
        routes.put("uout/other/upload/log", this::uploadLog);
        routes.put("uout/other/upload/faq/messagesLogger", r -> m());
        routes.put("api/log/upload", r -> m());
        routes.put("uout/other/upload/faq/clientMessagesLogger", r -> m());
        routes.put("ip", r -> json(200, m("code", 0, "reason", r.remote())));
        routes.put("client/user/report", this::pushReport);
        for (String pg : new String[]{"recharge/index", "faq", "faq/submit", "faq/emailSubmit", "faq/0", "faq/1",
                "agreement/private", "agreement/use", "agreement/trading", "agreement/fund"})
            routes.put(pg, r -> page(r.route()));
    }

    private Object thirdLogin(Req r) { // #1: flat fields, numeric appId/cpUid/uid
        int fid = (int) lng(r.s("functionId").isEmpty() ? r.s("authType") : r.s("functionId"), 0);
        String key = fid + ":" + r.req("thirdUid");
        Account a = live(byThird.get(key));
        boolean fresh = a == null;
        if (fresh) {
            a = newAccount(r, fid);
            a.upgraded = true;
            if (!r.s("thirdName").isEmpty()) a.showName = r.s("thirdName");
            byThird.put(key, a.uid);
        }
        notBlacklisted(a);
        Token t = issue(a, r.s("deviceId"));
        return m("appId", (int) lng(r.s("appId"), 0), "createTime", t.createTime, "deviceId", t.deviceId,
                "expireTime", t.expireTime, "id", t.id, "cpUid", a.cpUid, "uid", a.uid, "refreshCode", a.refreshCode,
                "newUser", fresh, "showName", a.showName, "registerChannelId", a.channelId, "loginBan", false,
                "whetherUpgrade", a.upgraded);
    }

    private Object deviceLogin(Req r) { // #2: the device's guest account, made on first sight
        String dev = r.s("deviceId").isEmpty() ? "unknown-device" : r.s("deviceId");
        Account a = live(byDevice.get(dev));
        boolean fresh = a == null;
        if (fresh) {
            a = newAccount(r, 1);
            a.deviceId = dev;
            byDevice.put(dev, a.uid);
        }
        return m("accessToken", tokenJson(a, issue(a, dev), fresh, 1));
    }

    private Account byEmailOrFail(String email) {
        Account a = live(byEmail.get(norm(email)));
        if (a == null) throw new Fail(1001, "account does not exist");
        return a;
    }

    private Object emailLogin(Req r) {
        Account a = byEmailOrFail(r.req("email"));
        if (!a.pw.equalsIgnoreCase(r.s("password"))) throw new Fail(1002, "wrong password");
        return login(r, a, false, 2);
    }

    private Object emailRegister(Req r) {
        String email = norm(r.req("email"));
        emailFormat(email);
        if (live(byEmail.get(email)) != null) throw new Fail(1006, "account already registered");
        Account a = newAccount(r, 2);
        a.email = email; a.pw = r.req("password"); a.upgraded = true; a.showName = email;
        byEmail.put(email, a.uid);
        return login(r, a, true, 2);
    }

    private Object sendCode(Req r) {
        String email = norm(r.req("email"));
        byEmailOrFail(email);
        String code = randomDigits(6);
        emailCodes.put(email, code);
        sentCodes.put(email, code);
        return m("sendEmail", email);
    }

    private Object checkCode(Req r) {
        String email = norm(r.req("email"));
        Account a = byEmailOrFail(email);
        if (!r.s("code").equals(emailCodes.get(email))) throw new Fail(6004, "verification code invalid");
        emailCodes.remove(email);
        resetGrants.add(a.uid);
        return m("uid", String.valueOf(a.uid));
    }

    private Object resetPw(Req r) {
        long uid = lng(r.req("uid"), -1);
        Account a = live(uid);
        if (a == null) throw new Fail(1001, "account does not exist");
        if (!resetGrants.remove(uid)) throw new Fail(6008, "verification code not checked");
        a.pw = r.req("newPw");
        return m();
    }

    private Object quickLogin(Req r) {
        Account a = live(lng(r.req("uid"), -1));
        if (a == null) throw new Fail(1001, "account does not exist");
        if (!a.refreshCode.equals(r.s("refreshCode"))) throw new Fail(1033, "refresh code invalid");
        return login(r, a, false, (int) lng(r.s("authType"), a.authType));
    }

    private Object inheritLogin(Req r) {
        long uid = lng(r.req("uid"), -1);
        Account a = live(uid);
        String code = inheritCodes.get(uid), pw = r.s("password");
        if (a == null || code == null || !(pw.equals(code) || pw.equalsIgnoreCase(md5(code)))) throw new Fail(1009, "inherit code invalid");
        return login(r, a, false, a.authType);
    }

    private Object userInfo(Req r) {
        Account a = user(r);
        notBlacklisted(a);
        return m("userInfo", m("whetherUpgrade", a.upgraded, "uid", String.valueOf(a.uid), "cpUid", String.valueOf(a.cpUid),
                "showName", a.showName, "registerChannelId", a.channelId, "loginBan", false));
    }

    private Object relateType(Req r) { // guest not yet bound (or no account) → 1004 = go guest login
        Account a = live(byDevice.get(r.s("deviceId")));
        if (a == null || !a.upgraded) throw new Fail(1004, "device not related");
        return m("relateType", a.bindType);
    }

    private Object bindEmail(Req r) { // #12/#13: bind an email to the signed-in guest
        Account a = user(r);
        if (a.upgraded) throw new Fail(1022, "account already upgraded");
        String email = norm(r.req("email"));
        emailFormat(email);
        if (live(byEmail.get(email)) != null) throw new Fail(1003, "email already bound");
        a.email = email; a.pw = r.req("password"); a.upgraded = true; a.bindType = 2;
        byEmail.put(email, a.uid);
        return m();
    }

    private Object bindThird(Req r, int fid) { // #14: Google 3 (userId), GP Games 4 (thirdUid), Facebook 7 (facebookId)
        Account a = user(r);
        String id = fid == 3 ? r.s("userId") : fid == 7 ? r.s("facebookId") : r.s("thirdUid");
        if (id.isEmpty()) id = r.req("thirdUid");
        String key = fid + ":" + id;
        if (live(byThird.get(key)) != null) throw new Fail(1003, "already bound");
        byThird.put(key, a.uid);
        if (!a.upgraded) { a.upgraded = true; a.bindType = fid; }
        return m();
    }

    private Object deleteAccount(Req r) {
        Account a = user(r);
        a.deleted = true;
        tokens.values().removeIf(t -> t.uid == a.uid);
        for (Map<String, Long> idx : List.of(byEmail, byDevice, byThird)) idx.values().removeIf(u -> u == a.uid);
        return m();
    }

    private Object scanCode(Req r) { // status 0 ok, 1 invalid/used
        Account a = user(r);
        String code = r.s("uniqueCode");
        if (code.isEmpty() || qrCodes.containsKey(code)) return m("status", 1);
        qrCodes.put(code, a.uid);
        return m("status", 0);
    }

    private static final Map<Integer, String> SWITCH_FIELD = Map.of(4, "thirdPay", 7, "isShowBind", 8, "isAudit",
            9, "isShowService", 15, "isOpenGift", 18, "isOpenNetMonitor", 19, "isOpenSupplementOrder",
            21, "isShowLoginView", 24, "isOpenGooglePlayFix");

    private Object switchInfo(Req r) {
        Set<Integer> ids = new TreeSet<>();
        for (String s : r.s("switchId").split(",")) if (!s.isBlank()) ids.add((int) lng(s, -1));
        if (ids.isEmpty()) ids.addAll(switches.keySet());
        Map<String, Object> list = new LinkedHashMap<>();
        for (int id : ids) {
            List<Object> entries = new ArrayList<>();
            String field = SWITCH_FIELD.get(id);
            switches.getOrDefault(id, Map.of()).forEach((area, v) ->
                    entries.add(m("areaId", area, "value", field == null ? v : m(field, v))));
            list.put(String.valueOf(id), entries);
        }
        return m("switchInfoList", list);
    }

    private Object cbtCode(Req r) {
        Account a = user(r);
        if (a.cbtCode == null) a.cbtCode = "CBT" + randomDigits(8);
        return m("amount", dbl(settings.get("cbtAmount"), 0), "code", a.cbtCode, "uid", String.valueOf(a.uid));
    }

    private Object loginCode(Req r) { // 10012 no role, 10015 minor
        Account a = user(r);
        if (r.s("roleId").isEmpty() && a.roles.isEmpty()) throw new Fail(10012, "no role");
        if (flag("minor")) throw new Fail(10015, "minor");
        String code = randomDigits(6); // the code screen shows six digits
        loginCodes.put(code, a.uid);
        return m("loginCode", code);
    }

    private Object reportRole(Req r) {
        Account a = user(r);
        a.roles.put(r.s("serverId") + "/" + r.s("areaId") + "/" + r.s("roleId"), new LinkedHashMap<>(r.p()));
        return m();
    }

    private Object giftCode(Req r) { // unknown → 2062 invalid, used → 2064
        Account a = user(r);
        String code = r.s("code");
        Long usedBy = giftCodes.get(code);
        if (usedBy == null) throw new Fail(2062, "invalid code");
        if (usedBy != 0L) throw new Fail(2064, "code already used");
        giftCodes.put(code, a.uid);
        return m();
    }

    private Map<String, Object> orderJson(Order o) {
        Account a = accounts.get(o.uid);
        return m("code", 0, "id", o.id, "orderId", o.id, "tradeNo", o.id, "platTradeNo", o.id, "channelTradeNo", "",
                "extInfo", o.p("extInfo"), "uid", String.valueOf(o.uid), "cpUid", a == null ? "" : String.valueOf(a.cpUid),
                "goodsId", o.p("goodsId"), "goodsName", o.p("goodsId"), "goodsCount", o.quantity,
                "totalMoney", dbl(price(o.p("goodsId")), 0), "currency", o.p("currencyName").isEmpty() ? settings.get("currency") : o.p("currencyName"),
                "roleId", o.p("roleId"), "roleName", o.p("roleName"), "serverId", o.p("serverId"),
                "serverName", o.p("serverName"), "areaId", o.p("areaId"), "functionId", o.functionId, "state", o.state);
    }

    private Order newOrder(String prefix, String kind, long uid, Req r) {
        Order o = new Order(prefix + (++seq), kind, uid, r.p());
        o.functionId = (int) lng(r.s("functionId"), 0);
        orders.put(o.id, o);
        return o;
    }

    private Object tradeCreate(Req r) {
        Account a = user(r);
        r.req("goodsId");
        return orderJson(newOrder("NT", "trade", a.uid, r));
    }

    private Object supplementType(Req r) { // 1 trade, 2 supplement
        Order o = orders.get(r.req("orderId"));
        if (o == null || o.kind.equals("tap")) throw new Fail(4004, "order not found");
        return m("type", o.kind.equals("supplement") ? 2 : 1);
    }

    private Object deliver(Req r) { // GP delivery: order id = purchase obfuscatedProfileId
        String id = "";
        if (Json.parse(r.s("signedData")) instanceof Map<?, ?> pj && pj.get("obfuscatedProfileId") != null) id = pj.get("obfuscatedProfileId").toString();
        if (id.isEmpty()) id = r.s("orderId");
        Order o = orders.get(id);
        if (o == null || o.kind.equals("tap")) throw new Fail(4004, "order not found");
        if (o.state.equals("delivered") || o.state.equals("supplemented")) throw new Fail(4015, "order already delivered");
        if (!o.state.equals("paid")) throw new Fail(4001, "order not paid");
        o.state = "delivered";
        Order orig = o.supplementOf == null ? null : orders.get(o.supplementOf);
        if (orig != null) orig.state = "supplemented";
        return m();
    }

    private Object supplementCreate(Req r) {
        Account a = user(r);
        Order orig = orders.get(r.s("supplementOrderId"));
        if (orig == null || orig.uid != a.uid || !orig.state.equals("refunded")) throw new Fail(1005, "nothing to supplement");
        Order o = newOrder("SP", "supplement", a.uid, r);
        o.supplementOf = orig.id;
        Map<String, Object> out = orderJson(o);
        out.put("remark", o.id);
        return out;
    }

    private Object supplementInfo(Req r) { // type 2 = refunded orders to re-buy, else 1
        Account a = userOrNull(r);
        if (a == null) a = live(byThird.get(lng(r.s("functionId"), 0) + ":" + r.s("thirdUid")));
        if (a == null) throw new Fail(1001, "account does not exist");
        List<Object> list = new ArrayList<>();
        for (Order o : refunds(a))
            list.add(m("orderType", o.functionId, "goodsId", o.p("goodsId"), "totalMoney", price(o.p("goodsId")),
                    "orderId", o.id, "thirdOrderId", "", "uid", String.valueOf(a.uid), "cpUid", String.valueOf(a.cpUid)));
        return m("type", list.isEmpty() ? 1 : 2, "uid", String.valueOf(a.uid), "refreshCode", a.refreshCode,
                "accessToken", issue(a, r.s("deviceId")).id, "refundOrder", list);
    }

    private Object purchasePay(Req r) { // pay an SDK order with platform points
        Account a = user(r);
        Order o = orders.get(r.req("orderId"));
        if (o == null || o.uid != a.uid) throw new Fail(4004, "order not found");
        if (!o.state.equals("created")) throw new Fail(4015, "order already paid");
        long cost = pointCost(o.p("goodsId"));
        if (a.points < cost) throw new Fail(4003, "not enough points");
        a.points -= cost;
        o.state = "delivered";
        return m("point", String.valueOf(a.points));
    }

    private Object pointPre(Req r) {
        Account a = user(r);
        return m("price", String.valueOf(pointCost(r.s("goodId")) / 100.0), "point", String.valueOf(a.points)); // the client counts price × 100 points
    }

    private Object logEvent(Req r) {
        for (Map.Entry<Integer, Map<String, Object>> e : logEvents.entrySet()) {
            Map<String, Object> ev = e.getValue();
            if (ev.get("deviceId").equals(r.s("deviceId")) && !(Boolean) ev.get("done"))
                return m("id", e.getKey(), "setLogType", ev.get("setLogType"), "setLogNumber", ev.get("setLogNumber"),
                        "setLogStartTime", ev.get("setLogStartTime"), "setLogEndTime", ev.get("setLogEndTime"));
        }
        return m("id", 0);
    }

    private Object logExpected(Req r) {
        Map<String, Object> ev = logEvents.get((int) lng(r.s("id"), -1));
        if (ev == null) throw new Fail(-500, "no such event");
        ev.put("expectedUploadNumber", (int) lng(r.s("expectedUploadNumber"), 0));
        if (lng(r.s("expectedUploadNumber"), 0) == 0) ev.put("done", true);
        return m();
    }

    private Object uploadLog(Req r) {
        Map<String, Object> ev = logEvents.get((int) lng(r.s("eventId"), -1));
        if (ev != null) ev.put("done", true);
        return m();
    }

    private Object pushReport(Req r) {
        Account a = userOrNull(r);
        if (a != null) a.pushToken = r.s("xgDeviceToken");
        return m();
    }

    // ---- TapTap payment server -----------------------------------------------------------------

    private void tapRoutes() {
        String b = "api/pay/order/v2/";
        tap(b + "get-params", r -> m("list", List.of(m("provider", "stripe", "params", m("publishable_key", "pk_test_stand_in")),
                m("provider", "braintree", "params", m("client_token", "stand-in")))));
        tap(b + "checkout", this::tapCheckout);
        tap(b + "create-order", this::tapCreate);
        tap(b + "pay-order", r -> tapWithParams(tapOrder(r)));
        tap(b + "authorize", r -> { Map<String, Object> o = purchase(tapOrder(r)); o.put("params", m()); return o; });
        tap(b + "finish-order", this::tapFinish);
        tap("ordersv2/finish", this::tapFinish);
        tap(b + "get-order", r -> purchase(tapOrder(r)));
        tap(b + "get-unfinished-order", this::tapUnfinished);
        tap(b + "close-order", this::tapClose);
        tap(b + "get-products", this::tapProducts);
        tap(b + "list-regions", r -> m("regions", List.of(region("US"), region("JP"), region("SG"))));
        tap(b + "update-region", r -> { settings.put("tapRegion", r.req("region_id")); return m(); });
    }

    private void tap(String route, Function<Req, Object> h) { routes.put(route, h); tapRoutes.add(route); }

    private static Map<String, Object> region(String id) { return m("id", id, "name", id, "icon", null, "editable", true); }

    private Map<String, Object> tapPrice(String goods, int quantity) {
        double unit = dbl(price(goods), 0);
        long amount = Math.round(unit * 1_000_000) * quantity; // in micros, as the client's priceAmountMicros
        String cur = settings.get("currency"), fmt = String.format(Locale.ROOT, "%s %.2f", cur, amount / 1_000_000.0);
        return m("fee", 0, "tax", 0, "amount", amount, "currency", cur, "formatted_price", fmt, "original_price", fmt, "discount_rate", 0);
    }

    private static final Map<String, Integer> TAP_STATE = Map.of("created", 2, "paid", 3, "delivered", 4, "closed", 5, "refunded", 21);

    private Map<String, Object> purchase(Order o) {
        return m("goods_open_id", o.p("goods_open_id"), "quantity", o.quantity, "extra", o.p("extra"),
                "price", tapPrice(o.p("goods_open_id"), o.quantity), "order_id", o.id, "order_token", o.orderToken,
                "purchase_token", o.purchaseToken, "state", TAP_STATE.getOrDefault(o.state, -1), "client_id", o.clientId,
                "open_id", o.openId, "region", region(settings.get("tapRegion")));
    }

    private Order tapOrder(Req r) {
        Order o = orders.get(r.req("order_id"));
        if (o == null || !o.kind.equals("tap")) throw new Fail(100001, "order not found");
        return o;
    }

    private Map<String, Object> tapWithParams(Order o) {
        Map<String, Object> out = purchase(o);
        out.put("params", m("payment_url", baseUrl() + "recharge/index?order=" + o.id, "error", null, "msg", null));
        return out;
    }

    private Object tapCheckout(Req r) {
        String goods = r.req("goods_open_id");
        int q = (int) Math.max(1, lng(r.s("quantity"), 1));
        Map<String, Object> method = m("provider", "stand-in", "method", "generic", "is_generic", true, "auth_code_field", null,
                "text", "Stand-in pay", "icon", null, "activated", true, "can_refund", true, "price", tapPrice(goods, q),
                "type", "CHECKOUT_PAYMENT", "method_hash", "stand-in");
        return m("goods_name", goods, "price", tapPrice(goods, q), "quantity", q,
                "app", m("id", settings.get("appTitle"), "title", settings.get("appTitle"), "title_labels", List.of(), "icon", m("url", null)),
                "region", region(settings.get("tapRegion")), "methods", List.of(method), "last_used", null);
    }

    private Object tapCreate(Req r) {
        String goods = r.req("goods_open_id");
        Order o = newOrder("TAP", "tap", 0, r);
        o.quantity = (int) Math.max(1, lng(r.s("quantity"), 1));
        o.p.put("goods_open_id", goods);
        o.openId = r.s("open_id").isEmpty() ? "tap-user" : r.s("open_id");
        o.clientId = r.s("client_id").isEmpty() ? "tap-client" : r.s("client_id");
        o.orderToken = uuid();
        o.purchaseToken = uuid();
        return tapWithParams(o);
    }

    private Object tapFinish(Req r) {
        Order o = tapOrder(r);
        if (!o.orderToken.equals(r.s("order_token")) || !o.purchaseToken.equals(r.s("purchase_token")))
            throw new Fail(400, "token mismatch", "invalid_request");
        if (o.state.equals("paid")) o.state = "delivered";
        else if (!o.state.equals("delivered")) throw new Fail(400, "order not paid", "order_not_paid");
        return purchase(o);
    }

    private Object tapUnfinished(Req r) {
        List<Object> list = new ArrayList<>();
        for (Order o : orders.values())
            if (o.kind.equals("tap") && o.state.equals("paid") && (r.s("open_id").isEmpty() || o.openId.equals(r.s("open_id")))) list.add(purchase(o));
        return m("list", list);
    }

    private Object tapClose(Req r) {
        Order o = tapOrder(r);
        if (o.state.equals("created")) o.state = "closed";
        return o.state;
    }

    private Object tapProducts(Req r) {
        List<Object> list = new ArrayList<>();
        for (String id : r.s("product_ids").split(","))
            if (!id.isBlank()) list.add(m("type", "consumable", "id", id.trim(), "name", id.trim(), "description", "",
                    "price", tapPrice(id.trim(), 1), "region_id", settings.get("tapRegion")));
        return m("list", list, "unavailable_product_ids", List.of());
    }

    // ---- tiny JSON ------------------------------------------------------------------------------

    static final class Json {
        private final String s; private int i;
        private Json(String s) { this.s = s; }

        /** Parses JSON text into Map / List / String / Long / Double / Boolean / null; invalid text gives null. */
        static Object parse(String text) {
            if (text == null || text.isBlank()) return null;
            try { Json j = new Json(text); Object v = j.value(); j.ws(); return j.i == text.length() ? v : null; }
            catch (RuntimeException e) { return null; }
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> o = new LinkedHashMap<>(); i++; ws();
                if (s.charAt(i) == '}') { i++; return o; }
                while (true) {
                    ws(); String k = str(); ws(); expect(':'); o.put(k, value()); ws();
                    if (s.charAt(i++) == '}') return o;
                }
            }
            if (c == '[') {
                List<Object> a = new ArrayList<>(); i++; ws();
                if (s.charAt(i) == ']') { i++; return a; }
                while (true) { a.add(value()); ws(); if (s.charAt(i++) == ']') return a; }
            }
            if (c == '"') return str();
            if (s.startsWith("true", i)) { i += 4; return true; }
            if (s.startsWith("false", i)) { i += 5; return false; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw new IllegalArgumentException("bad json at " + st);
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        private void expect(char c) { if (s.charAt(i++) != c) throw new IllegalArgumentException("expected " + c); }

        private String str() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> b.append('\n'); case 't' -> b.append('\t'); case 'r' -> b.append('\r');
                    case 'b' -> b.append('\b'); case 'f' -> b.append('\f');
                    case 'u' -> { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                    default -> b.append(e);
                }
            }
        }

        static String write(Object o) { StringBuilder b = new StringBuilder(); write(b, o); return b.toString(); }

        private static void write(StringBuilder b, Object o) {
            if (o == null) b.append("null");
            else if (o instanceof Map<?, ?> m) {
                b.append('{'); boolean first = true;
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    if (!first) b.append(','); first = false;
                    quote(b, String.valueOf(e.getKey())); b.append(':'); write(b, e.getValue());
                }
                b.append('}');
            } else if (o instanceof Collection<?> c) {
                b.append('['); boolean first = true;
                for (Object v : c) { if (!first) b.append(','); first = false; write(b, v); }
                b.append(']');
            } else if (o instanceof Number || o instanceof Boolean) b.append(o);
            else quote(b, o.toString());
        }

        private static void quote(StringBuilder b, String s) {
            b.append('"');
            for (char c : s.toCharArray()) {
                switch (c) {
                    case '"' -> b.append("\\\""); case '\\' -> b.append("\\\\"); case '\n' -> b.append("\\n");
                    case '\r' -> b.append("\\r"); case '\t' -> b.append("\\t");
                    default -> { if (c < 0x20) b.append(String.format("\\u%04x", (int) c)); else b.append(c); }
                }
            }
            b.append('"');
        }
    }
}
