/*
 * Tests the about screen and the native ad details screen. The about text must start with the app
 * name and version and explain glycemic load. The ad details screen, built straight from an intent
 * with the click and image URLs, must show the image and open the click URL on a tap.
 */
package pl.zenteno.android.indeksglikemiczny.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zenteno.android.indeksglikemiczny.Screens.follow;
import static pl.zenteno.android.indeksglikemiczny.Screens.startMain;
import static pl.zenteno.android.indeksglikemiczny.Screens.texts;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.zenteno.android.indeksglikemiczny.R;
import pl.zenteno.android.indeksglikemiczny.ui.NativeAdDetails.NativeAdDetailsActivity;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Test
    public void aboutPageShowsTheAppVersionAndWhatTheValuesMean() {
        MainActivity main = startMain(true);
        main.findViewById(R.id.main_rl_about).performClick();
        // The first text of the about text view holds the whole page text.
        String about = texts(follow(main, AboutAppActivity.class).findViewById(R.id.about_tv_text)).get(0);
        assertTrue(about.startsWith("Indeks glikemiczny\nWersja 1.0"));
        assertTrue(about.contains("Ładunek glikemiczny"));
    }

    @Test
    public void adDetailsShowTheExpandedImageAndATapOpensTheClickUrl() {
        Intent intent = new Intent().putExtra("click_url", "http://ads.test/click")
                .putExtra("expand_img_src", "http://ads.test/big.png");
        NativeAdDetailsActivity details = Robolectric.buildActivity(NativeAdDetailsActivity.class, intent).setup().get();
        WebView image = details.findViewById(R.id.nad_wv_image);
        // The image URL is embedded as an img src in the HTML loaded into the WebView.
        assertTrue(shadowOf(image).getLastLoadData().data.contains("src=\"http://ads.test/big.png\""));
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at (10, 10) counts as a tap; the activity answers with a VIEW intent
        // for the click URL.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent opened = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://ads.test/click", opened.getDataString());
    }
}
