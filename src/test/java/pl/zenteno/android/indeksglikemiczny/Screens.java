package pl.zenteno.android.indeksglikemiczny;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pl.zenteno.android.indeksglikemiczny.ui.MainActivity;

/**
 * Drives the app as a user does: from the launcher intent, through the screens' own views.
 */
public final class Screens {
    private Screens() {
    }

    /**
     * Starts the app from its launcher intent and answers the consent screen by tapping its
     * accept (true) or decline (false) button.
     */
    public static MainActivity startMain(boolean accept) {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent consentIntent = shadowOf(main).getNextStartedActivity();
        if (consentIntent != null && consentIntent.getComponent() != null) {
            Activity consent = Robolectric.buildActivity(classOf(consentIntent), consentIntent).setup().get();
            ViewGroup buttons = (ViewGroup) ((ViewGroup) consent.findViewById(android.R.id.content)).getChildAt(0);
            buttons.getChildAt(accept ? 1 : 2).performClick();
            shadowOf(main).receiveResult(consentIntent, shadowOf(consent).getResultCode(), null);
        }
        idleFor(0);
        return main;
    }

    /**
     * Opens the screen that the activity started last, checking that it is of the given class.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * The texts of the shown TextViews under the view.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Fills the add-product dialog that is open and taps its Done; returns the dialog.
     */
    public static Dialog fillAddDialog(String name, String index, String carbohydrates) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_et_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.add_et_index)).setText(index);
        ((EditText) dialog.findViewById(R.id.add_et_carbohydrates)).setText(carbohydrates);
        dialog.findViewById(R.id.dow_tv_done).performClick();
        return dialog;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
