/*
 * Tests the main screen: the consent outcome and what it starts, category tiles, search, opening
 * details, the native ad served over HTTP, back-press exit, the notification permission, the
 * banner and view binding. Startup effects such as push registration and ad loading are checked
 * through the logs helper, grouped by tag. The native-ad tests start a local HTTP server and
 * control when it answers, so each test can tell whether the response changed the ad view.
 */
package pl.zenteno.android.indeksglikemiczny.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zenteno.android.indeksglikemiczny.Screens.follow;
import static pl.zenteno.android.indeksglikemiczny.Screens.idleFor;
import static pl.zenteno.android.indeksglikemiczny.Screens.logs;
import static pl.zenteno.android.indeksglikemiczny.Screens.startMain;
import static pl.zenteno.android.indeksglikemiczny.Screens.texts;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import butterknife.ButterKnife;
import pl.zenteno.android.indeksglikemiczny.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One-element ad list; %s fills the active flag, and the click and image URLs are checked by
     * the click test.
     */
    private static final String AD = "[{\"active\": %s, \"click_url\": \"http://ads.test/click\", \"content\": "
            + "{\"html\": \"<b>Reklama #1</b>\", \"expand_img_src\": \"http://ads.test/big.png\"}}]";

    @Test
    public void acceptingConsentStartsPushAdsAndInterstitial() {
        // Accepting consent must register push, initialise mobile ads once and begin loading an
        // interstitial, and the category tiles must show.
        MainActivity main = startMain(true);
        assertTrue(logs("SmartPush").contains("registered indeksglikemiczny"));
        assertEquals(1, logs("MobileAds").size());
        assertTrue(logs("AdManagerInterstitialAd").get(0).startsWith("loading"));
        assertTrue(texts(main.findViewById(R.id.main_sv)).contains("Produkty zbożowe"));
    }

    @Test
    public void decliningConsentClosesTheApp() {
        // Declining consent finishes the activity before push is registered.
        MainActivity main = startMain(false);
        assertTrue(main.isFinishing());
        assertTrue(logs("SmartPush").isEmpty());
    }

    @Test
    public void eachBannerOpensItsCategoryAndSendsItsEvent() {
        MainActivity main = startMain(true);
        // Tile order matches category ids 1 to 9, so tile i must send category i + 1, and each
        // click logs one analytics event.
        int[] tiles = {R.id.main_rl_vegetables, R.id.main_rl_fruits, R.id.main_rl_grain_products, R.id.main_rl_dairy,
                R.id.main_rl_meat, R.id.main_rl_candy, R.id.main_rl_drinks, R.id.main_rl_meals, R.id.main_rl_others};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(i + 1, intent.getIntExtra("category", 0));
        }
        assertEquals(9, logs("FirebaseAnalytics").stream().filter(m -> m.startsWith("event ekran_glowny_klik_")).count());
    }

    @Test
    public void searchShowsResultsOrTheEmptyViewAndIsLeftByArrowOrBack() {
        MainActivity main = startMain(true);
        EditText field = main.findViewById(R.id.main_et_search);
        ListView list = main.findViewById(R.id.main_lv_products);
        View back = main.findViewById(R.id.main_iv_back);

        // "jabł" matches two products, and each row shows its unit, g or ml.
        field.setText("jabł");
        main.findViewById(R.id.main_iv_search).performClick();
        idleFor(0);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(texts(list).containsAll(java.util.List.of("Jabłko", "ŁG / 100 g", "Sok jabłkowy", "ŁG / 100 ml")));
        back.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_sv).getVisibility());

        field.setText("xyz");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_list_item_search).getVisibility());
        // Back during search leaves search mode (the back arrow hides) instead of closing the app.
        main.onBackPressed();
        assertEquals(View.INVISIBLE, back.getVisibility());
        assertTrue(!main.isFinishing());

        // A blank query hides the result list and shows the tiles again.
        field.setText("  ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_sv).getVisibility());
    }

    @Test
    public void resultOpensDetailsAndTheInterstitialIsShownOnceOnReturn() {
        MainActivity main = startMain(true);
        ((EditText) main.findViewById(R.id.main_et_search)).setText("banan");
        main.findViewById(R.id.main_iv_search).performClick();
        idleFor(0);
        ListView list = main.findViewById(R.id.main_lv_products);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(list.getItemIdAtPosition(0), details.getIntExtra("product", 0));

        // Two returns from details show the interstitial only once.
        for (int i = 0; i < 2; i++) {
            shadowOf(main).receiveResult(details, Activity.RESULT_CANCELED, null);
            idleFor(250);
        }
        assertEquals(1, logs("AdManagerInterstitialAd").stream().filter(m -> m.startsWith("shown")).count());
    }

    @Test
    public void nativeAdIsShownFromTheServerAndHiddenOtherwise() throws Exception {
        MainActivity main = startWithAd(String.format(AD, true));
        assertTrue(shadowOf(main.hiddenWebView).getLastLoadDataWithBaseURL().data.contains("<b>Reklama #1</b>"));
        // An inactive ad, an empty list, invalid JSON and a dropped connection (null) must all
        // leave the native ad view gone.
        for (String body : new String[]{String.format(AD, false), "[]", "{not json", null}) {
            assertEquals(View.GONE, startWithAd(body).nativeAdView.getVisibility());
        }
    }

    @Test
    public void nativeAdClickOpensTheAdDetails() throws Exception {
        MainActivity main = startWithAd(String.format(AD, true));
        main.nativeAdView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("http://ads.test/click", intent.getStringExtra("click_url"));
        assertEquals("http://ads.test/big.png", intent.getStringExtra("expand_img_src"));
    }

    @Test
    public void ownDishAndAboutTilesOpenTheirScreens() {
        MainActivity main = startMain(true);
        main.findViewById(R.id.main_rl_own_dish).performClick();
        follow(main, OwnDishActivity.class);
        main.findViewById(R.id.main_rl_about).performClick();
        follow(main, AboutAppActivity.class);
    }

    @Test
    public void backShowsTheHintAndASecondBackWithinFourSecondsExits() {
        MainActivity main = startMain(true);
        // The first back only shows the toast; the second, within four seconds, finishes the
        // activity.
        main.onBackPressed();
        assertEquals("Naciśnij ponownie, aby wyjść", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void notificationPermissionIsAskedFromTheSecondStartOnce() {
        // The first start asks for nothing. The second startMain in the same test counts as a
        // second start and asks for POST_NOTIFICATIONS.
        assertNull(shadowOf(startMain(true)).getLastRequestedPermission());
        MainActivity second = startMain(true);
        ShadowActivity.PermissionsRequest request = shadowOf(second).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        second.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // After a denial the last request stays the same object, so no further request was made.
        assertSame(request, shadowOf(second).getLastRequestedPermission());
    }

    @Test
    public void bannerIsShownOnceLoaded() {
        assertEquals(View.VISIBLE, startMain(true).findViewById(R.id.publisherAdView).getVisibility());
    }

    @Test
    public void butterKnifeBindsAndUnbindsTheNativeAdViews() {
        MainActivity main = startMain(true);
        assertSame(main.findViewById(R.id.wv_empty), main.hiddenWebView);
        assertNotSame(null, main.nativeAdView);
        // Binding again and unbinding clears both bound fields to null.
        ButterKnife.bind(main).unbind();
        assertNull(main.nativeAdView);
        assertNull(main.hiddenWebView);
    }

    /**
     * Starts the app against a local ad server that answers with the body (or drops the connection
     * for null) only once the ad view has been set to the other state, and waits for the answer.
     */
    private static MainActivity startWithAd(String body) throws Exception {
        // The handler blocks on this latch, so the response cannot arrive before the test has set
        // the view to the opposite state.
        CountDownLatch release = new CountDownLatch(1);
        // Port 8089 is fixed, so the app must be set to fetch ads from this address. A second
        // server on the same port would fail to bind, so each server is stopped in finally.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (body == null) {
                exchange.close();
                return;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            MainActivity main = startMain(true);
            // Only an active ad contains "true"; the false template, "[]", "{not json" and null
            // all expect the view hidden.
            boolean shown = body != null && body.contains("true");
            // Setting the opposite state first means the later check can only pass once the
            // response has been handled.
            main.nativeAdView.setVisibility(shown ? View.GONE : View.VISIBLE);
            release.countDown();
            waitFor(() -> main.nativeAdView.getVisibility() == (shown ? View.VISIBLE : View.GONE));
            return main;
        } finally {
            server.stop(0);
        }
    }

    /**
     * Polls up to 100 times with 50 ms sleeps, about 5 s. Each pass idles the main looper so that
     * callbacks posted from the network thread run. The final assert fails the test if the
     * condition never holds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idleFor(0);
        }
        assertTrue(condition.getAsBoolean());
    }
}
