package pl.zenteno.android.indeksglikemiczny;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import java.lang.ref.WeakReference;

/**
 * Asks for the notification permission on Android 13 and later.
 */
public final class PermissionHelper {
    public static final PermissionHelper INSTANCE = new PermissionHelper();

    private WeakReference<ActivityResultLauncher<String[]>> askedWith = new WeakReference<>(null);

    private PermissionHelper() {
    }

    /**
     * Asks through the launcher when the permission is not granted, once for each launcher, so the
     * screen's re-check after the answer does not ask again. The container is where a screen shows
     * its messages; nothing is shown there.
     */
    public void requestNotificationPermission(View container, Activity activity, ActivityResultLauncher<String[]> launcher) {
        if (Build.VERSION.SDK_INT < 33 || askedWith.get() == launcher
                || activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        askedWith = new WeakReference<>(launcher);
        launcher.launch(new String[]{Manifest.permission.POST_NOTIFICATIONS});
    }
}
