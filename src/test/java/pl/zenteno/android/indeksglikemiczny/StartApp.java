/*
 * Launches the app the way the launcher would and reports what the first screen shows. It looks up
 * the launcher intent, builds that activity under Robolectric and lets startup work run. It then
 * walks the view tree and prints each visible text or loaded web page. It also reports any
 * activity the first screen started, then draws the decor view into a bitmap and writes it out as
 * a PNG.
 */
package pl.zenteno.android.indeksglikemiczny;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part of a start: launches the app from its launcher intent as Android does, prints
 * the texts on the screen and saves a picture of it as target/main-screen.png. Run it with
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager returns the launcher intent declared in the manifest, so the test
        // needs no hard-coded activity class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The component's class name is loaded by reflection and narrowed to Activity, which
        // buildActivity requires.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the usual create, start and resume steps before the activity is returned.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The real-time sleep gives work on other threads time to finish, and idling the main
        // looper for 100 ms then runs any callbacks they posted.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        View screen = activity.getWindow().getDecorView();
        System.out.println("Started " + launcher.getSimpleName() + "; on screen:");
        printTexts(screen);
        // peek only looks at the next started activity and leaves it queued.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            System.out.println("It also started " + next.getComponent().getShortClassName());
        }
        // The bitmap takes the decor view's laid-out size, which the xhdpi 360x740 dp qualifiers
        // in the Config fix.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first and prints one line per visible text or web page. WebView is
     * tested first because it is itself a ViewGroup, so its own children would otherwise be walked
     * instead of its loaded data.
     */
    private static void printTexts(View view) {
        if (view instanceof WebView && view.isShown() && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            System.out.println("  web page: " + shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
        } else if (view instanceof TextView && view.isShown()) {
            TextView textView = (TextView) view;
            // A TextView with no text prints its hint in brackets instead, so empty input fields
            // still show up in the output.
            String text = textView.getText().length() > 0 ? textView.getText().toString() : "[" + textView.getHint() + "]";
            System.out.println("  " + text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
