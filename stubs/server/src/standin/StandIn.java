package standin;

/*
 * Stand-in for the app's own server, which cannot be had: one JDK 17 program (plus gson) that answers
 * the zntServices.action API (Api), the uploads (phoneUploadV2, batchImageUpload, files served back
 * under /files/, with placeholders of the files the seed names), the Qiniu form upload at "/" with /status/get/prefop, and runs the XMPP component
 * (Component) on Prosody's component port. Not part of the app build (stubs/server/ is excluded).
 *
 * Settings (system properties): standin.port (0 = free), standin.dir (uploads, log), standin.seed
 * (seed.json), xmpp.domain (im.example), component.port, component.secret, component.hosts,
 * prosody.cfg (for prosodyctl register). It prints "stand-in listening on <port>" once ready.
 */

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class StandIn {
    static final Gson GSON = new Gson();
    static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100000);
    static String base;
    static File files;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        File dir = new File(System.getProperty("standin.dir", "target/stand-in"));
        files = new File(dir, "files");
        files.mkdirs();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.port", 0)), 64);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", StandIn::serve);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        String seed = Files.readString(Path.of(System.getProperty("standin.seed", "seed.json"))).replace("{base}", base);
        Api.load(JsonParser.parseString(seed).getAsJsonObject());
        java.util.regex.Matcher named = java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(base + "/files/") + "([\\w.-]+)").matcher(seed);
        for (int n = 0; named.find(); n++) placeholder(named.group(1), n);
        http.start();
        if (Integer.getInteger("component.port", 0) > 0) {
            Component.start();
        }
        Api.registerSeedUsers();
        Files.writeString(new File(dir, "stand-in.pid").toPath(), String.valueOf(ProcessHandle.current().pid()));
        log("stand-in listening on " + http.getAddress().getPort());
    }

    static synchronized void log(String s) {
        System.out.println(new java.text.SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + s);
        System.out.flush();
    }

    static String id() {
        return Long.toString(SEQ.incrementAndGet());
    }

    static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.endsWith("/zntServices.action")) {
                String cookie = ex.getRequestHeaders().getFirst("Cookie");
                String[] res = Api.handle(new String(Base64.getMimeDecoder().decode(new String(body, StandardCharsets.UTF_8).trim()), StandardCharsets.UTF_8), cookie, ex.getRequestHeaders().getFirst("User-Agent"));
                if (res[1] != null) ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + res[1] + "; Path=/");
                send(ex, 200, "text/plain; charset=utf-8", Base64.getEncoder().encode(res[0].getBytes(StandardCharsets.UTF_8)));
            } else if (path.endsWith("/phoneUploadV2") || path.endsWith("/batchImageUpload")) {
                send(ex, 200, "application/json; charset=utf-8", upload(ex, q, body, path.endsWith("/batchImageUpload")).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") && ex.getRequestMethod().equals("GET")) {
                File f = new File(files, new File(path.substring(7)).getName());
                if (f.isFile()) send(ex, 200, Files.probeContentType(f.toPath()), Files.readAllBytes(f.toPath()));
                else send(ex, 404, "text/plain", "not found".getBytes());
            } else if (path.startsWith("/qr/")) { // a user's QR card: the link the app's scan resolves with 011002 (also the seed splash ad's picture)
                com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(base + "/scanUserInfo.action?code="
                        + new File(path).getName(), com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
                BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < m.getWidth(); x++) for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(img, "png", png);
                send(ex, 200, "image/png", png.toByteArray());
            } else if (path.startsWith("/page/")) {
                JsonObject item = Api.page(path.substring(6));
                if (item == null) send(ex, 404, "text/plain", "not found".getBytes());
                else send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset='utf-8'><title>" + esc(Api.str(item, "title")) + "</title></head><body><h3>"
                        + esc(Api.str(item, "title")) + "</h3><p>" + esc(Api.str(item, "content").isEmpty() ? Api.str(item, "summary") : Api.str(item, "content"))
                        + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/") && ex.getRequestMethod().equals("POST")) {
                qiniuUpload(ex, body);
            } else if (path.equals("/status/get/prefop")) {
                JsonObject st = Api.prefop.get(q.getOrDefault("id", ""));
                send(ex, st == null ? 612 : 200, "application/json", (st == null ? "{\"error\":\"no such id\"}" : st.toString()).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Multipart parts: name, filename (null for fields) and bytes. */
    record Part(String name, String filename, byte[] data) {}

    static List<Part> multipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        int bi = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (bi < 0) return parts;
        byte[] delim = ("--" + contentType.substring(bi + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int hEnd = indexOf(body, "\r\n\r\n".getBytes(), start);
            int next = indexOf(body, ("\r\n" + new String(delim, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), hEnd);
            if (hEnd < 0 || next < 0) break;
            String head = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
            parts.add(new Part(param(head, "name"), param(head, "filename"), Arrays.copyOfRange(body, hEnd + 4, next)));
            pos = next + 2;
        }
        return parts;
    }

    static String param(String head, String key) {
        int i = head.indexOf(key + "=\"");
        if (i < 0 || (i > 0 && Character.isLetter(head.charAt(i - 1)))) {
            i = head.indexOf(" " + key + "=\"");
            i = i < 0 ? head.indexOf(";" + key + "=\"") : i;
            if (i < 0) return null;
            i++;
        }
        int s = i + key.length() + 2;
        return head.substring(s, head.indexOf('"', s));
    }

    static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Stores the bytes under a new name keeping the extension; returns the file name. */
    static String store(String filename, byte[] data) throws IOException {
        String ext = filename != null && filename.lastIndexOf('.') > 0 ? filename.substring(filename.lastIndexOf('.')).toLowerCase() : "";
        String name = id() + ext.replaceAll("[^.a-z0-9]", "");
        Files.write(new File(files, name).toPath(), data);
        return name;
    }

    static String url(String name) {
        return base + "/files/" + name;
    }

    /** A scaled copy of an image (longest side at most max px); the file itself when it is no image. */
    static String thumb(String name, int max) {
        try {
            BufferedImage img = ImageIO.read(new File(files, name));
            if (img == null) return url(name);
            double k = Math.min(1.0, (double) max / Math.max(img.getWidth(), img.getHeight()));
            BufferedImage t = new BufferedImage(Math.max(1, (int) (img.getWidth() * k)), Math.max(1, (int) (img.getHeight() * k)), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = t.createGraphics();
            g.drawImage(img, 0, 0, t.getWidth(), t.getHeight(), null);
            g.dispose();
            String small = name.replaceAll("\\.[^.]*$", "") + "_s.jpg";
            ImageIO.write(t, "jpg", new File(files, small));
            return url(small);
        } catch (Exception e) {
            return url(name);
        }
    }

    /** The file the seed names: a picture is one solid disc in the n-th of well-spread colours; any other file (the update's apk) a line of text. */
    static void placeholder(String name, int n) throws IOException {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        if (!ImageIO.getImageWritersBySuffix(ext).hasNext()) {
            Files.writeString(new File(files, name).toPath(), "stand-in placeholder " + name);
            return;
        }
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 240, 240);
        g.setColor(java.awt.Color.getHSBColor(n * 0.618f % 1, 0.7f, 0.9f));
        g.fillOval(20, 20, 200, 200);
        g.dispose();
        ImageIO.write(img, ext, new File(files, name));
    }

    /** Up to four images of the given URLs (files of this server) in a 2x2 grid, e.g. a group's avatar. */
    static String grid(List<String> urls) throws IOException {
        BufferedImage out = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setColor(new java.awt.Color(0xDDDDDD));
        g.fillRect(0, 0, 200, 200);
        for (int i = 0; i < Math.min(4, urls.size()); i++) {
            String u = urls.get(i);
            BufferedImage img = u != null && u.startsWith(base + "/files/") ? ImageIO.read(new File(files, new File(u).getName())) : null;
            g.setColor(new java.awt.Color(0x7799BB + i * 0x111111 & 0xFFFFFF));
            if (img != null) g.drawImage(img, (i % 2) * 100 + 2, (i / 2) * 100 + 2, 96, 96, null);
            else g.fillRect((i % 2) * 100 + 2, (i / 2) * 100 + 2, 96, 96);
        }
        g.dispose();
        String name = id() + ".jpg";
        ImageIO.write(out, "jpg", new File(files, name));
        return url(name);
    }

    static String upload(HttpExchange ex, Map<String, String> q, byte[] body, boolean batch) throws IOException {
        if (Api.user(q.get("tokenId")) == null) {
            return "{\"r\":3,\"m\":\"登录已过期\",\"msg\":\"登录已过期\",\"d\":{\"attrs\":{}}}";
        }
        int max = "icon350".equals(q.get("sizeType")) ? 350 : 200;
        JsonArray list = new JsonArray();
        JsonObject one = null;
        for (Part p : multipart(ex.getRequestHeaders().getFirst("Content-Type"), body)) {
            if (p.filename() == null) continue;
            String name = store(p.filename(), p.data());
            JsonObject f = new JsonObject();
            f.addProperty(batch ? "filePath" : "filepath", url(name));
            f.addProperty("smallIcon", thumb(name, max));
            f.addProperty(batch ? "fileName" : "filename", p.filename());
            if (!batch) {
                f.addProperty("fileSize", String.valueOf(p.data().length));
                f.addProperty("fileCode", name);
                f.addProperty("uploadType", q.getOrDefault("uploadSource", "phone"));
                one = f;
                break;
            }
            list.add(f);
        }
        JsonObject attrs = new JsonObject();
        if (batch) attrs.add("filelist", list);
        else if (one != null) attrs = one;
        boolean ok = batch ? list.size() > 0 : one != null;
        log("upload " + (batch ? list.size() + " files" : attrs.get("filepath")));
        JsonObject r = new JsonObject();
        r.addProperty("r", ok ? "0" : "1");
        r.addProperty("m", ok ? "" : "没有收到文件");
        JsonObject d = new JsonObject();
        d.add("attrs", attrs);
        r.add("d", d);
        return r.toString();
    }

    /** Qiniu form upload: fields token, key, file; the token must be one request 025008 made. */
    static void qiniuUpload(HttpExchange ex, byte[] body) throws IOException {
        String token = null, key = null;
        Part file = null;
        for (Part p : multipart(ex.getRequestHeaders().getFirst("Content-Type"), body)) {
            if ("token".equals(p.name())) token = new String(p.data(), StandardCharsets.UTF_8);
            else if ("key".equals(p.name())) key = new String(p.data(), StandardCharsets.UTF_8);
            else if ("file".equals(p.name())) file = p;
        }
        JsonObject policy = token == null ? null : Api.qiniuTokens.get(token);
        ex.getResponseHeaders().set("X-Reqid", id());
        if (policy == null || file == null) {
            send(ex, 401, "application/json", "{\"error\":\"bad token\"}".getBytes());
            return;
        }
        String name = key != null && key.matches("[A-Za-z0-9._-]+") ? key : store(file.filename(), file.data());
        if (name.equals(key)) Files.write(new File(files, name).toPath(), file.data());
        JsonObject r = new JsonObject();
        r.addProperty("key", name);
        // The hash here is the hex of Java's Arrays.hashCode over the uploaded bytes, unlike
        // Qiniu, whose form upload returns the file's content etag as hash, so the value cannot be
        // checked against the file's digest.
        r.addProperty("hash", Integer.toHexString(Arrays.hashCode(file.data())));
        if ("video".equals(Api.str(policy, "type"))) {
            // "transcoding" keeps the video and adds a cover frame (a plain tile: no decoder here)
            String pid = "p" + id();
            r.addProperty("persistentId", pid);
            BufferedImage cover = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
            String coverName = name.replaceAll("\\.[^.]*$", "") + "_cover.jpg";
            ImageIO.write(cover, "jpg", new File(files, coverName));
            JsonObject st = Api.o("code", 0, "id", pid);
            JsonArray items = new JsonArray();
            items.add(Api.o("code", 0, "key", name));
            items.add(Api.o("code", 0, "key", coverName));
            st.add("items", items);
            Api.prefop.put(pid, st);
        }
        log("qiniu upload " + name);
        send(ex, 200, "application/json", r.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Creates or updates the user's account in Prosody (prosodyctl register). */
    static void registerXmpp(String local, String pwd) {
        String cfg = System.getProperty("prosody.cfg", "");
        if (cfg.isEmpty()) return;
        try {
            Process p = new ProcessBuilder(System.getProperty("prosodyctl", "prosodyctl"), "--config", cfg, "register", local,
                    System.getProperty("xmpp.domain", "im.example"), pwd).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            log("prosody register " + local + " -> " + p.waitFor() + " " + out.trim());
        } catch (Exception e) {
            log("prosody register failed: " + e);
        }
    }
}
