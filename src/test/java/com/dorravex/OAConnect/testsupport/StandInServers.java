package com.dorravex.OAConnect.testsupport;

import android.content.Context;

import com.dorravex.OAConnect.Data.LoginType;
import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Manager.business.LoginBusiness;
import com.dorravex.OAConnect.Manager.business.SessionManager;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.System.jniEncryptInterface;
import com.google.gson.JsonObject;

import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Starts Prosody (stubs/server/prosody-start.sh) and the stand-in server (stubs/server/src, compiled here with
 * javax.tools) on free loopback ports, points the app's ServerConfig settings at them through system properties
 * (read when ServerConfig loads, so call start() before it does) and trusts Prosody's certificate; stop() ends
 * both by pid. Call start() from @BeforeClass, or register {@link Listener} with surefire to start them once per run.
 */
public final class StandInServers {
    /**
     * basedir is the project directory the build passes in; without it, paths resolve from the
     * working directory.
     */
    static final File BASE = new File(System.getProperty("basedir", "."));
    static final File SERVER = new File(BASE, "stubs/server"), WORK = new File(BASE, "target/stand-in");
    static final File LOG = new File(WORK, "stand-in.log"), XMPP_DIR = new File(WORK, "prosody");

    private StandInServers() {
    }

    public static synchronized void start() throws Exception {
        // a system property, not a field: the JVM may hold this class in several class loaders (Robolectric sandboxes)
        if (System.getProperty("standin.pid") != null) return;
        int xmpp = freePort(), component = freePort(); // the stand-in takes its own port: one picked here may meet a probe's TIME_WAIT
        String secret = Long.toHexString(Double.doubleToLongBits(Math.random()));
        run("prosody-stop.sh", "XMPP_DIR=" + XMPP_DIR.getAbsolutePath()); // one an earlier JVM left (it failed to start or was killed) holds other ports
        // Removing Prosody's data directory keeps accounts and rooms from an earlier run from
        // carrying over.
        deleteTree(new File(XMPP_DIR, "data"));
        run("prosody-start.sh", "XMPP_DIR=" + XMPP_DIR.getAbsolutePath(), "XMPP_PORT=" + xmpp, "COMPONENT_PORT=" + component, "COMPONENT_SECRET=" + secret);
        String gson = new File(Class.forName("com.google.gson.Gson", false, ClassLoader.getSystemClassLoader())
                .getProtectionDomain().getCodeSource().getLocation().toURI()).getPath() + File.pathSeparator
                + new File(Class.forName("com.google.zxing.qrcode.QRCodeWriter", false, ClassLoader.getSystemClassLoader())
                .getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        File classes = new File(WORK, "classes");
        classes.mkdirs();
        List<String> args = new ArrayList<>(Arrays.asList("-nowarn", "-encoding", "UTF-8", "-d", classes.getPath(), "-cp", gson));
        // Every .java file under the server's src directory is appended to the compiler arguments.
        try (Stream<java.nio.file.Path> s = Files.walk(new File(SERVER, "src").toPath())) {
            s.filter(p -> p.toString().endsWith(".java")).forEach(p -> args.add(p.toString()));
        }
        // Compilation runs only when the stamp is older than the newest argument. Option strings
        // and the joined classpath are not files and report 0, and a missing stamp also reports 0,
        // so a first run always compiles.
        File stamp = new File(classes, "compiled.stamp");
        long newest = 0;
        for (String a : args) newest = Math.max(newest, new File(a).lastModified());
        if (stamp.lastModified() < newest) {
            // With null streams the compiler prints diagnostics to standard error; any non-zero
            // result means failure.
            if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0) {
                throw new IllegalStateException("stand-in server does not compile");
            }
            // An empty stamp file records the compile time for the next run's comparison.
            Files.write(stamp.toPath(), new byte[0]);
        }
        // The old log and pid file are removed so the wait below reacts only to this process's
        // output.
        LOG.delete();
        new File(WORK, "stand-in.pid").delete();
        Process standIn = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", classes + File.pathSeparator + gson,
                "-Dstandin.port=0", "-Dstandin.dir=" + WORK.getAbsolutePath(), "-Dstandin.seed=" + new File(SERVER, "seed.json").getAbsolutePath(),
                "-Dxmpp.domain=im.example", "-Dcomponent.port=" + component, "-Dcomponent.secret=" + secret,
                "-Dprosody.cfg=" + new File(XMPP_DIR, "prosody.cfg.lua").getAbsolutePath(), "standin.StandIn")
                .redirectErrorStream(true).redirectOutput(LOG).start();
        long end = System.currentTimeMillis() + 30000;
        File pidFile = new File(WORK, "stand-in.pid");
        // Waits up to 30 seconds for both the listening line and the pid file, failing at once
        // with the log if the process dies first.
        while (!log().contains("stand-in listening") || !pidFile.exists()) {
            if (!standIn.isAlive() || System.currentTimeMillis() > end) throw new IllegalStateException("stand-in did not start:\n" + log());
            Thread.sleep(100);
        }
        Matcher port = Pattern.compile("stand-in listening on (\\d+)").matcher(log());
        port.find();
        String http = port.group(1);
        System.setProperty("standin.pid", new String(Files.readAllBytes(pidFile.toPath()), StandardCharsets.UTF_8).trim());
        // The hook stops both servers if the JVM exits without stop() having run; a second stop()
        // returns early once the property is cleared.
        Runtime.getRuntime().addShutdownHook(new Thread(StandInServers::stop));
        String base = "http://127.0.0.1:" + http;
        System.setProperty("ZNT_SERVICES_URL", base + "/zntServices.action");
        System.setProperty("CHAT_BASE_URL", base);
        System.setProperty("PHONE_UPLOAD_URL", base + "/phoneUploadV2");
        System.setProperty("BATCH_IMAGE_UPLOAD_URL", base + "/batchImageUpload");
        System.setProperty("QINIU_UPLOAD_HOST", "127.0.0.1:" + http);
        System.setProperty("QINIU_STATUS_URL", base + "/status/get/prefop");
        System.setProperty("XMPP_HOST", "127.0.0.1");
        System.setProperty("XMPP_PORT", String.valueOf(xmpp));
        // Trusting Prosody's certificate goes through the JVM-wide trust store properties, which
        // point at the PKCS12 store in the Prosody directory.
        System.setProperty("javax.net.ssl.trustStore", new File(XMPP_DIR, "truststore.p12").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.out.println("stand-in server on " + base + ", Prosody on 127.0.0.1:" + xmpp + " (log " + LOG + ")");
    }

