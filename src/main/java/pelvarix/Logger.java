/*
 * Static wrappers that send tagged info, debug and error messages to android.util.Log; the private
 * constructor keeps it from being instantiated.
 */
package pelvarix;

import android.util.Log;

/**
 * The ad SDK's log, written to the device log.
 */
public final class Logger {
    private Logger() {
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
