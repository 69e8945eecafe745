// Stand-in for Interia's RODO (GDPR) consent library, which no registry serves. Until consent is
// given it opens its own plain consent screen; the answer sets the ad targeting keyword.
package pl.interia.rodo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Pair;

import androidx.activity.result.ActivityResultLauncher;

public final class RodoAppConnector {
    public static final RodoAppConnector INSTANCE = new RodoAppConnector();
    private static Context appContext;

    private RodoAppConnector() {
    }

    /**
     * Returns true when it started the consent screen, whose result reaches the launcher: RESULT_OK
     * for consent, RESULT_CANCELED otherwise. Returns false once consent is stored.
     */
    public static boolean startRodoActivityForResult(Activity activity, ActivityResultLauncher<Intent> launcher) {
        appContext = activity.getApplicationContext();
        if (isAccepted()) {
            return false;
        }
        launcher.launch(new Intent(activity, RodoConsentActivity.class));
        return true;
    }

    public Pair<String, String> getDFPKeyword() {
        return new Pair<>("rodo_consent", isAccepted() ? "1" : "0");
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("rodo", Context.MODE_PRIVATE);
    }

    private static boolean isAccepted() {
        return appContext != null && preferences(appContext).getBoolean("accepted", false);
    }
}
