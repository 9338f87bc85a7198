package net.caldetra.mea.util;

import com.joshdholtz.sentry.Sentry;

/**
 * Thin wrapper over android.util.Log. b() also leaves a Sentry breadcrumb, ee() also reports the
 * message to Sentry as an error event.
 */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    /**
     * Flow and timing traces: logged and kept as breadcrumb for a later crash report.
     */
    public static void b(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
        Sentry.addBreadcrumb(tag, String.valueOf(msg));
    }

    /**
     * Errors worth a report of their own: logged and sent to Sentry.
     */
    public static void ee(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
        Sentry.captureEvent(new Sentry.SentryEventBuilder()
                .setLevel(Sentry.SentryEventLevel.ERROR)
                .setMessage(tag + ": " + msg));
    }
}
