/*
 * Tests the own products screen. open stores products straight into ProductDatabase, then reaches
 * the screen from the main screen, so the list is read from storage. The tests cover listing and
 * the empty hint, the add dialog's defaults, capitalisation and validation, delete mode with Yes
 * and No, search and the four sorts, and opening details. The add dialog is driven through the
 * shared fillAddDialog helper with name, index and carbohydrates.
 */
package pl.zenteno.android.indeksglikemiczny.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zenteno.android.indeksglikemiczny.Screens.fillAddDialog;
import static pl.zenteno.android.indeksglikemiczny.Screens.follow;
import static pl.zenteno.android.indeksglikemiczny.Screens.idleFor;
import static pl.zenteno.android.indeksglikemiczny.Screens.startMain;
import static pl.zenteno.android.indeksglikemiczny.Screens.texts;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.zenteno.android.indeksglikemiczny.Product;
import pl.zenteno.android.indeksglikemiczny.ProductDatabase;
import pl.zenteno.android.indeksglikemiczny.R;

@RunWith(RobolectricTestRunner.class)
public class OwnDishActivityTest {

    /**
     * Opens the own products screen from the main screen, after storing the given own products
     * as name, index and carbohydrates triples.
     */
    private static OwnDishActivity open(String... products) {
        MainActivity main = startMain(true);
        // The database is opened before inserting. Each triple is inserted with 1 as the first
        // argument, so the argument list must be a multiple of three long.
        ProductDatabase database = new ProductDatabase(RuntimeEnvironment.getApplication());
        database.open();
        for (int i = 0; i < products.length; i += 3) {
            database.insertProduct(1, products[i], products[i + 1], products[i + 2]);
        }
        main.findViewById(R.id.main_rl_own_dish).performClick();
        OwnDishActivity own = follow(main, OwnDishActivity.class);
        idleFor(0);
        return own;
    }

    private static List<String> names(OwnDishActivity own) {
        List<String> names = new ArrayList<>();
        own.products.forEach(p -> names.add(p.getName()));
        return names;
    }

    @Test
    public void listsOwnProductsByNameOrTheAddHintWhenThereAreNone() {
        OwnDishActivity empty = open();
        // With no stored products the empty view shows the add hint instead of a list.
        assertEquals(View.VISIBLE, empty.emptyView.getVisibility());
        assertEquals("Brak własnych produktów. Dodaj produkt przyciskiem „Dodaj”.", empty.emptyView.getText().toString());

        OwnDishActivity own = open("Żur", "40", "10", "Zupa", "30", "20", "Agrest", "25", "10");
        // Names sort ignoring diacritics, so Żur comes after Zupa.
        assertEquals(Arrays.asList("Agrest", "Zupa", "Żur"), names(own));
        // The second row text is the load: 25 × 10 / 100 = 2.5.
        assertEquals(Arrays.asList("Agrest", "2.5", "ŁG / 100 g"), texts(own.productList).subList(0, 3));
    }

    @Test
    public void addDialogStartsOnVegetablesAndSavesACapitalisedRowInSortOrder() {
        OwnDishActivity own = open("Burak", "64", "10");
        own.onClickDialogShow(null);
        ImageView vegetables = ShadowDialog.getLatestDialog().findViewById(R.id.add_iv_vegetables);
        // The dialog opens with vegetables ticked.
        assertEquals(R.drawable.checkbox_checked, shadowOf(vegetables.getDrawable()).getCreatedFromResId());
        fillAddDialog("ananas", "50", "40");
        // "ananas" is stored as "Ananas" and sorts before Burak; its load is 50 × 40 / 100 = 20.
        assertEquals(Arrays.asList("Ananas", "Burak"), names(own));
        idleFor(0);
        assertEquals(Arrays.asList("Ananas", "20", "ŁG / 100 g"), texts(own.productList).subList(0, 3));
    }

    @Test
    public void addDialogValidatesEmptyFieldsLimitAndNegativeCarbohydrates() {
        OwnDishActivity own = open();
        own.onClickDialogShow(null);
        // Each message shows alone when only its rule fails: empty index, then 101 g over the
        // limit.
        Dialog dialog = fillAddDialog("Kasza", "", "10");
        TextView error = dialog.findViewById(R.id.dialog_add_tv_error);
        assertEquals("Wypełnij wszystkie pola", error.getText().toString());
        fillAddDialog("Kasza", "50", "101");
        assertEquals("Węglowodanów nie może być więcej niż 100 g", error.getText().toString());
        // -5 g shows no message but does not save either, and neither does "."; the list stays
        // empty.
        fillAddDialog("Kasza", "50", "-5");
        assertEquals(View.GONE, error.getVisibility());
        assertTrue(dialog.isShowing());
        fillAddDialog("Kasza", "50", ".");
        assertTrue(dialog.isShowing());
        assertTrue(own.products.isEmpty());
    }

