/*
 * Robolectric tests of ProductDatabase, run through the screens and directly. A product added in a
 * category must show in that category, among own products and in search. Read rows must scale
 * carbohydrates down by 100. Own-product listings and deletion must touch only own rows.
 */
package pl.zenteno.android.indeksglikemiczny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static pl.zenteno.android.indeksglikemiczny.Screens.fillAddDialog;
import static pl.zenteno.android.indeksglikemiczny.Screens.follow;
import static pl.zenteno.android.indeksglikemiczny.Screens.idleFor;
import static pl.zenteno.android.indeksglikemiczny.Screens.startMain;
import static pl.zenteno.android.indeksglikemiczny.Screens.texts;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.zenteno.android.indeksglikemiczny.ui.CategoryActivity;
import pl.zenteno.android.indeksglikemiczny.ui.MainActivity;
import pl.zenteno.android.indeksglikemiczny.ui.OwnDishActivity;

@RunWith(RobolectricTestRunner.class)
public class ProductDatabaseTest {

    @Test
    public void productAddedInACategoryIsListedThereInOwnProductsAndInSearch() {
        // true taps the consent screen's accept button, so the main screen can be used.
        MainActivity main = startMain(true);
        main.findViewById(R.id.main_rl_vegetables).performClick();
        CategoryActivity vegetables = follow(main, CategoryActivity.class);
        vegetables.onClickDialogShow(null);
        // Index 20 with 40 g of carbohydrates in 100 g gives 20 × 0.4 = 8, the value the later
        // lists must show.
        fillAddDialog("Kalarepa", "20", "40");
        assertTrue(vegetables.products.stream().anyMatch(p -> p.getName().equals("Kalarepa")));

        main.findViewById(R.id.main_rl_own_dish).performClick();
        OwnDishActivity own = follow(main, OwnDishActivity.class);
        // Idling runs the main-thread work posted so far, so the list is filled before its texts
        // are read.
        idleFor(0);
        assertTrue(texts(own.productList).containsAll(java.util.List.of("Kalarepa", "8")));

        ((EditText) main.findViewById(R.id.main_et_search)).setText("KALAR");
        main.findViewById(R.id.main_iv_search).performClick();
        idleFor(0);
        assertTrue(texts(main.findViewById(R.id.main_lv_products)).containsAll(java.util.List.of("Kalarepa", "8")));
    }

    @Test
    public void readingAProductDividesItsCarbohydratesBy100() {
        ProductDatabase database = new ProductDatabase(RuntimeEnvironment.getApplication());
        database.open();
        // Category 7 is drinks, so the unit is "l"; 40 per 100 ml becomes 0.4, and index 50 × 0.4
        // gives 20.
        Product juice = database.getProduct((int) database.insertProduct(7, "Kompot", "50", "40"));
        assertEquals(0.4f, juice.getCarbohydrates(), 1e-6);
        assertEquals(20f, juice.getGlycemicValue(), 1e-4);
        assertEquals("l", juice.getUnit());
        // An id with no row gives null, not an exception.
        assertNull(database.getProduct(99999));
    }

    @Test
    public void ownProductListingsLeaveTheBuiltInTableOut() {
        ProductDatabase database = new ProductDatabase(RuntimeEnvironment.getApplication());
        database.open();
        // A new database holds only built-in rows, so the own-product listing is empty.
        assertTrue(database.getAllProducts().isEmpty());
        // An upper-case Ż query finds the built-in Żelki, because toLowerCase(Locale.ROOT) folds
        // Polish letters too.
        int builtInId = database.search("ŻELK").get(0).getId();
        int ownId = (int) database.insertProduct(6, "Żelki domowe", "70", "60");
        // search spans built-in and own rows, so it finds 2; findProducts keeps only the own one.
        assertEquals(2, database.search("żelki").size());
        assertEquals(1, database.findProducts("ŻELKI").size());
        // Deletion requires own = 1, so the built-in row stays and only the own row goes.
        database.deleteProduct(builtInId);
        database.deleteProduct(ownId);
        assertTrue(database.getAllProducts().isEmpty());
        // The built-in row is still there under its id after the delete.
        assertEquals("Żelki", database.getProduct(builtInId).getName());
    }
}
