/*
 * Wraps android.util.Log behind one switch, enabled, so every level method logs only on debuggable
 * builds and otherwise returns 0. Each level has three overloads: an explicit tag, an object whose
 * toString becomes the tag, and a message-only form that uses appTag. All of them funnel into the
 * tag form, which also drops a null tag or message. writeCrashLog writes crash text to its own
 * file on external storage, and logException prints a stack trace to System.err under the same
 * switch.
 */
package com.dorravex.OAConnect.Data;

import android.os.Environment;
import android.util.Log;

import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * 日志记录
 *
 */
public class AppLogger {
    /**
     * Tag used by the message-only overloads.
     */
    private static String appTag = "com.example.app";

    static String logFolder = "Log";
    static String logFileName = "Log.txt";// 日志文件名称

    /**
     * Whether the APK is debuggable.
     */
    public static final boolean debuggable = GlobalApplication.isApkDebugable();

    /**
     * SecurityConfig.isSupported returns true, so this equals debuggable; it is fixed when the
     * class loads.
     */
    private static final boolean enabled = debuggable && SecurityConfig.isSupported();

    private static final AppLogger INSTANCE = new AppLogger();

    public static AppLogger getInstance() {
        return INSTANCE;
    }

    private AppLogger() {
    }

    public static int debug(String tag, String msg) {
        // Returns what Log returns, or 0 when nothing was logged because the tag or message is
        // null or logging is off.
        return tag != null && msg != null && enabled ? Log.d(tag, msg) : 0;
    }

    public static int error(String tag, String msg) {
        return tag != null && msg != null && enabled ? Log.e(tag, msg) : 0;
    }

    public static int info(String tag, String msg) {
        return tag != null && msg != null && enabled ? Log.i(tag, msg) : 0;
    }

    public static int warn(String tag, String msg) {
        return tag != null && msg != null && enabled ? Log.w(tag, msg) : 0;
    }

    public static int verbose(String tag, String msg) {
        return tag != null && msg != null && enabled ? Log.v(tag, msg) : 0;
    }

    /**
     * obj must not be null, since its toString is called first; for a class without an override,
     * such as AppDataInit, the tag is the class name with a hash.
     */
    public static int debug(Object obj, String msg) {
        return debug(obj.toString(), msg);
    }

    public static int error(Object obj, String msg) {
        return error(obj.toString(), msg);
    }

    public static int info(Object obj, String msg) {
        return info(obj.toString(), msg);
    }

    public static int warn(Object obj, String msg) {
        return warn(obj.toString(), msg);
    }

    public static int verbose(Object obj, String msg) {
        return verbose(obj.toString(), msg);
    }

    public static int debug(String msg) {
        return debug(appTag, msg);
    }

    public static int error(String msg) {
        return error(appTag, msg);
    }

    public static int info(String msg) {
        return info(appTag, msg);
    }

    public static int warn(String msg) {
        return warn(appTag, msg);
    }

    public static int verbose(String msg) {
        return verbose(appTag, msg);
    }

    /**
     * 把错误分众保存入文件
     *
     * @param logValue
     */
    public static String writeCrashLog(String logValue) {

        StringBuffer sb = new StringBuffer();
        FileOutputStream fos = null;
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        sb.append(logValue);


        // The name joins the formatted local time with the millisecond clock, giving
        // crash-<yyyy-MM-dd-HH-mm-ss>-<millis>.log, so two crashes in the same second still get
        // different names unless they fall in the same millisecond.
        long timestamp = System.currentTimeMillis();
        String time = formatter.format(new java.util.Date());
        String fileName = "crash-" + time + "-" + timestamp + ".log";
        try {
            // Writes only when external storage is mounted, but the file name is returned whether
            // or not anything was written.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File dir = new File(AppConfig.CRASH_LOG_DIR);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The directory string is joined straight to the name, so it must end with a
                // separator; getBytes uses the platform default charset.
                fos = new FileOutputStream(AppConfig.CRASH_LOG_DIR + fileName);
                fos.write(sb.toString().getBytes());

                return fileName;
            } else {
                return fileName;
            }
        } catch (Exception except) {
            Log.e("LogManager", "an error occured while writing file...", except);
        } finally {
            // Flush and close run whether the write succeeded or threw.
            if (!CommonUtils.isEmpty(fos)) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException except) {
                    except.printStackTrace();
                }
            }
        }
        return fileName;
    }

    /**
     * Log the exception and stack trace
     *
     * @param tag       the tag which is associated with the log message.
     * @param exception the associated exception.
     */
    public static void logException(final Object tag, final Exception exception) {
        // printException itself prints unconditionally; this check keeps non-debuggable builds
        // quiet.
        if (enabled) {
            printException(tag, exception);
        }
    }

    public static void printException(Object tag, Exception exception) {
        System.err.println(tag.toString());
        System.err.println(stackTraceOf(exception));
    }

    private static String stackTraceOf(Exception exception) {
        StringWriter result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        // Renders the trace into a string so that it can be printed after the tag line.
        exception.printStackTrace(printWriter);
        return result.toString();
    }

}
