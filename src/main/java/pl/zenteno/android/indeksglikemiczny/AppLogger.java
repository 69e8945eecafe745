/*
 * Static wrappers that pass a tag and a message to Android's Log at debug or error level.
 */
package pl.zenteno.android.indeksglikemiczny;

import android.util.Log;

public final class AppLogger {
    private AppLogger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
