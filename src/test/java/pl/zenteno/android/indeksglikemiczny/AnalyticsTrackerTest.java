/*
 * Robolectric tests of the session tracking and of event logging. Both read back log lines: those
 * the tracker writes under its own tag, and those under the FirebaseAnalytics tag.
 */
package pl.zenteno.android.indeksglikemiczny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pl.zenteno.android.indeksglikemiczny.Screens.idleFor;
import static pl.zenteno.android.indeksglikemiczny.Screens.logs;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

import pl.zenteno.android.indeksglikemiczny.ui.CategoryActivity;
import pl.zenteno.android.indeksglikemiczny.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    @Test
    public void movingBetweenScreensKeepsTheSessionAndGoingToTheBackgroundEndsIt() {
        // Screens of earlier tests in this JVM were never paused.
        ReflectionHelpers.<Set<Integer>>getStaticField(AnalyticsTracker.class, "resumedActivities").clear();
        ReflectionHelpers.setStaticField(AnalyticsTracker.class, "sessionActive", false);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // After this pause the resumed set is empty until the category screen resumes, well within
        // the one-second delay.
        main.pause();
        ActivityController<CategoryActivity> category = Robolectric.buildActivity(CategoryActivity.class).setup();
        // Two seconds run past the 1000 ms delay, so any check already posted has run. With the
        // category screen resumed, the set is not empty and the session goes on.
        idleFor(2000);
        assertEquals(1, logs("AnalyticsTracker").stream().filter(m -> m.startsWith("session started")).count());
        assertTrue(logs("AnalyticsTracker").stream().noneMatch(m -> m.startsWith("session ended")));

        // With no screen resumed, the test expects exactly one session end once the delay has
        // passed.
        category.pause();
        idleFor(2000);
        assertEquals(1, logs("AnalyticsTracker").stream().filter(m -> m.startsWith("session ended")).count());
    }

    @Test
    public void aScreenEventReachesTheAnalyticsStandIn() {
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class,
                new Intent().putExtra("category", 2)).setup().get();
        // Opens the add-product dialog directly, with a null view, since no view is tapped.
        category.onClickDialogShow(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dow_tv_cancel).performClick();
        // The event name, the label and the category must all appear in one log line.
        assertTrue(logs("FirebaseAnalytics").stream().anyMatch(m -> m.startsWith("event dodawanie_produku_klik_anuluj")
                && m.contains("label=anuluj") && m.contains("category=dodawanie_produku")));
    }
}
