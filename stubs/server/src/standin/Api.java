/*
 * Answers the app's numbered request codes from static in-memory maps that load fills once from
 * the seed. handle parses a request, finds the caller's session, answers r 3 for codes outside
 * OPEN when no user is found, and passes the rest to dispatch, whose switch reads attrs and
 * domains and fills a Rep; a Fail thrown on the way becomes the reply's r and m. Friend, block,
 * follow and circle changes are appended to the changes log under one rising VER counter, and the
 * sync codes, given a positive version, return only changes stamped after it. Notices go out
 * through Component.push, while StandIn supplies ids, logging, the base address and chat-account
 * registration. load has to run before any request, since newUser reads the seed's level images.
 * handle is synchronized, so requests run one at a time over the shared maps.
 */
package standin;

/*
 * Stand-in server, part 1: the app's zntServices.action API. Request {r, v, d:{attrs, domains}} (Base64 of
 * UTF-8 on the wire, handled by StandIn) -> reply {r, m, d:{attrs, domains}}, computed over one in-memory
 * store. Scalars go in attrs, lists and objects in domains. The session cookie is set on the six login and
 * SMS codes; later requests are known by that cookie or by their sign (SHA-256 hex of timestamp + token).
 */

import com.google.gson.*;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public class Api {
    static final Set<String> OPEN = Set.of("001002", "001005", "001008", "001013", "001014", "001017", "001018", "001020",
            "003009", "003010", "010002", "007006", "111111", "011001", "011002", "002001", "001006", "001007",
            "101001", "060001", "101002", "090001", "090002", "");
    static final Set<String> COOKIE = Set.of("001002", "001020", "001018", "001017", "001005", "001008");
    static final SecureRandom RND = new SecureRandom();
    static final AtomicLong VER = new AtomicLong(1);
    static JsonObject seed;
    static final Map<String, JsonObject> users = new LinkedHashMap<>(), sessions = new HashMap<>(), rooms = new LinkedHashMap<>(),
            circles = new LinkedHashMap<>(), posts = new LinkedHashMap<>(), comments = new LinkedHashMap<>(), accounts = new LinkedHashMap<>();
    static final Map<String, String> sms = new HashMap<>(), pendingPwd = new HashMap<>(), remarks = new HashMap<>(), bound = new HashMap<>();
    static final Map<String, Set<String>> friends = new HashMap<>(), black = new HashMap<>(), members = new HashMap<>(), joined = new HashMap<>(),
            praises = new HashMap<>(), follows = new HashMap<>(), books = new HashMap<>();
    static final Map<String, Map<String, JsonObject>> collects = new HashMap<>();
    static final List<JsonObject> requests = new ArrayList<>(), changes = new ArrayList<>(), userPraises = new ArrayList<>(), reports = new ArrayList<>();
    static final Map<String, Long> shakes = new HashMap<>();
    static final Set<String> undisturb = new HashSet<>();
    static final Map<String, List<JsonObject>> roomFiles = new HashMap<>();
    static final Map<String, JsonObject> qiniuTokens = new ConcurrentHashMap<>(), prefop = new ConcurrentHashMap<>();
    static long nextArchive = 10001;

    static class Fail extends RuntimeException {
        final int r;

        Fail(int r, String m) {
            super(m);
            this.r = r;
        }
    }

    static class Rep {
        JsonObject a = new JsonObject(), d = new JsonObject();
        String m = "", cookie;
    }

    static void load(JsonObject s) {
        seed = s;
        for (JsonElement e : arr(s, "circles")) circles.put(str(e.getAsJsonObject(), "circleId"), e.getAsJsonObject());
        for (JsonElement e : arr(s, "publicAccounts")) accounts.put(str(e.getAsJsonObject(), "accountId"), e.getAsJsonObject());
        for (JsonElement e : arr(s, "users")) {
            JsonObject u = e.getAsJsonObject();
            JsonObject made = newUser(str(u, "mobilePhone"), str(u, "loginPwd"), str(u, "archiveId"));
            for (Map.Entry<String, JsonElement> f : u.entrySet()) if (!f.getKey().equals("loginPwd")) made.add(f.getKey(), f.getValue());
            made.addProperty("_invited", u.has("invited") && u.get("invited").getAsBoolean());
            joinLabelCircles(made);
        }
        for (JsonElement e : arr(s, "friends")) link(e.getAsJsonArray().get(0).getAsString(), e.getAsJsonArray().get(1).getAsString());
    }

    static void registerSeedUsers() {
        for (JsonObject u : users.values()) StandIn.registerXmpp(local(u), str(u, "_xmppPwd"));
    }

    // ---- JSON helpers ----
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) j.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) j.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) j.addProperty((String) kv[i], (Boolean) v);
            else if (v != null) j.addProperty((String) kv[i], v.toString());
        }
        return j;
    }

    static String str(JsonObject j, String k) {
        JsonElement e = j == null ? null : j.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject j, String k) {
        try {
            return (long) Double.parseDouble(str(j, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonArray arr(JsonObject j, String k) {
        return j != null && j.has(k) && j.get(k).isJsonArray() ? j.getAsJsonArray(k) : new JsonArray();
    }

    static List<JsonElement> list(JsonArray a) {
        List<JsonElement> l = new ArrayList<>();
        a.forEach(l::add);
        return l;
    }

    static JsonArray arr(Collection<? extends JsonElement> c) {
        JsonArray a = new JsonArray();
        c.forEach(a::add);
        return a;
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }

    static String sha256(String s) {
        try {
            StringBuilder h = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) h.append(String.format("%02x", x & 0xff));
            return h.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    static String unb64(String s) {
        try {
            return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** A time as the app shows dates it does not format itself. */
    static String minutes(long t) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
    }

    static <T> Set<T> set(Map<String, Set<T>> m, String k) {
        return m.computeIfAbsent(k, x -> new LinkedHashSet<>());
    }

    // ---- users and sessions ----
    static String domain() {
        return System.getProperty("xmpp.domain", "im.example");
    }

    static String jid(JsonObject u) {
        return str(u, "jid");
    }

    static String local(JsonObject u) {
        return jid(u).substring(0, jid(u).indexOf('@'));
    }

    static JsonObject newUser(String phone, String pwd, String archiveId) {
        String id = archiveId.isEmpty() ? String.valueOf(nextArchive++) : archiveId;
        nextArchive = Math.max(nextArchive, Long.parseLong(id) + 1);
        JsonObject u = o("archiveId", id, "jid", "u" + id + "@" + domain(), "mobilePhone", phone, "loginName", phone, "nickName", "",
                "realName", "", "headIcon", "", "mainUrl", "", "sex", "0", "email", "", "isPublic", "1", "isPass", "0", "userType", "1",
                "score", 100, "level", 1, "levelImage", str(seed.getAsJsonObject("levelImages"), "1"), "_pwd", pwd, "_xmppPwd", hex(8), "_invited", false);
        users.put(id, u);
        return u;
    }

    static JsonObject byPhone(String phone) {
        for (JsonObject u : users.values()) if (!phone.isEmpty() && (phone.equals(str(u, "mobilePhone")) || phone.equals(str(u, "loginName")))) return u;
        return null;
    }

    static JsonObject byJid(String jid) {
        String bare = jid.contains("/") ? jid.substring(0, jid.indexOf('/')) : jid;
        for (JsonObject u : users.values()) if (jid(u).equals(bare)) return u;
        return null;
    }

    /** The user a target attr names: archiveId, jid, toId or blackId. */
    static JsonObject target(JsonObject at, String... keys) {
        for (String k : keys) {
            String v = str(at, k);
            if (v.isEmpty()) continue;
            JsonObject u = v.contains("@") ? byJid(v) : users.get(v.replaceAll("\\.0$", ""));
            if (u != null) return u;
        }
        throw new Fail(1, "用户不存在");
    }

    /** The logged-in user of an upload's tokenId, or null. */
    static synchronized JsonObject user(String token) {
        JsonObject s = token == null ? null : sessions.get(token);
        return s == null ? null : users.get(str(s, "uid"));
    }

    static JsonObject session(String cookie, JsonObject at) {
        if (cookie != null) for (String c : cookie.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("JSESSIONID") && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
        }
        String sign = str(at, "sign"), ts = str(at, "timestamp");
        if (!sign.isEmpty()) for (JsonObject s : sessions.values()) if (s.has("uid") && sign.equals(sha256(ts + str(s, "token")))) return s;
        return null;
    }

    static String sendSms(String phone) {
        if (!phone.matches("1\\d{10}")) throw new Fail(1, "请输入正确的手机号");
        String code = String.format("%06d", RND.nextInt(1000000));
        sms.put(phone, code);
        StandIn.log("SMS to " + phone + ": 您的验证码是 " + code);
        return code;
    }

    static void checkSms(String phone, String code) {
        if (code.isEmpty() || !code.equals(sms.get(phone))) throw new Fail(1, "验证码错误");
        sms.remove(phone);
    }

    static JsonObject userInfo(JsonObject u, JsonObject viewer) {
        boolean self = viewer == u, friend = viewer != null && set(friends, str(viewer, "archiveId")).contains(str(u, "archiveId"));
        String name = str(u, "nickName");
        JsonObject c = o("archiveId", str(u, "archiveId"), "archiveId_key", str(u, "archiveId"), "jid", jid(u), "nickName", name,
                "realName", str(u, "realName"), "headIcon", str(u, "headIcon"), "mainUrl", str(u, "mainUrl"), "loginName", str(u, "loginName"),
                "fullSpell", name.toLowerCase().replaceAll("[^a-z0-9]", "").isEmpty() ? "#" : name.toLowerCase().replaceAll("[^a-z0-9]", ""),
                "mobilePhone", self || friend || "1".equals(str(u, "isPublic")) ? str(u, "mobilePhone") : "", "email", str(u, "email"),
                "sex", str(u, "sex"), "userType", "1", "isEnable", "1", "isPublic", str(u, "isPublic"), "contacts_state", "0",
                "isJoined", friend || self ? "1" : "0", "enterpriseName", str(u, "enterpriseName"), "departmentName", str(u, "departmentName"),
                "postionName", str(u, "postionName"), "customerName", "", "customerId", "", "customerId_key", "", "areaId", str(u, "areaId"),
                "areaName", str(u, "areaName"), "authentication", str(u, "authentication"), "levelImage", str(u, "levelImage"),
                "backgroundImg", str(u, "backgroundImage"), "backgroundImage", str(u, "backgroundImage"), "netSwitch", "1",
                "praiseNum", String.valueOf(userPraises.stream().filter(p -> str(p, "to").equals(str(u, "archiveId"))).count()),
                "isBlack", viewer != null && set(black, str(viewer, "archiveId")).contains(str(u, "archiveId")) ? "1" : "0");
        if (viewer != null && !self) c.addProperty("remarkName", remarks.getOrDefault(str(viewer, "archiveId") + "|" + str(u, "archiveId"), ""));
        if (self) {
            c.addProperty("isInvite", u.get("_invited").getAsBoolean());
            c.addProperty("isPass", str(u, "isPass"));
            c.addProperty("level", num(u, "level"));
            c.addProperty("isAuthorized", "0");
            c.addProperty("qrCode", StandIn.base + "/qr/" + str(u, "archiveId"));
        }
        return c;
    }

    static void loginReply(Rep rep, JsonObject u, JsonObject at, JsonObject s) {
        String imei = str(at, "imei");
        for (Iterator<JsonObject> it = sessions.values().iterator(); it.hasNext(); ) {
            JsonObject old = it.next();
            if (old != s && str(old, "uid").equals(str(u, "archiveId")) && !imei.isEmpty() && !str(old, "imei").isEmpty() && !str(old, "imei").equals(imei)) {
                it.remove();
                Component.push(null, jid(u), 4, o("type", 14, "deviceId", imei, "content", "您的账号已在另一台设备登录"));
            }
        }
        boolean fresh = s == null || !str(s, "uid").equals(str(u, "archiveId"));
        if (s == null || s.has("uid") && !str(s, "uid").equals(str(u, "archiveId"))) s = o("token", hex(16));
        s.addProperty("uid", str(u, "archiveId"));
        s.addProperty("imei", imei);
        sessions.put(str(s, "token"), s);
        rep.cookie = str(s, "token");
        if (at.has("longitude")) u.add("_loc", at);
        rep.a = o("TOKENID", str(s, "token"), "archiveId", str(u, "archiveId"), "userId_key", str(u, "archiveId"),
                "of_id", b64(jid(u)), "of_key", b64(str(u, "_xmppPwd")));
        rep.d.add("userInfo", userInfo(u, u));
        if (fresh && !u.has("_interests")) Component.recommendInterests(u);
    }

    // ---- friends, versions ----
    static void change(String uid, String kind, String id) {
        changes.add(o("ver", VER.incrementAndGet(), "uid", uid, "kind", kind, "id", id));
    }

    static void link(String a, String b) {
        set(friends, a).add(b);
        set(friends, b).add(a);
        change(a, "user+", b);
        change(b, "user+", a);
    }

    static List<String> changed(String uid, String kind, long since) {
        return changes.stream().filter(c -> num(c, "ver") > since && str(c, "uid").equals(uid) && str(c, "kind").equals(kind))
                .map(c -> str(c, "id")).distinct().collect(Collectors.toList());
    }

    static JsonArray contacts(JsonObject me, Collection<String> ids) {
        return arr(ids.stream().map(users::get).filter(Objects::nonNull).map(u -> userInfo(u, me)).collect(Collectors.toList()));
    }

    static void acceptRequest(JsonObject me, JsonObject req, String remark) {
        JsonObject from = users.get(str(req, "from"));
        req.addProperty("state", "1");
        link(str(me, "archiveId"), str(from, "archiveId"));
        if (!remark.isEmpty()) remarks.put(str(me, "archiveId") + "|" + str(from, "archiveId"), remark);
        if (!str(req, "remark").isEmpty()) remarks.put(str(from, "archiveId") + "|" + str(me, "archiveId"), str(req, "remark"));
        JsonObject extra = o("ret", 0, "oaUserInfo", userInfo(me, from));
        Component.push(jid(me), jid(from), 5, o("type", 21, "content", "我们已经是好友了，开始聊天吧", "extra", extra.toString()));
    }

    static JsonObject friendRequest(JsonObject me, JsonObject to, String message, String remark) {
        if (set(friends, str(me, "archiveId")).contains(str(to, "archiveId"))) throw new Fail(1, "你们已经是好友了");
        if (set(black, str(to, "archiveId")).contains(str(me, "archiveId"))) throw new Fail(1, "对方拒绝了你的好友请求");
        JsonObject req = o("verifyId", StandIn.id(), "from", str(me, "archiveId"), "to", str(to, "archiveId"), "verifyMessage", message,
                "remark", remark, "state", "0", "datetime", now());
        requests.removeIf(r -> str(r, "from").equals(str(me, "archiveId")) && str(r, "to").equals(str(to, "archiveId")) && str(r, "state").equals("0"));
        requests.add(req);
        Component.push(jid(me), jid(to), 5, o("type", 19, "content", message.isEmpty() ? str(me, "nickName") + "请求添加你为好友" : message));
        return req;
    }

    /** Adds at once when the target lets anyone add them (isPass "0"), else files a request. */
    static boolean addFriend(JsonObject me, JsonObject to, String remark) {
        if (me == to) throw new Fail(1, "不能添加自己为好友");
        if (set(friends, str(me, "archiveId")).contains(str(to, "archiveId"))) return true;
        if ("1".equals(str(to, "isPass"))) return false;
        link(str(me, "archiveId"), str(to, "archiveId"));
        if (!remark.isEmpty()) remarks.put(str(me, "archiveId") + "|" + str(to, "archiveId"), remark);
        Component.push(jid(me), jid(to), 5, o("type", 21, "content", str(me, "nickName") + "添加你为好友", "extra", o("ret", 0, "oaUserInfo", userInfo(me, to)).toString()));
        return true;
    }

    // ---- rooms (shared with Component) ----
    static JsonObject room(String roomId, JsonObject viewer) {
        JsonObject r = rooms.get(roomId);
        Set<String> ms = set(members, roomId);
        return o("roomId", roomId, "topic", str(r, "topic"), "createUser", str(r, "owner"), "roomIcon", str(r, "roomIcon"), "state", "0",
                "memberCount", ms.size(), "undisturb", viewer != null && undisturb.contains(roomId + "|" + str(viewer, "archiveId")),
                "qcodeUrl", StandIn.base + "/qr/grp?code=" + roomId, "peopleList", people(roomId, viewer));
    }

    static JsonArray people(String roomId, JsonObject viewer) {
        JsonArray a = new JsonArray();
        for (String id : set(members, roomId)) {
            JsonObject u = users.get(id);
            String remark = viewer == null ? "" : remarks.getOrDefault(str(viewer, "archiveId") + "|" + id, "");
            a.add(o("jid", jid(u), "archiveId", id, "nickName", str(u, "nickName"), "name", remark.isEmpty() ? str(u, "nickName") : remark,
                    "remarkName", remark, "headIcon", str(u, "headIcon"), "state", 0));
        }
        return a;
    }

    // ---- circles ----
    static JsonObject circle(JsonObject c, JsonObject me) {
        JsonObject j = c.deepCopy();
        j.addProperty("name", str(c, "circleName"));
        j.addProperty("isAdd", me != null && set(joined, str(me, "archiveId")).contains(str(c, "circleId")) ? "1" : "0");
        j.addProperty("date", str(c, "date").isEmpty() ? now() : str(c, "date"));
        return j;
    }

    static void joinLabelCircles(JsonObject u) {
        for (JsonObject c : circles.values()) if (forLabel(c, num(u, "level1"))) set(joined, str(u, "archiveId")).add(str(c, "circleId"));
    }

    static boolean forLabel(JsonObject c, long l1) {
        return num(c, "level1") == 0 || num(c, "level1") == l1;
    }

    static JsonObject listItem(JsonObject p, JsonObject me) {
        JsonObject u = users.get(str(p, "ownerId"));
        String id = str(p, "id");
        JsonObject content = p.getAsJsonObject("content");
        List<JsonObject> cs = comments.values().stream().filter(c -> str(c, "postId").equals(id)).collect(Collectors.toList());
        return o("id", id, "circleId", str(p, "circleId"), "circleName", str(circles.get(str(p, "circleId")), "circleName"),
                "archiveId", str(u, "archiveId"), "headIcon", str(u, "headIcon"),
                "nickName", str(u, "nickName"), "levelImage", str(u, "levelImage"), "authentication", str(u, "authentication"),
                "classify", typeName(p), "type", str(p, "postType"), "style", num(p, "postType"), "source", "1", "date", str(p, "createDate"),
                "content", content.toString(), "address", str(content, "address"), "jing", false, "commentTotal", cs.size(),
                "praiseTotal", set(praises, "p" + id).size(), "isSupport", me != null && set(praises, "p" + id).contains(str(me, "archiveId")),
                "imgList", arr(content, "imgList"), "praiseList", praiseList("p" + id),
                "commentList", arr(cs.stream().map(c -> review(c, me)).collect(Collectors.toList())));
    }

    static String typeName(JsonObject p) {
        JsonObject c = circles.get(str(p, "circleId"));
        for (JsonElement t : arr(c, "postTypes")) if (str(t.getAsJsonObject(), "postTypeId").equals(str(p, "postType"))) return str(t.getAsJsonObject(), "postTypeName");
        return "";
    }

    static JsonArray praiseList(String key) {
        return arr(set(praises, key).stream().map(users::get).map(u -> o("archiveId", str(u, "archiveId"), "name", str(u, "nickName"), "headIcon", str(u, "headIcon")))
                .collect(Collectors.toList()));
    }

    static JsonObject review(JsonObject c, JsonObject me) {
        JsonObject u = users.get(str(c, "archiveId"));
        return o("id", str(c, "id"), "postId", str(c, "postId"), "archiveId", str(u, "archiveId"), "name", str(u, "nickName"),
                "headIcon", str(u, "headIcon"), "authentication", str(u, "authentication"), "content", str(c, "content"),
                "createDate", str(c, "createDate"), "postReplyVos", arr(c, "replies"), "praiseList", praiseList("c" + str(c, "id")));
    }

    static void trend(JsonObject me, String toUid, int kind, JsonObject post, String commentId, String text) {
        if (toUid.equals(str(me, "archiveId")) || !users.containsKey(toUid)) return;
        JsonObject content = post.getAsJsonObject("content"), detail = content.getAsJsonObject("detail");
        JsonArray imgs = arr(content, "imgList");
        JsonObject t = o("trendType", String.valueOf(kind), "content", text, "replyCont", kind == 2 ? text : "", "commentId", commentId, "date", now(), "fromArchiveId", str(me, "archiveId"),
                "fromHeadIcon", str(me, "headIcon"), "fromName", str(me, "nickName"), "ownerArchiveId", str(post, "ownerId"),
                "postCont", str(detail, "content").isEmpty() ? str(detail, "title") : str(detail, "content"), "postId", str(post, "id"),
                "postImg", imgs.size() > 0 ? str(imgs.get(0).getAsJsonObject(), "smallImage") : "", "postOwnerName", str(users.get(str(post, "ownerId")), "nickName"),
                "toArchiveId", toUid, "toName", str(users.get(toUid), "nickName"), "style", num(post, "postType"),
                "shareIcon", str(detail, "shareIcon"), "shareSummary", str(detail, "shareSummary"), "shareUrl", str(detail, "shareUrl"));
        Component.push(null, jid(users.get(toUid)), 4, o("type", 25, "content", o("type", "circle_trends_data", "data", t).toString()));
    }

    static JsonObject post(String id) {
        JsonObject p = posts.get(id);
        if (p == null || p.has("deleted")) throw new Fail(1, "该帖子已删除");
        return p;
    }

    // ---- public accounts ----
    static JsonObject account(JsonObject a, JsonObject me) {
        return o("accountId", str(a, "accountId"), "name", str(a, "accountName"), "headIco", str(a, "accountIcon"), "mainIco", str(a, "accountIcon"),
                "manager", str(a, "manager"), "contact", str(a, "contact"), "type", str(a, "accountType"), "intro", str(a, "accountIntro"),
                "state", me != null && (set(follows, str(me, "archiveId")).contains(str(a, "accountId")) || "1".equals(str(a, "isService"))) ? 1 : 2, "notes", "",
                "isForce", str(a, "accountForce"), "jid", str(a, "accountId") + "@" + Component.host(), "isEnable", 1, "createDate", 0, "forceTime", 0,
                "mark", str(a, "accountMark"), "adviseUrl", str(a, "adviseUrl"), "messageUrl", str(a, "messageUrl"), "serviceUrl", str(a, "serviceUrl"),
                "isService", str(a, "isService"), "isHidden", "0", "isCanFocus", "0".equals(str(a, "accountForce")) ? "0" : "1",
                "accountVersionId", str(a, "accountVersionId"));
    }

    static JsonObject followed(JsonObject a, JsonObject me) {
        return o("publicAccount", account(a, me), "menulist", arr(a, "menulist"));
    }

    static JsonObject acct(String id) {
        JsonObject a = accounts.get(id);
        if (a == null) throw new Fail(1, "公众号不存在");
        return a;
    }

    // ---- the dispatcher ----
    static String agent;

    static synchronized String[] handle(String body, String cookie, String userAgent) {
        agent = userAgent == null ? "" : userAgent;
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        String code = str(req, "r");
        JsonObject d = req.has("d") ? req.getAsJsonObject("d") : new JsonObject();
        JsonObject at = d.has("attrs") && d.get("attrs").isJsonObject() ? d.getAsJsonObject("attrs") : new JsonObject();
        JsonObject dm = d.has("domains") && d.get("domains").isJsonObject() ? d.getAsJsonObject("domains") : new JsonObject();
        JsonObject s = session(cookie, at);
        JsonObject me = s == null ? null : users.get(str(s, "uid"));
        Rep rep = new Rep();
        int r = 0;
        try {
            if (me == null && !OPEN.contains(code)) throw new Fail(3, "登录已过期，请重新登录");
            dispatch(code, (int) num(req, "v"), at, dm, s, me, rep);
        } catch (Fail f) {
            r = f.r;
            rep.m = f.getMessage();
        }
        if (COOKIE.contains(code) && rep.cookie == null && s == null) {
            JsonObject ns = o("token", hex(16));
            sessions.put(str(ns, "token"), ns);
            rep.cookie = str(ns, "token");
        }
        JsonObject out = o("r", r, "m", rep.m, "d", o("attrs", rep.a, "domains", rep.d));
        StandIn.log(code + " " + (me == null ? "-" : str(me, "archiveId")) + " " + at + (dm.size() > 0 ? " " + dm : "") + " -> r " + r + " " + rep.m);
        return new String[]{out.toString(), COOKIE.contains(code) ? rep.cookie : null};
    }

    static void dispatch(String code, int v, JsonObject at, JsonObject dm, JsonObject s, JsonObject me, Rep rep) {
        String uid = me == null ? "" : str(me, "archiveId");
        switch (code) {
            // account, login, registration, SMS
            case "001014": {
                String phone = str(at, "mobilePhone");
                if (byPhone(phone) != null) throw new Fail(2, "该手机号已注册");
                if (str(at, "loginPwd").length() < 6) throw new Fail(1, "密码至少6位");
                pendingPwd.put(phone, str(at, "loginPwd"));
                sendSms(phone);
                break;
            }
            case "001005":
            case "001013":
                if ("8".equals(str(at, "codeSource")) && byPhone(str(at, "mobilePhone")) == null) throw new Fail(1, "该手机号未注册");
                sendSms(str(at, "mobilePhone"));
                break;
            case "001008": {
                String phone = str(at, "mobilePhone"), pwd = str(at, "loginPwd").isEmpty() ? pendingPwd.getOrDefault(phone, "") : str(at, "loginPwd");
                if (byPhone(phone) != null) throw new Fail(2, "该手机号已注册");
                if (at.has("verificationCode")) checkSms(phone, str(at, "verificationCode"));
                else if (s == null || !phone.equals(str(s, "verified"))) throw new Fail(1, "请先验证手机号");
                if (pwd.length() < 6) throw new Fail(1, "密码至少6位");
                JsonObject u = newUser(phone, pwd, "");
                u.addProperty("level1", num(at, "level1"));
                u.addProperty("level2", num(at, "level2"));
                u.addProperty("_invited", !str(at, "invMbl").isEmpty());
                joinLabelCircles(u);
                for (String b : set(books, phone)) Component.push(null, jid(users.get(b)), 5, o("type", 23,
                        "content", o("type", "recommend_contact_new", "data", o("phone", phone)).toString()));
                pendingPwd.remove(phone);
                StandIn.registerXmpp(local(u), str(u, "_xmppPwd"));
                loginReply(rep, u, at, s);
                break;
            }
            case "001002": {
                JsonObject u = byPhone(unb64(str(at, "loginName")));
                if (u == null || !str(u, "_pwd").equals(unb64(str(at, "loginPwd")))) throw new Fail(1, "用户名或密码错误");
                loginReply(rep, u, at, s);
                break;
            }
            case "001020": {
                String phone = str(at, "mobilePhone");
                checkSms(phone, str(at, "verifyCode"));
                JsonObject u = byPhone(phone);
                if (u == null) throw new Fail(1, "该手机号未注册");
                loginReply(rep, u, at, s);
                break;
            }
            case "001017": {
                JsonObject info = dm.has("info") ? dm.getAsJsonObject("info") : new JsonObject();
                String key = str(at, "platform") + ":" + str(info, "openid");
                if (str(info, "openid").isEmpty()) throw new Fail(1, "授权信息不完整");
                if (!bound.containsKey(key)) {
                    rep.a.addProperty("status", 1);
                    break;
                }
                loginReply(rep, users.get(bound.get(key)), at, s);
                rep.a.addProperty("status", 2);
                break;
            }
            case "001018": {
                JsonObject info = dm.has("info") ? dm.getAsJsonObject("info") : new JsonObject();
                String phone = str(at, "mobilePhone"), key = str(at, "platform") + ":" + str(info, "openid");
                if (str(info, "openid").isEmpty()) throw new Fail(-1, "授权信息不完整");
                checkSms(phone, str(at, "verificationCode"));
                if (phone.startsWith("170")) throw new Fail(-1, "该手机号绑定异常"); // virtual-operator numbers are not bound
                JsonObject found = byPhone(phone), u = found;
                if (bound.containsKey(key) && (u == null || !bound.get(key).equals(str(u, "archiveId")))) throw new Fail(-3, "该账号已绑定其他手机号");
                if (u != null && bound.entrySet().stream().anyMatch(e -> e.getKey().startsWith(str(at, "platform") + ":") && e.getValue().equals(str(found, "archiveId")) && !e.getKey().equals(key)))
                    throw new Fail(-2, "该手机号已绑定其他账号");
                if (u == null) {
                    u = newUser(phone, hex(6), "");
                    u.addProperty("nickName", str(info, "nickname"));
                    u.addProperty("headIcon", str(info, info.has("headimgurl") ? "headimgurl" : "figureurl_qq_2"));
                    u.addProperty("_invited", true);
                    StandIn.registerXmpp(local(u), str(u, "_xmppPwd"));
                }
                bound.put(key, str(u, "archiveId"));
                loginReply(rep, u, at, s);
                break;
            }
            case "001006":
                if (byPhone(str(at, "mobilePhone")) == null) throw new Fail(1, "该手机号未注册");
                sendSms(str(at, "mobilePhone"));
                break;
            case "001007": {
                JsonObject u = byPhone(str(at, "mobilePhone"));
                if (u == null) throw new Fail(1, "该手机号未注册");
                if (str(at, "loginPwd").length() < 6) throw new Fail(1, "密码至少6位");
                checkSms(str(at, "mobilePhone"), str(at, "verificationCode"));
                u.addProperty("_pwd", str(at, "loginPwd"));
                sessions.values().removeIf(x -> str(x, "uid").equals(str(u, "archiveId")));
                break;
            }
            case "001015": {
                String inv = str(at, "invMbl");
                if (!inv.isEmpty() && byPhone(inv) == null) throw new Fail(1, "邀请人不存在");
                if (inv.equals(str(me, "mobilePhone"))) throw new Fail(1, "不能邀请自己");
                me.addProperty("_invited", true);
                if (!inv.isEmpty()) me.addProperty("_inviter", str(byPhone(inv), "archiveId"));
                break;
            }
            case "001009":
                if (str(at, "nickName").trim().isEmpty()) throw new Fail(1, "请输入昵称");
                me.addProperty("nickName", str(at, "nickName").trim());
                if (at.has("headIcon")) me.addProperty("headIcon", str(at, "headIcon"));
                if (at.has("mainUrl")) me.addProperty("mainUrl", str(at, "mainUrl"));
                for (String k : new String[]{"areaId", "areaName"}) if (at.has(k)) me.addProperty(k, str(at, k));
                for (String f : set(friends, uid)) change(f, "user+", uid);
                break;
            case "001001":
                loginReply(rep, me, at, s);
                break;
            case "001003": {
                long dv = num(at, "dataVersion"), rv = num(at, "roomVersion"), uv = num(at, "userVersion");
                Set<String> fr = set(friends, uid);
                List<String> addU = uv <= 0 ? new ArrayList<>(fr) : changed(uid, "user+", uv);
                addU.retainAll(fr);
                List<String> delU = uv <= 0 ? List.of() : changed(uid, "user-", uv);
                rep.d.add("addUserList", contacts(me, addU));
                rep.d.add("delUserList", arr(delU.stream().filter(x -> !fr.contains(x)).map(users::get).map(u -> userInfo(u, me)).collect(Collectors.toList())));
                List<String> myRooms = rooms.keySet().stream().filter(id -> set(members, id).contains(uid)).collect(Collectors.toList());
                List<String> addR = rv <= 0 ? myRooms : changed(uid, "room+", rv);
                addR.retainAll(myRooms);
                rep.d.add("addRoomList", arr(addR.stream().map(id -> room(id, me)).collect(Collectors.toList())));
                rep.d.add("delRoomList", arr((rv <= 0 ? List.<String>of() : changed(uid, "room-", rv)).stream().filter(x -> !myRooms.contains(x)).map(id -> o("roomId", id)).collect(Collectors.toList())));
                Set<String> fol = set(follows, uid);
                List<String> addA = dv <= 0 ? new ArrayList<>(accounts.keySet()) : changed(uid, "acct+", dv);
                if (dv > 0) addA.retainAll(fol);
                rep.d.add("addAttentionAccountList", arr(addA.stream().map(accounts::get).filter(a -> !"1".equals(str(a, "isService"))).map(a -> followed(a, me)).collect(Collectors.toList())));
                rep.d.add("addServiceList", arr(accounts.values().stream().filter(a -> "1".equals(str(a, "isService")) && (dv <= 0 || addA.contains(str(a, "accountId")))).map(a -> followed(a, me)).collect(Collectors.toList())));
                List<String> delA = dv <= 0 ? List.of() : changed(uid, "acct-", dv);
                rep.d.add("delAttentionAccountList", arr(delA.stream().filter(x -> !fol.contains(x)).map(accounts::get).map(a -> followed(a, me)).collect(Collectors.toList())));
                rep.d.add("delServiceList", new JsonArray());
                rep.d.add("hiddenAccountList", new JsonArray());
                Set<String> bl = set(black, uid);
                List<String> addB = dv <= 0 ? new ArrayList<>(bl) : changed(uid, "black+", dv);
                addB.retainAll(bl);
                rep.d.add("addBlack", arr(addB.stream().map(users::get).map(u -> o("archiveId", str(u, "archiveId"), "jid", jid(u), "nickName", str(u, "nickName"), "headIcon", str(u, "headIcon"))).collect(Collectors.toList())));
                rep.d.add("delBlack", arr((dv <= 0 ? List.<String>of() : changed(uid, "black-", dv)).stream().filter(x -> !bl.contains(x)).map(users::get)
                        .map(u -> o("archiveId", str(u, "archiveId"), "jid", jid(u), "nickName", str(u, "nickName"), "headIcon", str(u, "headIcon"))).collect(Collectors.toList())));
                if (dv <= 0) rep.d.add("addCircle", arr(set(joined, uid).stream().map(circles::get).map(c -> circle(c, me)).collect(Collectors.toList())));
                String ver = String.valueOf(VER.get());
                rep.a = o("dataVersion", ver, "roomVersion", ver, "userVersion", ver);
                break;
            }
            case "001004":
                rep.d.add("infos", arr(set(friends, uid).stream().map(users::get).map(u -> o("archiveId", str(u, "archiveId"), "authentication", str(u, "authentication"))).collect(Collectors.toList())));
                break;
            case "002009": {
                JsonObject u = at.has("jid") || at.has("archiveId") ? target(at, "archiveId", "jid") : me;
                rep.d.add("userInfo", userInfo(u, me));
                if (v >= 3) {
                    List<String> common = set(friends, uid).stream().filter(set(friends, str(u, "archiveId"))::contains).collect(Collectors.toList());
                    rep.d.add("commonFriends", o("count", common.size(), "icons", arr(common.stream().limit(4).map(x -> new JsonPrimitive(str(users.get(x), "headIcon"))).collect(Collectors.toList()))));
                    rep.d.add("shop", u.has("shop") ? u.get("shop") : new JsonObject());
                    rep.d.add("func", arr(seed, "userFunc"));
                }
                break;
            }
            case "002012":
                for (String k : new String[]{"isPublic", "isPass"}) if (at.has(k)) me.addProperty(k, "1".equals(str(at, k)) ? "1" : "0");
                break;
            case "020010":
                rep.a = o("praise", userPraises.stream().filter(p -> str(p, "to").equals(uid)).count(), "score", num(me, "score"));
                break;
            // contacts and friends
            case "002007": {
                long uv = num(at, "userVersion");
                List<String> ids = uv <= 0 ? new ArrayList<>(set(friends, uid)) : changed(uid, "user+", uv);
                ids.retainAll(set(friends, uid));
                rep.d.add("addUserList", contacts(me, ids));
                rep.a.addProperty("userVersion", String.valueOf(VER.get()));
                break;
            }
            case "002008": {
                String q = str(at, "searchValue").trim().toLowerCase();
                if (q.isEmpty()) throw new Fail(1, "请输入搜索内容");
                rep.d.add("userList", arr(users.values().stream().filter(u -> u != me && (q.equals(str(u, "mobilePhone")) || q.equals(str(u, "archiveId"))
                        || str(u, "nickName").toLowerCase().contains(q) && "1".equals(str(u, "isPublic")))).limit(50).map(u -> userInfo(u, me)).collect(Collectors.toList())));
                break;
            }
            case "002010": {
                String other = str(target(at, "archiveId"), "archiveId");
                remarks.put(uid + "|" + other, str(at, "remarkName").trim());
                change(uid, "user+", other);
                break;
            }
            case "013001": {
                long t = System.currentTimeMillis();
                shakes.put(uid, t);
                Optional<String> other = shakes.entrySet().stream().filter(e -> !e.getKey().equals(uid) && t - e.getValue() < 10000).map(Map.Entry::getKey).findFirst();
                if (other.isPresent()) {
                    JsonObject u = users.get(other.get());
                    rep.d.add("info", o("dataid", str(u, "archiveId"), "title", str(u, "nickName"), "content", "也在摇一摇", "imageurl", str(u, "headIcon"),
                            "remark", str(u, "areaName"), "url", "", "type", 1));
                } else {
                    List<JsonElement> items = list(arr(seed, "shake")).stream().filter(e -> forLabel(e.getAsJsonObject(), num(at, "level1"))).collect(Collectors.toList());
                    if (items.isEmpty()) throw new Fail(1, "没有摇到，再试一次");
                    rep.d.add("info", items.get(RND.nextInt(items.size())));
                }
                break;
            }
            case "102001": {
                JsonObject u = target(at, "archiveId");
                rep.d = o("name", str(u, "nickName"), "summary", supply(u, 1).size() + " 条供应，" + supply(u, 2).size() + " 条求购", "icon", str(u, "headIcon"));
                break;
            }
            case "080001": {
                JsonObject u = target(at, "archiveId");
                rep.d.add("data", arr(supply(u, (int) num(at, "type")).stream().map(p -> {
                    JsonObject c = p.getAsJsonObject("content"), det = c.getAsJsonObject("detail");
                    JsonArray imgs = arr(c, "imgList");
                    return o("id", str(p, "id"), "title", str(det, "productName"), "content", str(det, "content"), "total", str(det, "total"),
                            "unitPrice", str(det, "unitPrice"), "area", str(c, "address"), "datetime", str(p, "createDate"), "available", true, "status_text", "",
                            "image", imgs.size() > 0 ? str(imgs.get(0).getAsJsonObject(), "smallImage") : "", "url", "", "isSelf", u == me);
                }).collect(Collectors.toList())));
                break;
            }
            case "002015": {
                JsonArray found = new JsonArray();
                for (String n : str(at, "mobileNums").split("[^0-9]+")) {
                    JsonObject u = n.length() >= 11 ? byPhone(n.substring(n.length() - 11)) : null;
                    if (n.length() >= 11) set(books, n.substring(n.length() - 11)).add(uid);
                    if (u != null && u != me) found.add(o("mobilePhone", n, "archiveId", str(u, "archiveId")));
                }
                rep.d.add("addressBookInfo", found);
                rep.a.addProperty("dataVersion", System.currentTimeMillis());
                break;
            }
            case "006001":
            case "002002": {
                JsonObject to = target(at, "archiveId", "jid");
                boolean added = addFriend(me, to, str(at, "remark"));
                if (!added && code.equals("002002")) {
                    friendRequest(me, to, "", "");
                    rep.m = "已发送好友请求";
                }
                rep.a.addProperty("isPass", added);
                break;
            }
            case "006002":
                friendRequest(me, target(at, "archiveId"), str(at, "verifyMessage"), str(at, "remark"));
                break;
            case "006003": {
                JsonObject req = requests.stream().filter(x -> str(x, "verifyId").equals(str(at, "verifyId")) && str(x, "to").equals(uid)).findFirst()
                        .orElseThrow(() -> new Fail(1, "好友请求不存在"));
                if (!"1".equals(str(req, "state"))) acceptRequest(me, req, str(at, "verifyRemark"));
                break;
            }
            case "006004": {
                JsonObject u = target(at, "archiveId");
                String other = str(u, "archiveId");
                set(friends, uid).remove(other);
                set(friends, other).remove(uid);
                change(uid, "user-", other);
                change(other, "user-", uid);
                Component.push(jid(me), jid(u), 5, o("type", 22, "content", ""));
                break;
            }
            case "006005":
                rep.d.add("verifyList", arr(requests.stream().filter(x -> str(x, "to").equals(uid)).map(x -> {
                    JsonObject f = users.get(str(x, "from"));
                    return o("verifyId", str(x, "verifyId"), "archiveId", str(f, "archiveId"), "fromArchiveId", str(f, "archiveId"), "jid", jid(f),
                            "nickName", str(f, "nickName"), "headIcon", str(f, "headIcon"), "mainUrl", str(f, "mainUrl"),
                            "verifyMessage", str(x, "verifyMessage"), "state", str(x, "state"), "datetime", str(x, "datetime"));
                }).collect(Collectors.toList())));
                break;
            case "006006": {
                int n = 0;
                for (String id : str(at, "archiveIds").split(",")) {
                    JsonObject u = users.get(id.trim());
                    if (u != null && u != me && !set(friends, uid).contains(id.trim()) && !addFriend(me, u, "")) friendRequest(me, u, "", "");
                    n += u == null ? 0 : 1;
                }
                me.addProperty("_interests", true);
                rep.m = n > 0 ? "已发送好友请求" : "";
                break;
            }
            case "002025": {
                JsonObject u = target(at, "archiveId", "jid");
                rep.d.add("infos", arr(set(friends, uid).stream().filter(set(friends, str(u, "archiveId"))::contains).map(users::get)
                        .map(x -> o("archiveId", str(x, "archiveId"), "icon", str(x, "headIcon").isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(str(x, "headIcon")))).collect(Collectors.toList())));
                break;
            }
            case "014001":
            case "014002": {
                String other = str(target(at, "blackId"), "archiveId");
                if (code.equals("014001") ? set(black, uid).add(other) : set(black, uid).remove(other)) change(uid, code.equals("014001") ? "black+" : "black-", other);
                break;
            }
            case "016001": {
                String to = str(target(at, "toId"), "archiveId");
                if (to.equals(uid)) throw new Fail(1, "不能给自己点赞");
                if (praisedToday(uid, to)) throw new Fail(1, "今天已经赞过了");
                userPraises.add(o("from", uid, "to", to, "anonymous", str(at, "anonymous"), "remark", str(at, "remark"), "date", now()));
                me.addProperty("score", num(me, "score") + 1);
                break;
            }
            case "016002": {
                String to = str(target(at, "toId"), "archiveId");
                rep.a = o("canPraise", !to.equals(uid) && !praisedToday(uid, to), "isPraised", praisedToday(uid, to));
                break;
            }
            case "016003": {
                boolean sent = "2".equals(str(at, "type"));
                List<JsonObject> list = userPraises.stream().filter(p -> str(p, sent ? "from" : "to").equals(uid)).collect(Collectors.toList());
                Collections.reverse(list);
                int page = (int) Math.max(1, num(at, "page"));
                rep.d = o("count", list.size(), "praiseList", arr(list.stream().skip((page - 1) * 20L).limit(20).map(p -> {
                    JsonObject u = users.get(str(p, sent ? "to" : "from"));
                    boolean anon = !sent && "1".equals(str(p, "anonymous"));
                    return o("archiveId", anon ? "" : str(u, "archiveId"), "name", anon ? "匿名用户" : str(u, "nickName"), "headIcon", anon ? "" : str(u, "headIcon"),
                            "date", minutes(num(p, "date")), "remark", str(p, "remark"), "anonymous", str(p, "anonymous"));
                }).collect(Collectors.toList())));
                break;
            }
            // chat rooms
            case "002004": {
                long rv = num(at, "roomVersion");
                List<String> mine = rooms.keySet().stream().filter(id -> set(members, id).contains(uid)).collect(Collectors.toList());
                List<String> add = rv <= 0 ? mine : changed(uid, "room+", rv);
                add.retainAll(mine);
                rep.d.add("addRoomList", arr(add.stream().map(id -> room(id, me)).collect(Collectors.toList())));
                rep.d.add("delRoomList", arr((rv <= 0 ? List.<String>of() : changed(uid, "room-", rv)).stream().filter(x -> !mine.contains(x)).map(id -> o("roomId", id)).collect(Collectors.toList())));
                rep.a.addProperty("roomVersion", String.valueOf(VER.get()));
                break;
            }
            case "002005": {
                String id = str(at, "roomId");
                if (!rooms.containsKey(id)) throw new Fail(1, "房间已经解散");
                if (!set(members, id).contains(uid)) throw new Fail(1, "您不是房间成员");
                rep.d.add("peopleList", people(id, me));
                rep.d.add("room", room(id, me));
                rep.d.add("fileList", arr(roomFiles.getOrDefault(id, List.of()).stream().map(f -> {
                    JsonObject c = f.deepCopy();
                    c.addProperty("isOwn", str(f, "jid").equals(jid(me)) ? "1" : "0");
                    return c;
                }).collect(Collectors.toList())));
                break;
            }
            case "002006": {
                String id = str(at, "roomId");
                if (!rooms.containsKey(id)) throw new Fail(1, "房间已经解散");
                try {
                    String icon = StandIn.grid(set(members, id).stream().map(x -> str(users.get(x), "headIcon")).collect(Collectors.toList()));
                    rooms.get(id).addProperty("roomIcon", icon);
                    rep.a.addProperty("roomIcon", icon);
                } catch (java.io.IOException e) {
                    throw new Fail(1, "生成群头像失败");
                }
                break;
            }
            // circles
            case "024006":
                rep.d.add("circleList", arr(set(joined, uid).stream().map(circles::get).map(c -> circle(c, me)).collect(Collectors.toList())));
                break;
            case "024005": {
                long l1 = num(at, "level1"), after = num(at, "circleId");
                rep.d.add("circleList", arr(circles.values().stream().filter(c -> "1".equals(str(at, "type"))
                        ? forLabel(c, l1) && !set(joined, uid).contains(str(c, "circleId")) : num(c, "circleId") > after)
                        .limit(20).map(c -> circle(c, me)).collect(Collectors.toList())));
                break;
            }
            case "024003":
            case "020008": {
                JsonObject c = circles.get(str(at, code.equals("024003") ? "id" : "circleId"));
                if (c == null) throw new Fail(1, "圈子不存在");
                if (code.equals("024003") && set(joined, uid).add(str(c, "circleId"))) change(uid, "circle+", str(c, "circleId"));
                rep.d = circle(c, me);
                break;
            }
            case "020001": {
                String circleId = str(at, "circleId");
                if (!circles.containsKey(circleId)) throw new Fail(1, "圈子不存在");
                JsonObject detail = dm.has("detail") ? dm.getAsJsonObject("detail") : new JsonObject();
                if (str(detail, "content").trim().isEmpty() && str(detail, "title").trim().isEmpty() && str(detail, "productName").isEmpty()
                        && str(detail, "shareUrl").isEmpty() && arr(dm, "imgList").size() == 0) throw new Fail(1, "请输入内容");
                JsonArray imgs = new JsonArray();
                for (JsonElement e : arr(dm, "imgList")) {
                    JsonObject i = e.getAsJsonObject();
                    imgs.add(o("postImage", str(i, "bImg"), "smallImage", str(i, "sImg"), "bImg", str(i, "bImg"), "sImg", str(i, "sImg")));
                }
                JsonObject content = dm.deepCopy();
                content.add("imgList", imgs);
                if (!detail.has("textType")) detail.addProperty("textType", str(detail, "title").isEmpty() ? 1 : 2);
                content.add("detail", detail);
                content.addProperty("circleName", str(circles.get(circleId), "circleName"));
                String id = StandIn.id();
                posts.put(id, o("id", id, "circleId", circleId, "ownerId", uid, "postType", num(at, "postType"), "createDate", now(), "content", content));
                me.addProperty("score", num(me, "score") + 2);
                rep.a.addProperty("postId", Long.parseLong(id)); // numbers: the app reads them with toString()
                rep.m = "发布成功，积分+2";
                break;
            }
            case "020002": {
                // archiveId names the posts' author only on the my/friend post lists (they page by currentPage); partType 1 there: the author's collected posts
                String cid = str(at, "circleId"), owner = at.has("currentPage") ? str(at, "archiveId") : "";
                Set<String> kept = "1".equals(str(at, "partType")) ? collects.getOrDefault(owner, Map.of()).values().stream()
                        .filter(c -> !c.has("_deleted")).map(c -> str(c, "resourceId")).collect(Collectors.toSet()) : null;
                long cursor = "1".equals(str(at, "pushType")) ? Long.MAX_VALUE : num(at, "postVersion") <= 0 ? Long.MAX_VALUE : num(at, "postVersion");
                List<JsonObject> list = posts.values().stream().filter(p -> !p.has("deleted"))
                        .filter(p -> kept != null ? kept.contains(str(p, "id")) : !owner.isEmpty() ? str(p, "ownerId").equals(owner) : cid.isEmpty() || cid.equals("-1")
                                ? set(joined, uid).contains(str(p, "circleId")) || str(p, "ownerId").equals(uid) : str(p, "circleId").equals(cid))
                        .filter(p -> num(p, "createDate") < cursor).sorted(Comparator.comparingLong(p -> -num(p, "createDate"))).collect(Collectors.toList());
                rep.d.add("postList", arr(list.stream().limit(10).map(p -> listItem(p, me)).collect(Collectors.toList())));
                rep.d.add("topList", new JsonArray());
                rep.d.addProperty("circleName", circles.containsKey(cid) ? str(circles.get(cid), "circleName") : "");
                break;
            }
            case "020005":
                post(str(at, "postId"));
                if (str(at, "reason").isEmpty()) throw new Fail(1, "请选择举报原因");
                reports.add(o("postId", str(at, "postId"), "from", uid, "reason", str(at, "reason"), "content", str(at, "content"), "date", now()));
                StandIn.log("report of post " + str(at, "postId") + ": " + str(at, "reason"));
                rep.m = "举报成功";
                break;
            case "020007": {
                String key = ("2".equals(str(at, "praiseType")) ? "c" : "p") + str(at, "targetId");
                List<JsonElement> all = list(praiseList(key));
                int from = 0;
                for (int i = 0; i < all.size(); i++) if (str(all.get(i).getAsJsonObject(), "archiveId").equals(str(at, "lastPraiseId"))) from = i + 1;
                rep.d.add("praiseList", arr(all.subList(from, Math.min(all.size(), from + 36))));
                break;
            }
            case "024004":
                if (set(joined, uid).remove(str(at, "id"))) change(uid, "circle-", str(at, "id"));
                break;
            case "050001": {
                String aid = "a" + str(at, "id");
                long last = num(at, "lastCommentId");
                rep.d.add("commentList", arr(comments.values().stream().filter(c -> str(c, "postId").equals(aid) && (last <= 0 || num(c, "id") < last))
                        .sorted(Comparator.comparingLong(c -> -num(c, "id"))).limit(20).map(c -> review(c, me)).collect(Collectors.toList())));
                break;
            }
            case "050002": {
                if (str(at, "id").isEmpty() || str(at, "content").trim().isEmpty()) throw new Fail(1, "请输入评论内容");
                String id = StandIn.id();
                comments.put(id, o("id", id, "postId", "a" + str(at, "id"), "archiveId", uid, "content", str(at, "content"), "createDate", now(), "replies", new JsonArray()));
                Component.articleCommented(me, str(at, "id"), str(at, "content"));
                rep.a.addProperty("id", id);
                break;
            }
            case "050003":
            case "050004":
            case "050005": {
                JsonObject c = comments.get(str(at, code.equals("050004") ? "targetId" : "commentId"));
                if (c == null || !str(c, "postId").startsWith("a")) throw new Fail(1, "评论已删除");
                if (code.equals("050003")) {
                    JsonObject to = users.getOrDefault(str(at, "toReplyArchiveId"), users.get(str(c, "archiveId")));
                    String id = StandIn.id();
                    c.getAsJsonArray("replies").add(o("id", id, "content", str(at, "content"), "parentReplyId", str(at, "parentReplyId"), "replyArchiveId", uid,
                            "replyName", str(me, "nickName"), "toReplyArchiveId", str(to, "archiveId"), "toReplyName", str(to, "nickName")));
                    rep.a.addProperty("id", id);
                } else if (code.equals("050004")) {
                    if (!set(praises, "c" + str(c, "id")).add(uid)) set(praises, "c" + str(c, "id")).remove(uid);
                } else {
                    if (!str(c, "archiveId").equals(uid)) throw new Fail(1, "无权删除该评论");
                    comments.remove(str(c, "id"));
                }
                break;
            }
            case "020003": {
                JsonObject p = post(str(at, "id"));
                if (!str(p, "ownerId").equals(uid)) throw new Fail(1, "只能删除自己的帖子");
                p.addProperty("deleted", true);
                rep.a.addProperty("id", num(p, "id")); // the feed and my posts read A, the post list and details D
                rep.d.addProperty("id", num(p, "id"));
                break;
            }
            case "020004": {
                JsonObject p = post(str(at, "postId"));
                JsonObject u = users.get(str(p, "ownerId"));
                List<JsonObject> cs = comments.values().stream().filter(c -> str(c, "postId").equals(str(p, "id"))).collect(Collectors.toList());
                JsonObject postInfo = o("id", str(p, "id"), "ownerId", str(u, "archiveId"), "nickName", str(u, "nickName"), "headIcon", str(u, "headIcon"),
                        "levelImage", str(u, "levelImage"), "authentication", str(u, "authentication"), "createDate", str(p, "createDate"),
                        "postType", num(p, "postType"), "postTypeName", typeName(p), "praised", set(praises, "p" + str(p, "id")).contains(uid),
                        "commentTotal", cs.size(), "circleId", str(p, "circleId"), "content", p.get("content"));
                rep.d.add("postDetail", o("post", postInfo, "praise", arr(list(praiseList("p" + str(p, "id"))).subList(0, Math.min(36, set(praises, "p" + str(p, "id")).size()))),
                        "comment", arr(cs.stream().skip(Math.max(0, cs.size() - 5)).map(c -> review(c, me)).collect(Collectors.toList()))));
                break;
            }
            case "020006": {
                String pid = str(at, "postId");
                long last = num(at, "lastCommentId");
                post(pid);
                rep.d.add("commentList", arr(comments.values().stream().filter(c -> str(c, "postId").equals(pid) && (last <= 0 || num(c, "id") < last))
                        .sorted(Comparator.comparingLong(c -> -num(c, "id"))).limit(20).map(c -> review(c, me)).collect(Collectors.toList())));
                break;
            }
            case "021001": {
                JsonObject p = post(str(at, "postId"));
                if (str(at, "content").trim().isEmpty()) throw new Fail(1, "请输入评论内容");
                String id = StandIn.id();
                comments.put(id, o("id", id, "postId", str(p, "id"), "archiveId", uid, "content", str(at, "content"), "createDate", now(), "replies", new JsonArray()));
                trend(me, str(p, "ownerId"), 1, p, id, str(at, "content"));
                rep.a.addProperty("id", id);
                break;
            }
            case "022001": {
                JsonObject c = comments.get(str(at, "commentId"));
                if (c == null) throw new Fail(1, "评论已删除");
                JsonObject to = users.get(str(at, "toReplyArchiveId").isEmpty() ? str(c, "archiveId") : str(at, "toReplyArchiveId"));
                String id = StandIn.id();
                c.getAsJsonArray("replies").add(o("id", id, "content", str(at, "content"), "parentReplyId", str(at, "parentReplyId"), "replyArchiveId", uid,
                        "replyName", str(me, "nickName"), "toReplyArchiveId", str(to, "archiveId"), "toReplyName", str(to, "nickName")));
                trend(me, str(to, "archiveId"), 2, post(str(c, "postId")), str(c, "id"), str(at, "content"));
                rep.a.addProperty("id", id);
                break;
            }
            case "021002": {
                JsonObject c = comments.get(str(at, "commentId"));
                if (c == null) throw new Fail(1, "评论已删除");
                if (!str(c, "archiveId").equals(uid) && !str(posts.get(str(c, "postId")), "ownerId").equals(uid)) throw new Fail(1, "无权删除该评论");
                comments.remove(str(c, "id"));
                rep.d.addProperty("commentId", str(c, "id"));
                break;
            }
            case "023001": {
                boolean isPost = !"2".equals(str(at, "postPraiseType"));
                String id = str(at, "targetId");
                JsonObject target = isPost ? post(id) : comments.get(id);
                if (target == null) throw new Fail(1, "评论已删除");
                Set<String> ps = set(praises, (isPost ? "p" : "c") + id);
                if (!ps.remove(uid)) {
                    ps.add(uid);
                    if (isPost) trend(me, str(target, "ownerId"), 3, target, "", "");
                }
                break;
            }
            // public accounts
            case "007014": {
                Optional<JsonObject> a = accounts.values().stream().filter(x -> !set(follows, uid).contains(str(x, "accountId")) && !"1".equals(str(x, "isService"))).findFirst();
                a.ifPresent(x -> rep.d.add("account", o("accountId", str(x, "accountId"), "summary", str(x, "accountIntro"), "name", str(x, "accountName"), "icon", str(x, "accountIcon"))));
                break;
            }
            case "007010":
            case "007003":
            case "007009": {
                JsonObject a = acct(str(at, "accountId"));
                if (!code.equals("007009") && set(follows, uid).add(str(a, "accountId"))) {
                    change(uid, "acct+", str(a, "accountId"));
                    Component.push(str(a, "accountId") + "@" + Component.host(), jid(me), 3, o("type", 8, "publicId", str(a, "accountId"),
                            "content", o("accountId", str(a, "accountId"), "menulist", arr(a, "menulist")).toString()));
                }
                if (!code.equals("007003")) rep.d = followed(a, me);
                break;
            }
            case "007004": {
                JsonObject a = acct(str(at, "accountId"));
                if ("0".equals(str(a, "accountForce"))) throw new Fail(1, "该公众号不能取消关注");
                if (set(follows, uid).remove(str(a, "accountId"))) change(uid, "acct-", str(a, "accountId"));
                break;
            }
            case "002001":
                rep.a = me == null ? o("state", "0") : o("state", "0", "webLoginName", str(me, "loginName"));
                break;
            // labels and home
            case "003009":
                rep.d = seed.getAsJsonObject("labels").deepCopy();
                break;
            case "003010": {
                long l1 = num(at, "label1"), l2 = num(at, "label2");
                JsonArray add = new JsonArray(), del = new JsonArray();
                for (JsonObject c : circles.values()) {
                    boolean fits = forLabel(c, l1), in = me != null && set(joined, uid).contains(str(c, "circleId"));
                    if (fits && !in) add.add(circle(c, me));
                    if (!fits && in && num(c, "level1") != 0) del.add(circle(c, me));
                    if (me != null && fits) set(joined, uid).add(str(c, "circleId"));
                    if (me != null && !fits && num(c, "level1") != 0) set(joined, uid).remove(str(c, "circleId"));
                }
                if (me != null) {
                    me.addProperty("level1", l1);
                    me.addProperty("level2", l2);
                }
                rep.d.add("addCircle", add);
                rep.d.add("deleteCircle", del);
                break;
            }
            case "101001": {
                JsonObject label = labelOf(num(at, "level1"), num(at, "level2"));
                rep.a = o("product", str(label, "product"), "iconSelect", str(label, "iconSelect"), "iconUnselect", str(label, "iconUnselect"));
                rep.d.add("template", arr(list(arr(seed, "homeTemplate")).stream()
                        .filter(e -> !e.getAsJsonObject().has("level2") || num(e.getAsJsonObject(), "level2") == num(at, "level2")).map(e -> {
                    JsonObject t = e.getAsJsonObject().deepCopy();
                    if (str(t, "type").equals("x_news")) t = o("type", "x_news", "title", "资讯", "page", nextPage(num(at, "level1"), 1), "data", news(num(at, "level1"), 1));
                    return t;
                }).collect(Collectors.toList())));
                break;
            }
            case "060001": {
                int page = (int) Math.max(1, num(at, "page"));
                rep.d.add("data", news(num(at, "level1"), page));
                rep.d.addProperty("title", "资讯");
                rep.a.addProperty("page", nextPage(num(at, "level1"), page));
                break;
            }
            case "101002": {
                double lat = Double.parseDouble(str(at, "lat").isEmpty() ? "0" : str(at, "lat")), lng = Double.parseDouble(str(at, "lng").isEmpty() ? "0" : str(at, "lng"));
                rep.d.add("shopList", arr(points(null).stream().sorted(Comparator.comparingDouble(p -> dist(p, lat, lng))).limit(10)
                        .map(p -> o("name", str(p, "tips"), "icon", str(p, "icon"), "url", str(p, "url"))).collect(Collectors.toList())));
                rep.d.add("infos", arr(seed, "serverFunctions"));
                break;
            }
            case "090001": {
                double n = dbl(at, "northeastLat", 90), e = dbl(at, "northeastLng", 180), so = dbl(at, "southwestLat", -90), w = dbl(at, "southwestLng", -180);
                rep.d.add("points", arr(points(str(at, "type")).stream().filter(p -> dbl(p, "lat", 0) <= n && dbl(p, "lat", 0) >= so && dbl(p, "lng", 0) <= e && dbl(p, "lng", 0) >= w)
                        .sorted(Comparator.comparingDouble(p -> dist(p, dbl(at, "lat", 0), dbl(at, "lng", 0)))).limit(50).collect(Collectors.toList())));
                break;
            }
            case "090002": {
                JsonObject p = points(null).stream().filter(x -> str(x, "id").equals(str(at, "id")) && str(x, "sid").equals(str(at, "sid"))).findFirst()
                        .orElseThrow(() -> new Fail(1, "该服务点不存在"));
                rep.d = p.has("detail") ? p.getAsJsonObject("detail").deepCopy() : o("title", str(p, "tips"));
                rep.d.addProperty("isSelf", false);
                break;
            }
            // ads, version, QR
            case "010002": {
                long l1 = num(at, "level1"), l2 = num(at, "level2");
                JsonObject ad = seed.getAsJsonObject("splashAds");
                boolean fresh = !str(ad, "datetime").equals(str(at, "datetime"));
                rep.a = o("datetime", str(ad, "datetime"), "height", num(ad, "height"), "width", num(ad, "width"));
                rep.d.add("adList", arr(fresh ? list(arr(ad, "adList")).stream().filter(x -> (num(x.getAsJsonObject(), "level1") == 0 || num(x.getAsJsonObject(), "level1") == l1)
                        && (l2 <= 0 || num(x.getAsJsonObject(), "level2") == 0 || num(x.getAsJsonObject(), "level2") == l2)).collect(Collectors.toList()) : List.of()));
                break;
            }
            case "004001": {
                JsonObject ad = seed.getAsJsonObject("msgAd");
                rep.d = ad.deepCopy();
                rep.a = o("height", num(ad, "height"), "width", num(ad, "width"));
                break;
            }
            case "007006": {
                JsonObject ver = seed.getAsJsonObject("version");
                // versionId carries the device ("<maker> <model>; Android <n>"); the app's version is in its User-Agent "OAConnect/<version>"
                java.util.regex.Matcher ua = java.util.regex.Pattern.compile("OAConnect/([0-9.]+)").matcher(agent);
                at.addProperty("versionId", ua.find() ? ua.group(1) : "0");
                if (compareVersions(str(at, "versionId"), str(ver, "newVersion")) >= 0) throw new Fail(1, "已是最新版本");
                rep.a = o("appUrl", str(ver, "appUrl"), "newVersion", str(ver, "newVersion"), "desc", str(ver, "desc"),
                        "force", compareVersions(str(at, "versionId"), str(ver, "minVersion")) < 0 ? "1" : "0");
                break;
            }
            case "011001":
            case "011002": {
                String c = str(at, "code");
                if (code.equals("011002") && users.containsKey(c)) rep.a = o("type", "person", "id", c);
                else if (code.equals("011001") && accounts.containsKey(c)) rep.a = o("type", "public", "id", c);
                else throw new Fail(2, "无法识别的二维码");
                break;
            }
            case "": { // the link of a copied chain code (MainActivity request 100): the card it stands for
                JsonObject n = arr(seed, "news").get(0).getAsJsonObject();
                rep.a = o("imgUrl", str(n, "image"), "text1", "智农链", "text2", str(n, "title"), "text3", str(n, "summary"), "openUrl", str(n, "url"));
                break;
            }
            // collections
            case "026001": {
                Map<String, JsonObject> mine = collects.computeIfAbsent(uid, x -> new LinkedHashMap<>());
                for (JsonElement e : arr(dm, "collect")) {
                    JsonObject c = e.getAsJsonObject().deepCopy();
                    if (str(c, "collectID").isEmpty()) throw new Fail(1, "收藏数据不完整");
                    JsonObject data = c.has("data") && c.get("data").isJsonObject() ? c.getAsJsonObject("data") : new JsonObject();
                    for (String k : new String[]{"imgUrl", "siteUrl", "content1", "content2"}) if (data.has(k) && !c.has(k)) c.add(k, data.get(k));
                    if (data.has("id") && !c.has("resourceId")) c.add("resourceId", data.get("id"));
                    c.addProperty("_ver", VER.incrementAndGet());
                    mine.put(str(c, "collectID"), c);
                }
                rep.m = "收藏成功";
                break;
            }
            case "026002": {
                long since = num(at, "datetime");
                Map<String, JsonObject> mine = collects.computeIfAbsent(uid, x -> new LinkedHashMap<>());
                rep.d.add("collect", arr(mine.values().stream().filter(c -> !c.has("_deleted") && num(c, "_ver") > since && (!at.has("collectID") || str(c, "collectID").equals(str(at, "collectID"))))
                        .map(c -> { JsonObject x = c.deepCopy(); x.remove("_ver"); return x; }).collect(Collectors.toList())));
                rep.d.add("delete", arr(mine.values().stream().filter(c -> c.has("_deleted") && num(c, "_ver") > since && since > 0).map(c -> o("collectID", str(c, "collectID"))).collect(Collectors.toList())));
                rep.a.addProperty("datetime", String.valueOf(VER.get()));
                break;
            }
            case "026003": {
                JsonObject c = collects.computeIfAbsent(uid, x -> new LinkedHashMap<>()).get(str(at, "collectID"));
                if (c == null || c.has("_deleted")) throw new Fail(1, "收藏不存在");
                c.addProperty("_deleted", true);
                c.addProperty("_ver", VER.incrementAndGet());
                break;
            }
            // cover images, share, stats
            case "027004": {
                int page = (int) Math.max(1, num(at, "page"));
                JsonArray owned = arr(me, "_covers");
                rep.d.add("infos", arr(list(arr(seed, "covers")).stream().skip((page - 1) * 20L).limit(20).map(e -> {
                    JsonObject c = e.getAsJsonObject().deepCopy();
                    c.addProperty("status", owned.contains(new JsonPrimitive(str(c, "id"))) ? 1 : 0);
                    return c;
                }).collect(Collectors.toList())));
                break;
            }
            case "027001":
            case "027003": {
                JsonObject c = list(arr(seed, "covers")).stream().map(JsonElement::getAsJsonObject).filter(x -> str(x, "id").equals(str(at, "id"))).findFirst()
                        .orElseThrow(() -> new Fail(1, "封面不存在"));
                JsonArray owned = arr(me, "_covers");
                boolean has = owned.contains(new JsonPrimitive(str(c, "id")));
                if (code.equals("027001") && !has) {
                    if (num(me, "score") < num(c, "price")) throw new Fail(1, "积分不足");
                    me.addProperty("score", num(me, "score") - num(c, "price"));
                    owned.add(str(c, "id"));
                    me.add("_covers", owned);
                } else if (code.equals("027003")) {
                    if (!has && num(c, "price") > 0) throw new Fail(1, "请先兑换该封面");
                    me.addProperty("backgroundImage", str(c, "imageUrl"));
                }
                break;
            }
            case "027002":
                if (str(at, "backgroundImg").isEmpty()) throw new Fail(1, "请先上传图片");
                me.addProperty("backgroundImage", str(at, "backgroundImg"));
                break;
            case "017001":
                me.addProperty("score", num(me, "score") + 1);
                rep.a = o("integralTip", "分享成功，积分+1", "growthTip", "成长值+1");
                break;
            case "025008": {
                String bucket = str(at, "bucket").isEmpty() ? "mobile-image" : str(at, "bucket");
                JsonObject policy = o("scope", bucket, "deadline", System.currentTimeMillis() / 1000 + 3600, "type", str(at, "type"), "queueName", str(at, "queueName"));
                String token = "standin:" + hex(10) + ":" + Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
                qiniuTokens.put(token, policy);
                rep.a.addProperty("token", token);
                break;
            }
            case "111111":
                StandIn.log("app statistics: " + str(at, "param"));
                break;
            default:
                throw new Fail(1, "不支持的请求 " + code);
        }
    }

    /** A user's supply (type 1: supply posts) or demand (type 2: buy posts) in the circles. */
    static List<JsonObject> supply(JsonObject u, int type) {
        return posts.values().stream().filter(p -> !p.has("deleted") && str(p, "ownerId").equals(str(u, "archiveId")) && num(p, "postType") == (type == 2 ? 4 : 5))
                .sorted(Comparator.comparingLong(p -> -num(p, "createDate"))).collect(Collectors.toList());
    }

    /** One page (10 items) of the label's news, in the fields the home news block reads. */
    static JsonArray news(long l1, int page) {
        return arr(list(arr(seed, "news")).stream().map(JsonElement::getAsJsonObject).filter(e -> forLabel(e, l1)).skip((page - 1) * 10L).limit(10)
                .map(e -> o("infoId", str(e, "id"), "infoTitle", str(e, "title"), "imgUrl", str(e, "image"), "linkUrl", str(e, "url"))).collect(Collectors.toList()));
    }

    /** The page after this one of the label's news; after the last, the first again (the home block's 换一换 goes round). */
    static int nextPage(long l1, int page) {
        return page * 10L < list(arr(seed, "news")).stream().filter(e -> forLabel(e.getAsJsonObject(), l1)).count() ? page + 1 : 1;
    }

    /** A seed news or shake item by id, shown as a web page under /page/. */
    static JsonObject page(String id) {
        for (String k : new String[]{"news", "shake"})
            for (JsonElement e : arr(seed, k)) if (id.equals(str(e.getAsJsonObject(), "id")) || id.equals(str(e.getAsJsonObject(), "dataid"))) return e.getAsJsonObject();
        return null;
    }

    static boolean praisedToday(String from, String to) {
        long day = System.currentTimeMillis() / 86400000L;
        return userPraises.stream().anyMatch(p -> str(p, "from").equals(from) && str(p, "to").equals(to) && num(p, "date") / 86400000L == day);
    }

    static JsonObject labelOf(long l1, long l2) {
        JsonObject found = new JsonObject();
        for (JsonElement e : arr(seed.getAsJsonObject("labels"), "infos")) {
            JsonObject l = e.getAsJsonObject();
            if (num(l, "id") != l1) continue;
            found = l;
            for (JsonElement c : arr(l, "children")) if (num(c.getAsJsonObject(), "id") == l2) found = c.getAsJsonObject();
        }
        return found;
    }

    static List<JsonObject> points(String type) {
        return list(arr(seed, "mapPoints")).stream().map(JsonElement::getAsJsonObject)
                .filter(p -> type == null || type.isEmpty() || str(p, "type").equals(type)).collect(Collectors.toList());
    }

    static double dbl(JsonObject j, String k, double def) {
        try {
            return Double.parseDouble(str(j, k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double dist(JsonObject p, double lat, double lng) {
        return Math.hypot(dbl(p, "lat", 0) - lat, (dbl(p, "lng", 0) - lng) * Math.cos(Math.toRadians(lat)));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\."), y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }
}
