package pl.zenteno.android.indeksglikemiczny;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashSet;
import java.util.Set;

/**
 * Counts the screens' lifecycle to tell a session from the app going to the background, and hands
 * visits, screens and events to Firebase Analytics.
 */
public final class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    /**
     * Long enough for the next screen to resume after the previous one pauses.
     */
    static final long BACKGROUND_DELAY_MS = 1000;

    private static final Set<Integer> resumedActivities = new HashSet<>();
    private static int createdActivities = 0;
    private static boolean sessionActive = false;
    private static String currentScreen = "";

    private AnalyticsTracker() {
    }

    public static void activityCreated(int activityHash) {
        createdActivities++;
        Log.d(TAG, "created " + activityHash + ", " + createdActivities + " so far");
    }

    public static void activityResumed(int activityHash) {
        resumedActivities.add(activityHash);
        if (!sessionActive) {
            sessionActive = true;
            Log.i(TAG, "session started");
        }
    }

    public static void activityPaused(int activityHash) {
        resumedActivities.remove(activityHash);
    }

    /**
     * Ends the session when, after a short delay, no screen has resumed since the last pause.
     */
    public static void checkBackground() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (sessionActive && resumedActivities.isEmpty()) {
                sessionActive = false;
                Log.i(TAG, "session ended: the app went to the background");
            }
        }, BACKGROUND_DELAY_MS);
    }

    public static void trackVisit(Context context) {
        Bundle params = new Bundle();
        params.putString("screen", currentScreen);
        FirebaseAnalytics.getInstance(context).logEvent("visit", params);
    }

    public static void trackScreen(Context context, String name) {
        currentScreen = name;
        Log.d(TAG, "screen " + name);
    }

    public static void trackEvent(Context context, String category, String action, String label, String eventName) {
        Bundle params = new Bundle();
        params.putString("category", category);
        params.putString("action", action);
        params.putString("label", label);
        FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
    }
}
