/*
 * Each name in component.hosts gets its own thread, which connects to the local component port,
 * completes the handshake and reads stanzas until the link fails, then retries a second later.
 * Incoming stanzas go to stanza: tap notes fill sentBy, receipts (body 7) are relayed to the
 * recorded sender, and group (body 2) or public-account (body 3) messages change the shared Api
 * maps while holding the Api class monitor. All outgoing messages go through send, which writes
 * only on the first host's stream, so nothing is delivered until that host's handshake has been
 * accepted.
 */
package standin;

/*
 * Stand-in server, part 2: the XMPP server component (XEP-0114) the app's groups, receipts, public accounts
 * and pushes need, connected to Prosody's component port under each name of component.hosts (the app's
 * COMPONENT_HOST and COMPONENT_NAME). Stanzas are the app's: a chat message whose <body> is the style code
 * (1 chat, 2 group, 3 public, 4 notify, 5 normal, 7 received) and whose <nxin xmlns="www.nxin.com"> holds one
 * child per field. Prosody's mod_nxin_tap tells it who sent each one-to-one message, so receipts reach them.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.stream.Collectors;

import static standin.Api.*;

public class Component {
    /**
     * Host name to the output stream of its live connection; a host is added only after the server
     * accepts its handshake and removed when its connection loop ends; every access locks the map
     * itself.
     */
    static final Map<String, OutputStream> outs = new HashMap<>();
    /**
     * Message id to sender JID, taken from tap notes; the access-ordered-by-insertion map evicts
     * its oldest entry past 20000, so a receipt for a message that old finds no sender and is
     * dropped.
     */
    static final Map<String, String> sentBy = Collections.synchronizedMap(new LinkedHashMap<String, String>() {
        protected boolean removeEldestEntry(Map.Entry<String, String> e) {
            return size() > 20000;
        }
    });

    /**
     * Comma-separated and not trimmed, so a space after a comma becomes part of the next name.
     */
    static String[] hosts() {
        return System.getProperty("component.hosts", "component.im.company.example,component").split(",");
    }

    /**
     * The first host is the one send writes on, the bare address of group messages and the domain
     * of public-account JIDs; receipts are sent from the last host instead.
     */
    static String host() {
        return hosts()[0];
    }

    /**
     * Each pass of the loop is one connection: run returns only by throwing, the failure is
     * logged, the host leaves outs so send drops rather than writes to a dead socket, and an
     * interrupt during the one-second pause ends the thread.
     */
    static void start() {
        for (String h : hosts()) {
            Thread t = new Thread(() -> {
                while (true) {
                    try {
                        run(h);
                    } catch (Exception e) {
                        StandIn.log("component " + h + ": " + e);
                    }
                    synchronized (outs) {
                        outs.remove(h);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }, "component-" + h);
            // Non-daemon, so these threads keep the JVM running.
            t.setDaemon(false);
            t.start();
        }
    }

    /** A parsed stanza: name, attributes, children, text. */
    static class El {
        String name, text = "";
        Map<String, String> at = new HashMap<>();
        List<El> kids = new ArrayList<>();

        /**
         * First child with that local name, or null; namespaces are not compared.
         */
        El kid(String n) {
            return kids.stream().filter(k -> k.name.equals(n)).findFirst().orElse(null);
        }
    }

    /**
     * Must be called with the reader on a START_ELEMENT and consumes through its matching
     * END_ELEMENT, recursing for children; text collects only character data directly inside this
     * element, with no trimming.
     */
    static El read(XMLStreamReader x) throws Exception {
        El e = new El();
        e.name = x.getLocalName();
        for (int i = 0; i < x.getAttributeCount(); i++) e.at.put(x.getAttributeLocalName(i), x.getAttributeValue(i));
        // The namespace is kept under "xmlns" so callers can test it like an attribute.
        if (x.getNamespaceURI() != null) e.at.putIfAbsent("xmlns", x.getNamespaceURI());
        StringBuilder text = new StringBuilder();
        while (true) {
            int ev = x.next();
            if (ev == XMLStreamConstants.START_ELEMENT) e.kids.add(read(x));
            else if (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA) text.append(x.getText());
            else if (ev == XMLStreamConstants.END_ELEMENT) break;
        }
        e.text = text.toString();
        return e;
    }

    static void run(String h) throws Exception {
        // component.port must be set: without it the unboxing throws, and start logs and retries
        // every second.
        try (Socket sock = new Socket("127.0.0.1", Integer.getInteger("component.port"))) {
            OutputStream out = sock.getOutputStream();
            write(out, "<stream:stream xmlns='jabber:component:accept' xmlns:stream='http://etherx.jabber.org/streams' to='" + h + "'>");
            XMLInputFactory f = XMLInputFactory.newInstance();
            f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            XMLStreamReader x = f.createXMLStreamReader(sock.getInputStream(), "UTF-8");
            // Skips to the opening stream element, whose id attribute seeds the handshake.
            while (x.next() != XMLStreamConstants.START_ELEMENT) { }
            String sid = x.getAttributeValue(null, "id");
            // XEP-0114 handshake: lowercase hex SHA-1 of the stream id followed by the shared
            // secret, 40 characters; each byte is masked first, so byte -1 prints as "ff" rather
            // than a signed value.
            byte[] dig = MessageDigest.getInstance("SHA-1").digest((sid + System.getProperty("component.secret", "")).getBytes(StandardCharsets.UTF_8));
            StringBuilder hs = new StringBuilder();
            for (byte b : dig) hs.append(String.format("%02x", b & 0xff));
            write(out, "<handshake>" + hs + "</handshake>");
            while (true) {
                int ev = x.next();
                // read consumes each stanza's own end tag, so an END_ELEMENT here can only be the
                // closing stream tag; ending the connection this way makes start reconnect.
                if (ev == XMLStreamConstants.END_DOCUMENT || ev == XMLStreamConstants.END_ELEMENT) throw new IOException("stream closed");
                if (ev != XMLStreamConstants.START_ELEMENT) continue;
                El st = read(x);
                // Registering only on the handshake reply means sends made before acceptance are
                // dropped instead of being written to a stream the server would reject.
                if (st.name.equals("handshake")) {
                    synchronized (outs) {
                        outs.put(h, out);
                    }
                    StandIn.log("component " + h + " connected");
                } else if (st.name.equals("error")) {
                    throw new IOException("stream error " + st.kids.stream().map(k -> k.name).collect(Collectors.toList()));
                } else {
                    // A failing stanza is only printed, so one bad message does not drop the
                    // connection.
                    try {
                        stanza(h, st);
                    } catch (Exception e) {
                        e.printStackTrace(System.out);
                    }
                }
            }
        }
    }

    static void write(OutputStream out, String s) throws IOException {
        // Locks the stream so the component thread and other callers of send never interleave the
        // bytes of two stanzas.
        synchronized (out) {
            out.write(s.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    static String esc(String s) {
        // "&" must be replaced first; otherwise the "&" of entities made by later replacements
        // would be escaped again ("<" would become "&amp;lt;").
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    static String bare(String jid) {
        // Drops the resource: "u@h/phone" gives "u@h", null gives "".
        return jid == null ? "" : jid.contains("/") ? jid.substring(0, jid.indexOf('/')) : jid;
    }

    /** Sends one app message (style code as body, fields as nxin children) from the main component host. */
    static void send(String from, String to, String id, int body, Map<String, String> fields) {
        StringBuilder s = new StringBuilder("<message from='" + esc(from == null ? host() : from) + "' to='" + esc(to) + "' type='chat' id='"
                + esc(id == null ? "s" + StandIn.id() : id) + "'><body>" + body + "</body><nxin xmlns='www.nxin.com'>");
        // Adds a stamp to the caller's map when it has none; fields with null or empty values are
        // left out, and keys are written unescaped as element names, so they must be valid XML
        // names.
        fields.putIfAbsent("stamp", now());
        fields.forEach((k, v) -> { if (v != null && !v.isEmpty()) s.append('<').append(k).append('>').append(esc(v)).append("</").append(k).append('>'); });
        s.append("</nxin></message>");
        OutputStream out;
        synchronized (outs) {
            out = outs.get(host());
        }
        // With the main host unconnected the message is logged and lost, not queued.
        if (out == null) {
            StandIn.log("component not connected, dropped to " + to + ": " + s);
            return;
        }
        try {
            write(out, s.toString());
            StandIn.log("xmpp -> " + to + " body " + body + " " + fields);
        } catch (IOException e) {
            StandIn.log("xmpp send failed: " + e);
        }
    }

    /** A push the HTTP side triggers (friend requests, notices, circle trends, menus). */
    static void push(String from, String to, int body, JsonObject fields) {
        Map<String, String> m = new LinkedHashMap<>();
        // Keeps the JSON field order and turns each value into a string through str.
        fields.entrySet().forEach(e -> m.put(e.getKey(), str(fields, e.getKey())));
        send(from, to, null, body, m);
    }

    /** Someone else commented on an article: a system notice (function 1, its row opens the article's comments) from the first public account to each earlier commenter. */
    static void articleCommented(JsonObject me, String articleId, String content) {
        // Notices always come from the first account key; with no accounts at all, next() throws
        // NoSuchElementException.
        String account = accounts.keySet().iterator().next();
        JsonObject notice = o("type", "system_notice", "data", o("function", "1", "id", articleId, "title", "评论通知", "article_title", b64(str(page(articleId), "title")),
                "content", b64(str(me, "nickName") + "也评论了这篇文章：" + content), "time", minutes(System.currentTimeMillis())));
        // Recipients are the distinct authors of comments whose postId is "a" plus the article id,
        // minus the new commenter; each gets a body 3 message of type 2 whose content is the
        // notice JSON.
        comments.values().stream().filter(c -> str(c, "postId").equals("a" + articleId) && !str(c, "archiveId").equals(str(me, "archiveId"))).map(c -> str(c, "archiveId"))
                .distinct().forEach(u -> push(account + "@" + host(), jid(users.get(u)), 3, o("type", 2, "publicId", account, "content", notice.toString())));
    }

    /** People of the user's industry label who are not friends yet, offered (type 23 "recommend_contact_interest") to a user who has not picked any, when there are enough for the app's dialog (six). */
    static void recommendInterests(JsonObject me) {
        // Candidates share the user's level1 number, are not the user (compared by identity) and
        // not already friends; at most 20 are taken, and the push is sent only when six or more
        // were found.
        JsonArray people = arr(users.values().stream().filter(u -> u != me && num(u, "level1") == num(me, "level1") && !set(friends, str(me, "archiveId")).contains(str(u, "archiveId")))
                .limit(20).map(u -> o("userId", str(u, "archiveId"), "userIcon", str(u, "headIcon"), "userName", str(u, "nickName"))).collect(Collectors.toList()));
        if (people.size() > 5) push(null, jid(me), 5, o("type", 23, "content", o("type", "recommend_contact_interest", "data", people).toString()));
    }

    static void stanza(String h, El st) {
        if (!st.name.equals("message")) {
            // An iq get or set gets a service-unavailable error with to and from swapped; iq
            // results and errors, presence and anything else are ignored.
            if (st.name.equals("iq") && ("get".equals(st.at.get("type")) || "set".equals(st.at.get("type")))) {
                synchronized (outs) {
                    try {
                        write(outs.get(h), "<iq type='error' from='" + esc(st.at.getOrDefault("to", h)) + "' to='" + esc(st.at.getOrDefault("from", "")) + "' id='"
                                + esc(st.at.getOrDefault("id", "")) + "'><error type='cancel'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
                    } catch (IOException ignored) {
                    }
                }
            }
            return;
        }
        // A tap note only records the one-to-one sender for later receipts and is not handled as a
        // message.
        El tap = st.kid("tap");
        if (tap != null) {
            sentBy.put(tap.at.get("id"), tap.at.get("from"));
            return;
        }
        // Bounced messages of type error are dropped without further handling.
        if ("error".equals(st.at.get("type"))) return;
        String from = bare(st.at.get("from")), to = bare(st.at.get("to")), id = st.at.getOrDefault("id", "");
        Map<String, String> f = new LinkedHashMap<>();
        El nxin = st.kid("nxin");
        if (nxin != null) for (El k : nxin.kids) f.put(k.name, k.text);
        int body;
        try {
            // A missing or non-numeric body, after trimming, makes the whole message ignored.
            body = Integer.parseInt(st.kid("body") == null ? "" : st.kid("body").text.trim());
        } catch (NumberFormatException e) {
            return;
        }
        if (body == 7) {
            // Removing the entry means each message's receipt is forwarded at most once; the
            // receipt goes from the last host to the original sender, with type "1" when none was
            // given.
            String sender = sentBy.remove(f.getOrDefault("id", ""));
            if (sender != null) send(hosts()[hosts().length - 1], sender, null, 7, new LinkedHashMap<>(Map.of("id", f.get("id"), "type", f.getOrDefault("type", "1"))));
            return;
        }
        // Group and public-account handling change the shared Api maps only while holding the Api
        // class monitor; other code touching those maps must take the same lock for them to stay
        // consistent.
        synchronized (Api.class) {
            JsonObject me = byJid(from);
            if (me == null) return;
            // Group messages must be addressed to the bare main host and public-account messages
            // to account@main host; other combinations, and senders byJid cannot find, are
            // ignored.
            if (to.equals(host()) && body == 2) group(me, id, f);
            else if (to.endsWith("@" + host()) && body == 3) publicAccount(me, to, id, f);
        }
    }

    static void groupError(JsonObject me, String roomId, int code, String text) {
        // Errors go back only to the sender, as a type 17 group message carrying the code and
        // text.
        send(null, jid(me), null, 2, new LinkedHashMap<>(Map.of("type", "17", "roomId", roomId, "fromJID", jid(me), "code", String.valueOf(code), "content", text)));
    }

    static void fanout(Collection<String> uids, String id, Map<String, String> f) {
        // Each recipient gets its own copy because send adds a stamp to the map it is given; all
        // copies share the same message id.
        for (String u : uids) send(null, jid(users.get(u)), id, 2, new LinkedHashMap<>(f));
    }

    static String enc(String s) {
        // Form encoding with UTF-8, so a space in a nickname becomes "+".
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static void group(JsonObject me, String id, Map<String, String> f) {
        String uid = str(me, "archiveId"), roomId = f.getOrDefault("roomId", "");
        int type;
        try {
            // A missing or non-numeric type makes the message ignored.
            type = Integer.parseInt(f.getOrDefault("type", ""));
        } catch (NumberFormatException e) {
            return;
        }
        Map<String, String> out = new LinkedHashMap<>();
        out.put("type", String.valueOf(type));
        out.put("fromJID", jid(me));
        out.put("memberName", enc(str(me, "nickName")));
        out.put("memberIcon", enc(str(me, "headIcon")));
        // Creating a room: members are the sender plus each JID in toJID that byJid resolves. For
        // toJID "a@h, x@h" with only a@h known the set holds two members, enough; with none known
        // it holds one and the request fails with 401.
        if (type == 10) {
            Set<String> ms = new LinkedHashSet<>(List.of(uid));
            for (String j : f.getOrDefault("toJID", "").split(",")) if (byJid(j.trim()) != null) ms.add(str(byJid(j.trim()), "archiveId"));
            if (ms.size() < 2) {
                groupError(me, "", 401, "创建群失败");
                return;
            }
            roomId = StandIn.id();
            // An empty topic defaults to the members' nicknames joined with "、", in member order.
            String topic = f.getOrDefault("topic", "").isEmpty() ? ms.stream().map(x -> str(users.get(x), "nickName")).collect(Collectors.joining("、")) : f.get("topic");
            rooms.put(roomId, o("roomId", roomId, "topic", topic, "owner", jid(me), "roomIcon", ""));
            members.put(roomId, ms);
            for (String m : ms) change(m, "room+", roomId);
            out.putAll(Map.of("roomId", roomId, "topic", topic, "toJID", ms.stream().map(x -> jid(users.get(x))).collect(Collectors.joining(",")),
                    "content", f.getOrDefault("content", str(me, "nickName") + "创建了" + topic + "群")));
            fanout(ms, id, out);
            return;
        }
        // Every type other than 10 needs an existing room (else 404) and a sender who is a member
        // (else 400).
        if (!rooms.containsKey(roomId)) {
            groupError(me, roomId, 404, "房间已经解散");
            return;
        }
        Set<String> ms = set(members, roomId);
        if (!ms.contains(uid)) {
            groupError(me, roomId, 400, "您不是房间成员");
            return;
        }
        JsonObject room = rooms.get(roomId);
        boolean owner = str(room, "owner").equals(jid(me));
        out.put("roomId", roomId);
        out.put("topic", str(room, "topic"));
        out.put("roomIcon", str(room, "roomIcon"));
        out.put("content", f.getOrDefault("content", ""));
        switch (type) {
            case 11: {
                List<String> added = new ArrayList<>();
                for (String j : f.getOrDefault("toJID", "").split(",")) {
                    JsonObject u = byJid(j.trim());
                    // add returns false for people already in the room, so only new members are
                    // listed; if none are new the invite fails with 402, otherwise the fanout
                    // reaches the invitees as well.
                    if (u != null && ms.add(str(u, "archiveId"))) added.add(str(u, "archiveId"));
                }
                if (added.isEmpty()) {
                    groupError(me, roomId, 402, "成员已在群内");
                    return;
                }
                for (String a : added) change(a, "room+", roomId);
                out.put("toJID", added.stream().map(x -> jid(users.get(x))).collect(Collectors.joining(",")));
                out.put("inviter", jid(me));
                fanout(ms, id, out);
                return;
            }
            case 12:
                // Any member may rename the room; a blank topic is ignored without an error.
                if (f.getOrDefault("topic", "").trim().isEmpty()) return;
                room.addProperty("topic", f.get("topic").trim());
                out.put("topic", f.get("topic").trim());
                fanout(ms, id, out);
                return;
            case 13:
                // Only the owner may dissolve; the notice goes out before the room and its members
                // are removed, so every member, owner included, receives it.
                if (!owner) {
                    groupError(me, roomId, 403, "您不是群主");
                    return;
                }
                if (out.get("content").isEmpty()) out.put("content", str(me, "nickName") + "解散了" + str(room, "topic") + "群组");
                fanout(ms, id, out);
                for (String m : ms) change(m, "room-", roomId);
                rooms.remove(roomId);
                members.remove(roomId);
                return;
            case 14: {
                // Only the owner may remove members, never themself (u != me); the fanout runs
                // over a copy taken before removal, so the removed members also receive the
                // notice.
                if (!owner) {
                    groupError(me, roomId, 403, "您不是群主");
                    return;
                }
                List<String> gone = new ArrayList<>();
                for (String j : f.getOrDefault("toJID", "").split(",")) {
                    JsonObject u = byJid(j.trim());
                    if (u != null && u != me && ms.contains(str(u, "archiveId"))) gone.add(str(u, "archiveId"));
                }
                if (gone.isEmpty()) {
                    groupError(me, roomId, 400, "成员不在群内");
                    return;
                }
                out.put("toJID", gone.stream().map(x -> jid(users.get(x))).collect(Collectors.joining(",")));
                fanout(new ArrayList<>(ms), id, out);
                ms.removeAll(gone);
                for (String g : gone) change(g, "room-", roomId);
                return;
            }
            case 15:
                // The leaver is still in the fanout list; an emptied room is deleted, and a
                // leaving owner hands ownership to the first remaining member in the set's
                // iteration order.
                fanout(new ArrayList<>(ms), id, out);
                ms.remove(uid);
                change(uid, "room-", roomId);
                if (ms.isEmpty()) {
                    rooms.remove(roomId);
                    members.remove(roomId);
                } else if (owner) room.addProperty("owner", jid(users.get(ms.iterator().next())));
                return;
            case 16:
                // Mute state is kept as "roomId|uid" entries: content "1" sets it, anything else
                // clears it; only the sender is answered.
                if ("1".equals(f.get("content"))) undisturb.add(roomId + "|" + uid);
                else undisturb.remove(roomId + "|" + uid);
                send(null, jid(me), id, 2, out);
                return;
            default:
                // Only content types 1 to 6 are relayed, and type 2 also records a file card; the
                // other members get the message, the sender an isOwn copy, and then a group
                // receipt from the last host.
                if (type < 1 || type > 6) return;
                if (type == 2) roomFile(roomId, me, f.getOrDefault("content", ""));
                for (String k : new String[]{"url", "property", "size", "ratio", "lng", "lat", "stamp"}) if (f.containsKey(k)) out.put(k, f.get(k));
                List<String> others = ms.stream().filter(m -> !m.equals(uid)).collect(Collectors.toList());
                fanout(others, id, out);
                out.put("isOwn", "true");
                send(null, jid(me), id, 2, out);
                send(hosts()[hosts().length - 1], jid(me), null, 7, new LinkedHashMap<>(Map.of("id", id, "type", "2")));
        }
    }

    /** A file card sent to a room joins the room's files (002005's fileList); guid is the upload's fileCode. */
    static void roomFile(String roomId, JsonObject me, String content) {
        // Content that is not a JSON object with childType "file" and a data object adds nothing.
        JsonObject card;
        try {
            card = JsonParser.parseString(content).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        if (!"file".equals(str(card, "childType")) || !card.has("data")) return;
        JsonObject d = card.getAsJsonObject("data");
        String name = str(d, "content"), url = str(d, "url");
        // The extension is the part after the last dot ("a.tar.gz" gives "gz", no dot gives "");
        // guid is the url after its last "/", or the whole url if it has none.
        roomFiles.computeIfAbsent(roomId, x -> new ArrayList<>()).add(o("roomId", roomId, "fileName", name, "url", url,
                "extension", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "", "size", str(d, "size"), "icon", str(d, "imgurl"),
                "date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "author", str(me, "nickName"),
                "guid", url.substring(url.lastIndexOf('/') + 1), "jid", jid(me)));
    }

    /** Public-account messages: a command or menu key gets the account's reply for it, other text the default one. */
    static void publicAccount(JsonObject me, String to, String id, Map<String, String> f) {
        // The account id is the part of the JID before "@"; an unknown account is ignored without
        // a receipt.
        String accountId = to.substring(0, to.indexOf('@'));
        JsonObject a = accounts.get(accountId);
        if (a == null) return;
        // The receipt is sent before the follow check, so a non-follower's message is still
        // acknowledged.
        send(hosts()[hosts().length - 1], jid(me), null, 7, new LinkedHashMap<>(Map.of("id", id, "type", "3")));
        if (!set(follows, str(me, "archiveId")).contains(accountId) && !"1".equals(str(a, "isService"))) {
            send(to, jid(me), null, 3, new LinkedHashMap<>(Map.of("type", "1", "content", "请先关注" + str(a, "accountName"), "publicId", accountId)));
            return;
        }
        // Replies are looked up by the trimmed content, so a command and a menu key share one
        // table; with no match, type 7 gets an unknown-command reply and anything else the
        // account's autoReply with {text} replaced by the content.
        String key = f.getOrDefault("content", "").trim();
        JsonObject replies = a.has("replies") ? a.getAsJsonObject("replies") : new JsonObject();
        JsonObject reply = replies.has(key) ? replies.getAsJsonObject(key) : null;
        Map<String, String> out = new LinkedHashMap<>();
        out.put("publicId", accountId);
        if (reply != null) {
            out.put("type", str(reply, "type"));
            out.put("content", str(reply, "content"));
        } else if ("7".equals(f.get("type"))) {
            out.put("type", "1");
            out.put("content", "未知的指令：" + key);
        } else {
            out.put("type", "1");
            out.put("content", str(a, "autoReply").replace("{text}", key));
        }
        send(to, jid(me), null, 3, out);
    }
}