    @Test
    public void deleteModeRemovesTheTickedProductsOnYesAndNothingOnNo() {
        OwnDishActivity own = open("Agrest", "25", "10", "Burak", "64", "10");
        // Delete mode changes the title and shows the Yes/No bar. No must keep both stored rows
        // even with one ticked.
        own.deleteIcon.performClick();
        idleFor(0);
        assertEquals("Usuń produkty", ((TextView) own.findViewById(R.id.category_tv_title)).getText().toString());
        assertEquals(View.VISIBLE, own.deleteLayout.getVisibility());
        own.productList.getChildAt(0).findViewById(R.id.odpli_cb_delete).performClick();
        own.noIcon.performClick();
        idleFor(0);
        assertEquals(2, own.database.getAllProducts().size());

        own.deleteIcon.performClick();
        idleFor(0);
        assertTrue(own.productList.getChildAt(0).findViewById(R.id.odpli_cb_delete).isShown());
        own.productList.getChildAt(0).findViewById(R.id.odpli_cb_delete).performClick();
        // Yes deletes the ticked first row, Agrest, from the list and storage and leaves delete
        // mode.
        own.yesIcon.performClick();
        assertEquals(Arrays.asList("Burak"), names(own));
        assertEquals(1, own.database.getAllProducts().size());
        assertEquals(View.VISIBLE, own.deleteIcon.getVisibility());
    }

    @Test
    public void aTickedRowScrolledOffScreenIsDeletedOnYesAndForgottenOnNo() {
        // 30 products named P100 to P129 sort by name with P100 first. Its row is ticked and then
        // scrolled away so the view holding the tick is reused.
        String[] many = new String[90];
        for (int i = 0; i < 30; i++) {
            many[3 * i] = "P" + (100 + i);
            many[3 * i + 1] = "50";
            many[3 * i + 2] = "10";
        }
        OwnDishActivity own = open(many);
        // The No round runs first, and the Yes round taps the same checkbox again. If the tick
        // survived No, that second tap would untick it and nothing would be deleted, so 29 left
        // proves No forgot it and Yes deleted P100.
        for (ImageView answer : new ImageView[]{own.noIcon, own.yesIcon}) {
            own.deleteIcon.performClick();
            idleFor(0);
            own.productList.setSelection(0);
            idleFor(0);
            own.productList.getChildAt(0).findViewById(R.id.odpli_cb_delete).performClick();
            own.productList.setSelection(29);
            idleFor(0);
            assertTrue(own.productList.getFirstVisiblePosition() > 0);
            answer.performClick();
        }
        assertEquals(29, own.database.getAllProducts().size());
        assertTrue(!names(own).contains("P100"));
    }

    @Test
    public void searchAndTheFourSortsWork() {
        OwnDishActivity own = open("Agrest", "25", "10", "Burak", "64", "10", "Cebula", "10", "5");
        // A search with no hits shows a no-results message; an empty query brings back all three.
        own.searchField.setText("zzz");
        own.searchIcon.performClick();
        assertEquals("Nie znaleziono produktów", own.emptyView.getText().toString());
        own.searchField.setText("");
        own.searchIcon.performClick();
        assertEquals(3, own.products.size());

        int[] options = {R.id.ds_ll_name_desc, R.id.ds_ll_glycemic_asc, R.id.ds_ll_glycemic_desc, R.id.ds_ll_name_asc};
        // Loads are Agrest 2.5, Burak 6.4 and Cebula 0.5, so ascending load puts Cebula first and
        // descending puts Burak first.
        String[] firsts = {"Cebula", "Cebula", "Burak", "Agrest"};
        for (int i = 0; i < options.length; i++) {
            own.sortIcon.performClick();
            ShadowDialog.getLatestDialog().findViewById(options[i]).performClick();
            assertEquals(firsts[i], own.products.get(0).getName());
        }
    }

    @Test
    public void aRowOpensTheProductDetails() {
        OwnDishActivity own = open("Agrest", "25", "10");
        // The started details screen must show the same product id as the tapped row.
        own.productList.performItemClick(own.productList.getChildAt(0), 0, 0);
        Product product = own.products.get(0);
        assertEquals(product.getId(), follow(own, DetailsActivity.class).mProduct.getId());
    }
}
