/*
 * Tests the product details screen: the values for the default 100 g or 100 ml, closing on an
 * unknown product id, the weight menu and own-weight dialog, the banner-driven circle size, and
 * number formatting. open reaches a product the way a user does, by searching on the main screen
 * and tapping the first result. values reads the four value fields in a fixed order so each
 * assertion can compare one list.
 */
package pl.zenteno.android.indeksglikemiczny.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zenteno.android.indeksglikemiczny.Screens.follow;
import static pl.zenteno.android.indeksglikemiczny.Screens.idleFor;
import static pl.zenteno.android.indeksglikemiczny.Screens.startMain;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import pl.zenteno.android.indeksglikemiczny.R;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    /**
     * Searches the main screen for the name, taps the first result and follows the started intent.
     * The first result must therefore be the wanted product.
     */
    private static DetailsActivity open(String product) {
        MainActivity main = startMain(true);
        ((EditText) main.findViewById(R.id.main_et_search)).setText(product);
        main.findViewById(R.id.main_iv_search).performClick();
        idleFor(0);
        ListView list = main.findViewById(R.id.main_lv_products);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        DetailsActivity details = follow(main, DetailsActivity.class);
        idleFor(0);
        return details;
    }

    /**
     * Order: weight, carbohydrates, glycemic index, glycemic load.
     */
    private static List<String> values(DetailsActivity details) {
        return Arrays.asList(details.mWeightValueTextView.getText().toString(),
                details.mCarbohydratesValueTextView.getText().toString(),
                details.mGlycemicIndexValueTextView.getText().toString(),
                details.mGlycemicLoadValueTextView.getText().toString());
    }

    @Test
    public void showsTheValuesFor100GramsOr100Millilitres() {
        DetailsActivity banana = open("Banan");
        assertEquals("Banan", banana.mTitleTextView.getText().toString());
        // Load is index times carbohydrates over 100: 51 × 22.8 / 100 = 11.628, shown as 11.6. For
        // apple juice, 41 × 11.3 / 100 = 4.633 gives 4.6 per 100 ml.
        assertEquals(Arrays.asList("100 g", "22.8 g", "51", "11.6"), values(banana));
        assertEquals(Arrays.asList("100 ml", "11.3 g", "41", "4.6"), values(open("Sok jabłkowy")));
    }

    @Test
    public void anUnknownProductClosesTheScreen() {
        // Id 99999 matches no product, and the activity finishes during setup.
        Intent intent = new Intent().putExtra("product", 99999);
        assertTrue(Robolectric.buildActivity(DetailsActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void weightMenuOpensWithTheArrowDownAndItsItemOpensTheOwnWeightDialog() {
        DetailsActivity details = open("Banan");
        // Opening the menu flips the arrow to down; picking the item closes the popup, restores
        // the up arrow and opens the own-weight dialog.
        details.mWeightLayout.performClick();
        PopupWindow popup = shadowOf(details.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(R.drawable.details_btn_arrow_dn, shadowOf(details.mWeightImageView.getDrawable()).getCreatedFromResId());
        ((ViewGroup) popup.getContentView()).getChildAt(0).performClick();
        assertTrue(!popup.isShowing());
        assertEquals(R.drawable.details_btn_arrow_up, shadowOf(details.mWeightImageView.getDrawable()).getCreatedFromResId());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dow_et_weight).isShown());
    }

    @Test
    public void ownWeightDialogRecomputesTheValuesAndRetitlesTheMenuItem() {
        DetailsActivity details = open("Banan");
        details.selectWeight(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText weight = dialog.findViewById(R.id.dow_et_weight);
        // With an empty field neither Done nor the keyboard's done action may close the dialog,
        // and neither may the unparsable ".".
        dialog.findViewById(R.id.dow_tv_done).performClick();
        assertTrue(dialog.isShowing());
        weight.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(dialog.isShowing());
        weight.setText(".");
        weight.onEditorAction(EditorInfo.IME_ACTION_DONE);
        dialog.findViewById(R.id.dow_tv_done).performClick();
        assertTrue(dialog.isShowing());

        // 250 g scales carbohydrates to 22.8 × 2.5 = 57.0 g and load to 51 × 57 / 100 = 29.07,
        // shown as 29.1. The index does not depend on weight.
        weight.setText("250");
        weight.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(!dialog.isShowing());
        assertEquals(Arrays.asList("250 g", "57.0 g", "51", "29.1"), values(details));

        details.selectWeight(1);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dow_et_weight)).setText("50");
        dialog.findViewById(R.id.dow_tv_done).performClick();
        // 50 g gives 11.4 g and 51 × 11.4 / 100 = 5.814, shown as 5.8; the menu item then shows
        // the chosen weight.
        assertEquals(Arrays.asList("50 g", "11.4 g", "51", "5.8"), values(details));
        details.mWeightLayout.performClick();
        ViewGroup items = (ViewGroup) shadowOf(details.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Własna waga (50 g)", ((TextView) items.getChildAt(0)).getText().toString());

        // Cancel closes the dialog without entering a weight.
        details.selectWeight(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dow_tv_cancel).performClick();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aLoadedBannerShrinksTheCircle() {
        DetailsActivity details = open("Banan");
        // Once the banner has loaded, the circle's width and height both equal the small
        // dimension.
        int small = (int) details.getResources().getDimension(R.dimen.details_circle_width_height_small);
        assertEquals(small, details.mCircleLayout.getLayoutParams().height);
        assertEquals(small, details.mCircleLayout.getLayoutParams().width);
    }

    @Test
    public void formatValueTruncatesAbove100AndKeepsOneDecimalForFractions() {
        DetailsActivity details = open("Banan");
        // Values of 100 and above lose their fraction (150.7 gives "150"). Smaller fractions keep
        // one rounded decimal (12.25 gives "12.3"), and whole numbers print with no decimal.
        assertEquals("150", details.formatValue(150.7f));
        assertEquals("100", details.formatValue(100f));
        assertEquals("12.3", details.formatValue(12.25f));
        assertEquals("12", details.formatValue(12f));
    }
}
