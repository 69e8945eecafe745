/*
 * Exercises the category list screen through its real UI and fields: header, sorted products with
 * inserted ad rows, search, the sort and add dialogs, opening details, and the comparators. Each
 * test reaches the screen from the main screen via open, so the main screen's consent and startup
 * run first. Helpers turn product lists into names and item lists into ad-row positions so the
 * assertions stay short.
 */
package pl.zenteno.android.indeksglikemiczny.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zenteno.android.indeksglikemiczny.Screens.fillAddDialog;
import static pl.zenteno.android.indeksglikemiczny.Screens.follow;
import static pl.zenteno.android.indeksglikemiczny.Screens.idleFor;
import static pl.zenteno.android.indeksglikemiczny.Screens.logs;
import static pl.zenteno.android.indeksglikemiczny.Screens.startMain;
import static pl.zenteno.android.indeksglikemiczny.Screens.texts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.zenteno.android.indeksglikemiczny.Product;
import pl.zenteno.android.indeksglikemiczny.ProductListItem;
import pl.zenteno.android.indeksglikemiczny.R;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    /**
     * Starts the main screen with consent accepted, taps the given category tile and follows the
     * started intent into a running CategoryActivity. idleFor(0) then lets the list load before
     * the test reads it.
     */
    private static CategoryActivity open(int tile) {
        MainActivity main = startMain(true);
        main.findViewById(tile).performClick();
        CategoryActivity category = follow(main, CategoryActivity.class);
        idleFor(0);
        return category;
    }

    private static List<String> names(List<Product> products) {
        List<String> names = new ArrayList<>();
        products.forEach(p -> names.add(p.getName()));
        return names;
    }

    @Test
    public void headerTitleAndProductsSortedByNameWithAnAdRow() {
        // 13 adapter items are the 12 fruits plus one ad row; the row at position 4 has view type
        // 1, the ad type, right after the fourth product.
        CategoryActivity fruits = open(R.id.main_rl_fruits);
        assertEquals("Owoce", fruits.titleView.getText().toString());
        assertEquals(R.drawable.menu_owoce_expanded, shadowOf(fruits.topBar.getBackground()).getCreatedFromResId());
        assertEquals(Arrays.asList("Ananas", "Arbuz", "Banan"), names(fruits.products).subList(0, 3));
        assertEquals(13, fruits.adapter.getItemCount());
        assertEquals(1, fruits.adapter.getItemViewType(4));

        // Category 42 has no matching category, and the screen falls back to the vegetables title
        // and header.
        Intent unknown = new Intent().putExtra("category", 42);
        CategoryActivity fallback = Robolectric.buildActivity(CategoryActivity.class, unknown).setup().get();
        assertEquals("Warzywa", fallback.titleView.getText().toString());
        assertEquals(R.drawable.menu_warzywa_expanded, shadowOf(fallback.topBar.getBackground()).getCreatedFromResId());
    }

    @Test
    public void searchStaysInTheCategoryAndABlankQueryReloadsIt() {
        CategoryActivity fruits = open(R.id.main_rl_fruits);
        // The search is case-insensitive and limited to fruits: "AN" keeps Ananas, Banan and Mango
        // but not Arbuz.
        fruits.searchField.setText("AN");
        fruits.searchIcon.performClick();
        assertEquals(Arrays.asList("Ananas", "Banan", "Mango"), names(fruits.products));
        // A query of only spaces counts as blank and reloads all 12 fruits.
        fruits.searchField.setText(" ");
        fruits.searchIcon.performClick();
        assertEquals(12, fruits.products.size());
    }

    @Test
    public void sortDialogAppliesEachOfTheFourModes() {
        CategoryActivity fruits = open(R.id.main_rl_fruits);
        int[] options = {R.id.ds_ll_name_asc, R.id.ds_ll_name_desc, R.id.ds_ll_glycemic_asc, R.id.ds_ll_glycemic_desc};
        // Expected first product for each option, in the same order as options, so mode i must
        // select options[i].
        String[] firsts = {"Ananas", "Wiśnie", "Wiśnie", "Daktyle suszone"};
        for (int mode = 0; mode < 4; mode++) {
            fruits.sortIcon.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(options[mode]).performClick();
            assertEquals(mode, fruits.sortMode);
            assertEquals(firsts[mode], fruits.products.get(0).getName());
            // Each choice must close the dialog so the next loop pass opens a fresh one.
            assertTrue(!dialog.isShowing());
        }
    }

    @Test
    public void addDialogShowsItsErrorsAndSavesIntoTheChosenCategory() {
        CategoryActivity fruits = open(R.id.main_rl_fruits);
        // The handler is passed null, so it must not use its view argument.
        fruits.onClickDialogShow(null);
        // Arguments are name, index and carbohydrates. An empty name and 120 g both fail, and both
        // messages are joined with a newline while the dialog stays open.
        Dialog dialog = fillAddDialog("", "50", "120");
        TextView error = dialog.findViewById(R.id.dialog_add_tv_error);
        assertEquals("Wypełnij wszystkie pola\nWęglowodanów nie może być więcej niż 100 g", error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(dialog.isShowing());
        // Carbohydrates "." is not a number, and the dialog stays open without saving.
        fillAddDialog("Agrest", "25", ".");
        assertTrue(dialog.isShowing());

        fillAddDialog("Agrest", "25", "10");
        assertTrue(!dialog.isShowing());
        // The new fruit sorts first by name, so it appears at index 0.
        assertEquals("Agrest", fruits.products.get(0).getName());

        fruits.onClickDialogShow(null);
        // Switching the dialog to drinks saves into category 7 (the seventh tile), so the row must
        // not show among the fruits.
        ShadowDialog.getLatestDialog().findViewById(R.id.add_ll_drinks).performClick();
        fillAddDialog("Kompot", "40", "9");
        assertTrue(!names(fruits.products).contains("Kompot"));
        assertTrue(names(fruits.dataSource.getProductsByCategory(7)).contains("Kompot"));
    }

    @Test
    public void productRowOpensDetailsAndTheInterstitialShowsOnceOnReturn() {
        CategoryActivity fruits = open(R.id.main_rl_fruits);
        // Texts of the first row: name at index 0 and the unit label "ŁG / 100 g" at index 2.
        View row = fruits.productList.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ananas", texts(row).get(0));
        assertEquals("ŁG / 100 g", texts(row).get(2));
        row.performClick();
        Intent details = shadowOf(fruits).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(fruits.products.get(0).getId(), details.getIntExtra("product", 0));
        // Returning from details twice must show the interstitial only once.
        for (int i = 0; i < 2; i++) {
            shadowOf(fruits).receiveResult(details, Activity.RESULT_OK, null);
            idleFor(250);
        }
        assertEquals(1, logs("AdManagerInterstitialAd").stream().filter(m -> m.startsWith("shown")).count());
    }

    @Test
    public void adRowsGoAfterTheFourthProductThenEveryTenOrAtTheEnd() {
        // Identical dummy products are used so only their count matters. 0 products give no ad
        // row, 3 give one at index 3 after the last product, 20 give one at index 4, and 25 and 31
        // add rows at 15 and 25.
        CategoryActivity activity = open(R.id.main_rl_vegetables);
        assertEquals(Arrays.asList(), markers(activity.buildListItems(products(0))));
        assertEquals(Arrays.asList(3), markers(activity.buildListItems(products(3))));
        assertEquals(Arrays.asList(4), markers(activity.buildListItems(products(20))));
        assertEquals(Arrays.asList(4, 15), markers(activity.buildListItems(products(25))));
        assertEquals(Arrays.asList(4, 15, 25), markers(activity.buildListItems(products(31))));
    }

    @Test
    public void comparatorsFollowTheSortModeAndIgnoreDiacritics() {
        CategoryActivity activity = open(R.id.main_rl_vegetables);
        // Ż must compare like z, and case must be ignored, for "Żurek" to come before "zupa" when
        // names are sorted descending (r after p).
        List<Product> products = new ArrayList<>(Arrays.asList(new Product(1, "Żurek", 50, "g", 0.1f),
                new Product(2, "zupa", 20, "g", 0.5f), new Product(3, "Ananas", 60, "g", 0.1f)));
        activity.sortMode = 1;
        products.sort(activity.new NameComparator());
        assertEquals(Arrays.asList("Żurek", "zupa", "Ananas"), names(products));
        // The expected orders match ranking by the third constructor argument times the fifth:
        // Żurek 5, zupa 10, Ananas 6, so ascending gives Żurek, Ananas, zupa.
        activity.sortMode = 2;
        products.sort(activity.new GlycemicComparator());
        assertEquals(Arrays.asList("Żurek", "Ananas", "zupa"), names(products));
        activity.sortMode = 3;
        products.sort(activity.new GlycemicComparator());
        assertEquals(Arrays.asList("zupa", "Ananas", "Żurek"), names(products));
    }

    /**
     * Products with ids 0..count-1 and names p0, p1... but equal values, for the ad-row layout
     * test.
     */
    private static List<Product> products(int count) {
        List<Product> products = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            products.add(new Product(i, "p" + i, 50, "g", 0.1f));
        }
        return products;
    }

    /**
     * Collects the indices of items whose type is 1, the ad-row type asserted above.
     */
    private static List<Integer> markers(List<ProductListItem> items) {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 1) {
                positions.add(i);
            }
        }
        return positions;
    }
}
