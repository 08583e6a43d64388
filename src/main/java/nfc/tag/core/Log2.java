/*
 * Sends messages to Android's log at debug, info, warn and error level, all under the one tag
 * "nfc" so they can be filtered together.
 */
package nfc.tag.core;

import android.util.Log;

public class Log2 {
    private static final String TAG = "nfc";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