    public static synchronized void stop() {
        // The property is cleared before anything is killed, so a second call, such as the
        // shutdown hook after the listener's stop, does nothing.
        String pid = System.getProperty("standin.pid");
        if (pid == null) return;
        System.clearProperty("standin.pid");
        try {
            // In the bash line $0 is the pid argument: it sends TERM, checks up to 50 times at 0.1
            // s whether the process is gone, then sends KILL, and the Java side waits at most 10
            // seconds.
            new ProcessBuilder("bash", "-c", "kill $0; for i in $(seq 50); do kill -0 $0 2>/dev/null || exit 0; sleep 0.1; done; kill -9 $0", pid)
                    .redirectErrorStream(true).start().waitFor(10, TimeUnit.SECONDS);
            run("prosody-stop.sh", "XMPP_DIR=" + XMPP_DIR.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The last SMS code the stand-in "sent" to this phone (it writes them to its log, as a gateway would send them). */
    public static String smsCode(String phone) throws Exception {
        // The loop keeps the last match, so a repeated request yields the newest code; \D* skips
        // any words before the six digits, and null means no code has been logged yet.
        Matcher m = Pattern.compile("SMS to " + phone + ": \\D*(\\d{6})").matcher(log());
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    public static String log() throws Exception {
        // An empty string while the log does not yet exist lets the waits in start() keep polling.
        return LOG.exists() ? new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Logs in as NormalLoginFragment does (request 001002) and stores the login through LoginBusiness; returns the reply. */
    public static ResponseWrapper login(Context context, String phone, String password) throws Exception {
        // The sign covers the current timestamp that is sent beside it, and the login name and
        // password go encrypted by the native helper.
        String ts = String.valueOf(System.currentTimeMillis());
        jniEncryptInterface enc = jniEncryptInterface.getInstance();
        JsonObject attrs = new JsonObject();
        attrs.addProperty("sign", enc.jnisign(context, ts));
        attrs.addProperty("timestamp", ts);
        attrs.addProperty("loginName", enc.jniencrypt(phone, context));
        attrs.addProperty("loginPwd", enc.jniencrypt(password, context));
        attrs.addProperty("imei", DensityUtil.getImei());
        // Cookies from the reply are handed to SessionManager, where call() reads them later; this
        // request itself sends none.
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                SessionManager.getInstance().saveCookies(cookies);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return new ArrayList<>();
            }
        }).build();
        String body = StringUtil.encode(ResponseParser.buildRequest("001002", 3, attrs, null).toString());
        try (Response r = client.newCall(new Request.Builder().url(ServerConfig.ZNT_SERVICES_URL).post(RequestBody.create(null, body)).build()).execute()) {
            ResponseWrapper w = new ResponseWrapper();
            w.requestCode = 1;
            w.response = ResponseParser.parseResponse(StringUtil.decode(r.body().string()));
            // Only a reply code of 0 stores the login through LoginBusiness; any other reply is
            // returned for the test to inspect.
            if (w.response.code == 0) LoginBusiness.create(context).login(w, phone, LoginType.NORMAL);
            return w;
        }
    }

    /** Registers a new user (001014, then 001008 with the SMS code from the stand-in's log) and logs in as login() does. */
    public static ResponseWrapper register(Context context, String phone, String password) throws Exception {
        JsonObject attrs = new JsonObject();
        attrs.addProperty("mobilePhone", phone);
        attrs.addProperty("loginPwd", password);
        call("001014", attrs);
        // The code reaches the log asynchronously; this waits at most 50 polls of 100 ms before
        // reading it for the next request.
        for (int i = 0; i < 50 && smsCode(phone) == null; i++) Thread.sleep(100);
        attrs.addProperty("verificationCode", smsCode(phone));
        // The same attrs, now carrying the verification code, go with the second request.
        call("001008", attrs);
        return login(context, phone, password);
    }

    /** One request in the logged-in session (SessionManager's cookies), for set-up that belongs to another screen; returns the reply. */
    public static com.dorravex.OAConnect.net.ResponseData call(String code, JsonObject attrs) throws Exception {
        Request.Builder r = new Request.Builder().url(ServerConfig.ZNT_SERVICES_URL)
                .post(RequestBody.create(null, StringUtil.encode(ResponseParser.buildRequest(code, 1, attrs, null).toString())));
        // The session cookie saved at login is sent when present, so the request runs in that
        // session.
        String cookie = SessionManager.getInstance().getCookie();
        if (cookie != null) r.header("Cookie", cookie);
        try (Response res = new OkHttpClient().newCall(r.build()).execute()) {
            return ResponseParser.parseResponse(StringUtil.decode(res.body().string()));
        }
    }

    static int freePort() throws Exception {
        // Port 0 asks the system for a free port; the socket is closed on return, so the port can
        // be taken again before the server binds it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static void run(String script, String... env) throws Exception {
        ProcessBuilder pb = new ProcessBuilder("bash", new File(SERVER, script).getPath()).redirectErrorStream(true);
        // Each entry is split at its first '=', so a value may itself contain '='.
        for (String e : env) pb.environment().put(e.substring(0, e.indexOf('=')), e.substring(e.indexOf('=') + 1));
        Process p = pb.start();
        // The output is read to its end before waitFor, so the script cannot stall on a full pipe
        // while this side waits for its exit.
        String out = read(p.getInputStream());
        // not inheritIO(): a child writing to the forked JVM's stdout corrupts surefire's channel
        System.out.print(out);
        // A script that runs past 60 seconds or exits non-zero fails with its output in the
        // message.
        if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) throw new IllegalStateException(script + " failed:\n" + out);
    }

    static String read(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toString("UTF-8");
    }

    static void deleteTree(File dir) throws Exception {
        if (!dir.exists()) return;
        try (Stream<java.nio.file.Path> s = Files.walk(dir.toPath())) {
            // Sorting paths in reverse order deletes children before their directories, so each
            // directory is already empty when its turn comes.
            s.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }

    /** Surefire listener (property "listener"): the servers run for the whole test run, before any class loads ServerConfig. */
    public static class Listener extends RunListener {
        @Override
        public void testRunStarted(org.junit.runner.Description d) throws Exception {
            // Starting here, before any test class runs, lets ServerConfig load after the
            // properties are set.
            start();
        }

        @Override
        public void testRunFinished(Result result) {
            stop();
        }
    }
}
