/*
 * Writes debug messages to Android's Log under the fixed tag DebugLog.
 */
package pl.zenteno.android.indeksglikemiczny;

import android.util.Log;

public final class DebugLog {
    private DebugLog() {
    }

    public static void log(String message) {
        Log.d("DebugLog", message);
    }
}
