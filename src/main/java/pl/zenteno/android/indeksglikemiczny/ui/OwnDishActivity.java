package pl.zenteno.android.indeksglikemiczny.ui;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.Normalizer;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import pl.zenteno.android.indeksglikemiczny.AnalyticsTracker;
import pl.zenteno.android.indeksglikemiczny.Product;
import pl.zenteno.android.indeksglikemiczny.ProductDatabase;
import pl.zenteno.android.indeksglikemiczny.R;

public class OwnDishActivity extends AppCompatActivity {

    public RelativeLayout topBar;
    public LinearLayout deleteLayout;
    public ImageView deleteIcon;
    public ImageView sortIcon;
    public ImageView searchIcon;
    public EditText searchField;
    public ListView productList;
    public TextView emptyView;
    public ProductAdapter adapter;

    public int category;

    public ImageView yesIcon;
    public ImageView noIcon;

    public List<Product> products;
    public ProductDatabase database;

    public int unitLabel = R.string.label_kcal100g;

    public boolean deleteMode = false;

    public int sortMode = 0; // 0 - nazwa rosnaco, 1 - nazwa malejaco, 2 - ig rosnaco, 3 - ig malejaco

    // Manager klawiatury
    public InputMethodManager inputMethodManager;

    @Override
    public void onBackPressed() {
        // The tracker is refreshed before super.onBackPressed, which may finish the activity.
        AnalyticsTracker.trackVisit(this.getApplicationContext());
        super.onBackPressed();
    }

    /*
        Pokazanie okna dialogowego "Dodaj produkt"
    */
    public void onClickDialogShow(final View button) {
        // Deklaracja obiektu okna dialogowego
        final Dialog dialog = new Dialog(this);
        // Wylaczenie tytulu okna
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Ustawienie layoutu okna dialogowego
        final View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_add_product, null);
        // Przypisanie layoutu do okna
        dialog.setContentView(dialogView);
        // Warstwy z opcjami kategorii + klikniecie
        LinearLayout vegLayout = (LinearLayout) dialogView.findViewById(R.id.add_ll_vegetables);
        LinearLayout fruitLayout = (LinearLayout) dialogView.findViewById(R.id.add_ll_fruits);
        LinearLayout grainLayout = (LinearLayout) dialogView.findViewById(R.id.add_ll_grain_products);
        LinearLayout dairyLayout = (LinearLayout) dialogView.findViewById(R.id.add_ll_dairy);
        LinearLayout meatLayout = (LinearLayout) dialogView.findViewById(R.id.add_ll_meat);
        LinearLayout candyLayout = (LinearLayout) dialogView.findViewById(R.id.add_ll_candy);
        LinearLayout drinksLayout = (LinearLayout) dialogView.findViewById(R.id.add_ll_drinks);
        LinearLayout mealsLayout = (LinearLayout) dialogView.findViewById(R.id.add_ll_meals);
        LinearLayout othersLayout = (LinearLayout) dialogView.findViewById(R.id.add_ll_others);
        // Ikonki checkboxow
        final ImageView vegIcon = (ImageView) dialogView.findViewById(R.id.add_iv_vegetables);
        final ImageView fruitIcon = (ImageView) dialogView.findViewById(R.id.add_iv_fruits);
        final ImageView grainIcon = (ImageView) dialogView.findViewById(R.id.add_iv_grain_products);
        final ImageView dairyIcon = (ImageView) dialogView.findViewById(R.id.add_iv_dairy);
        final ImageView meatIcon = (ImageView) dialogView.findViewById(R.id.add_iv_meat);
        final ImageView candyIcon = (ImageView) dialogView.findViewById(R.id.add_iv_candy);
        final ImageView drinksIcon = (ImageView) dialogView.findViewById(R.id.add_iv_drinks);
        final ImageView mealsIcon = (ImageView) dialogView.findViewById(R.id.add_iv_meals);
        final ImageView othersIcon = (ImageView) dialogView.findViewById(R.id.add_iv_others);
        vegIcon.setImageResource(R.drawable.checkbox_unchecked);
        fruitIcon.setImageResource(R.drawable.checkbox_unchecked);
        grainIcon.setImageResource(R.drawable.checkbox_unchecked);
        dairyIcon.setImageResource(R.drawable.checkbox_unchecked);
        meatIcon.setImageResource(R.drawable.checkbox_unchecked);
        candyIcon.setImageResource(R.drawable.checkbox_unchecked);
        drinksIcon.setImageResource(R.drawable.checkbox_unchecked);
        mealsIcon.setImageResource(R.drawable.checkbox_unchecked);
        othersIcon.setImageResource(R.drawable.checkbox_unchecked);
        // Deklaracja okna tekstowego "Anuluj"
        TextView cancel = (TextView) dialogView.findViewById(R.id.dow_tv_cancel);
        TextView done = (TextView) dialogView.findViewById(R.id.dow_tv_done);
        // Pole komunikatu bledu
        final TextView dialogTvError = (TextView) dialogView.findViewById(R.id.dialog_add_tv_error);
        final View separatorError = dialogView.findViewById(R.id.addSeparator_error);
        // Pola do wpisywania
        final EditText anName = (EditText) dialogView.findViewById(R.id.add_et_name);
        final EditText anIndex = (EditText) dialogView.findViewById(R.id.add_et_index);
        final EditText anCarbo = (EditText) dialogView.findViewById(R.id.add_et_carbohydrates);
        // Czcionka wpisywana w polach
        //pole nazwy
        anName.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light_0.ttf"));
        //pole IG
        anIndex.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light_0.ttf"));
        //pole weglowodanow
        anCarbo.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light_0.ttf"));
        //na sztywno ustawia pierwsza kategorie
        category = 1;
        // checkboxy - zaznaczone kategorie
        switch (category) {
            case 1:
                vegIcon.setImageResource(R.drawable.checkbox_checked);
                break;
            case 2:
                fruitIcon.setImageResource(R.drawable.checkbox_checked);
                break;
            case 3:
                grainIcon.setImageResource(R.drawable.checkbox_checked);
                break;
            case 4:
                dairyIcon.setImageResource(R.drawable.checkbox_checked);
                break;
            case 5:
                meatIcon.setImageResource(R.drawable.checkbox_checked);
                break;
            case 6:
                candyIcon.setImageResource(R.drawable.checkbox_checked);
                break;
            case 7:
                drinksIcon.setImageResource(R.drawable.checkbox_checked);
                break;
            case 8:
                mealsIcon.setImageResource(R.drawable.checkbox_checked);
                break;
            case 9:
                othersIcon.setImageResource(R.drawable.checkbox_checked);
                break;
        }
        // ustawienie wybranej kategorii na klikniety element w oknie add product
        vegLayout.setOnClickListener(v -> {
            selectVegetables(vegIcon, fruitIcon, grainIcon, dairyIcon, meatIcon, candyIcon, drinksIcon, mealsIcon, othersIcon, v);
        });
        fruitLayout.setOnClickListener(v-> {
        selectFruits(vegIcon, fruitIcon, grainIcon, dairyIcon, meatIcon, candyIcon, drinksIcon, mealsIcon, othersIcon, v);
        });
        grainLayout.setOnClickListener(v -> {
        selectGrains(vegIcon, fruitIcon, grainIcon, dairyIcon, meatIcon, candyIcon, drinksIcon, mealsIcon, othersIcon, v);
        });
        dairyLayout.setOnClickListener(v -> {
        selectDairy(vegIcon,fruitIcon,grainIcon,dairyIcon,meatIcon,candyIcon,drinksIcon,mealsIcon,othersIcon,v);
        });
        meatLayout.setOnClickListener(v -> {
        selectMeat(vegIcon,fruitIcon,grainIcon,dairyIcon,meatIcon,candyIcon,drinksIcon,mealsIcon,othersIcon,v);
        });
        candyLayout.setOnClickListener(v -> {
        selectCandy(vegIcon, fruitIcon, grainIcon, dairyIcon, meatIcon, candyIcon, drinksIcon, mealsIcon, othersIcon, v);
        });
        drinksLayout.setOnClickListener(v -> {
        selectDrinks(vegIcon, fruitIcon, grainIcon, dairyIcon, meatIcon, candyIcon, drinksIcon, mealsIcon, othersIcon, v);
        });
        mealsLayout.setOnClickListener(v -> {
        selectMeals(vegIcon, fruitIcon, grainIcon, dairyIcon, meatIcon, candyIcon, drinksIcon, mealsIcon, othersIcon, v);
        });
        othersLayout.setOnClickListener(v -> {
        selectOthers(vegIcon, fruitIcon, grainIcon, dairyIcon, meatIcon, candyIcon, drinksIcon, mealsIcon, othersIcon, v);
        });
        // ustawienie klikniecia "Anuluj"
        cancel.setOnClickListener(v -> {
            dismissDialog(dialog, v);
        });
        // ustawienie klikniecia "Gotowe"
        done.setOnClickListener(v -> {
            saveProduct(anName, anIndex, anCarbo, dialogTvError, separatorError, dialog, v);
        });
        // pokazanie okna dialogowego
        dialog.show();
    }

    /*
        zaznaczenie kategorii Warzywa
    */
    private void selectVegetables(final ImageView vegIcon, final ImageView fruitIcon, final ImageView grainIcon, final ImageView dairyIcon,
                                  final ImageView meatIcon, final ImageView candyIcon, final ImageView drinksIcon, final ImageView mealsIcon,
                                  final ImageView othersIcon, View v) {
        // Ustawienie aktualnej kategorii
        category = 1;
        // Ustawienie checkboxa
        vegIcon.setImageResource(R.drawable.checkbox_checked);
        fruitIcon.setImageResource(R.drawable.checkbox_unchecked);
        grainIcon.setImageResource(R.drawable.checkbox_unchecked);
        dairyIcon.setImageResource(R.drawable.checkbox_unchecked);
        meatIcon.setImageResource(R.drawable.checkbox_unchecked);
        candyIcon.setImageResource(R.drawable.checkbox_unchecked);
        drinksIcon.setImageResource(R.drawable.checkbox_unchecked);
        mealsIcon.setImageResource(R.drawable.checkbox_unchecked);
        othersIcon.setImageResource(R.drawable.checkbox_unchecked);
    }

    /*
        zaznaczenie kategorii Owoce
    */
    private void selectFruits(final ImageView vegIcon, final ImageView fruitIcon, final ImageView grainIcon, final ImageView dairyIcon,
                                  final ImageView meatIcon, final ImageView candyIcon, final ImageView drinksIcon, final ImageView mealsIcon,
                                  final ImageView othersIcon, View v) {
        // Ustawienie aktualnej kategorii
        category = 2;
        // Ustawienie checkboxa
        vegIcon.setImageResource(R.drawable.checkbox_unchecked);
        fruitIcon.setImageResource(R.drawable.checkbox_checked);
        grainIcon.setImageResource(R.drawable.checkbox_unchecked);
        dairyIcon.setImageResource(R.drawable.checkbox_unchecked);
        meatIcon.setImageResource(R.drawable.checkbox_unchecked);
        candyIcon.setImageResource(R.drawable.checkbox_unchecked);
        drinksIcon.setImageResource(R.drawable.checkbox_unchecked);
        mealsIcon.setImageResource(R.drawable.checkbox_unchecked);
        othersIcon.setImageResource(R.drawable.checkbox_unchecked);
    }

    /*
        zaznaczenie kategorii Produkty zbozowe
    */
    private void selectGrains(final ImageView vegIcon, final ImageView fruitIcon, final ImageView grainIcon, final ImageView dairyIcon,
                                  final ImageView meatIcon, final ImageView candyIcon, final ImageView drinksIcon, final ImageView mealsIcon,
                                  final ImageView othersIcon, View v) {
        // Ustawienie aktualnej kategorii
        category = 3;
        // Ustawienie checkboxa
        vegIcon.setImageResource(R.drawable.checkbox_unchecked);
        fruitIcon.setImageResource(R.drawable.checkbox_unchecked);
        grainIcon.setImageResource(R.drawable.checkbox_checked);
        dairyIcon.setImageResource(R.drawable.checkbox_unchecked);
        meatIcon.setImageResource(R.drawable.checkbox_unchecked);
        candyIcon.setImageResource(R.drawable.checkbox_unchecked);
        drinksIcon.setImageResource(R.drawable.checkbox_unchecked);
        mealsIcon.setImageResource(R.drawable.checkbox_unchecked);
        othersIcon.setImageResource(R.drawable.checkbox_unchecked);
    }

    /*
        zaznaczenie kategorii Nabial
    */
    private void selectDairy(final ImageView vegIcon, final ImageView fruitIcon, final ImageView grainIcon, final ImageView dairyIcon,
                                  final ImageView meatIcon, final ImageView candyIcon, final ImageView drinksIcon, final ImageView mealsIcon,
                                  final ImageView othersIcon, View v) {
        // Ustawienie aktualnej kategorii
        category = 4;
        // Ustawienie checkboxa
        vegIcon.setImageResource(R.drawable.checkbox_unchecked);
        fruitIcon.setImageResource(R.drawable.checkbox_unchecked);
        grainIcon.setImageResource(R.drawable.checkbox_unchecked);
        dairyIcon.setImageResource(R.drawable.checkbox_checked);
        meatIcon.setImageResource(R.drawable.checkbox_unchecked);
        candyIcon.setImageResource(R.drawable.checkbox_unchecked);
        drinksIcon.setImageResource(R.drawable.checkbox_unchecked);
        mealsIcon.setImageResource(R.drawable.checkbox_unchecked);
        othersIcon.setImageResource(R.drawable.checkbox_unchecked);
    }

    /*
        zaznaczenie kategorii Mieso
    */
    private void selectMeat(final ImageView vegIcon, final ImageView fruitIcon, final ImageView grainIcon, final ImageView dairyIcon,
                                  final ImageView meatIcon, final ImageView candyIcon, final ImageView drinksIcon, final ImageView mealsIcon,
                                  final ImageView othersIcon, View v) {
        // Ustawienie aktualnej kategorii
        category = 5;
        // Ustawienie checkboxa
        vegIcon.setImageResource(R.drawable.checkbox_unchecked);
        fruitIcon.setImageResource(R.drawable.checkbox_unchecked);
        grainIcon.setImageResource(R.drawable.checkbox_unchecked);
        dairyIcon.setImageResource(R.drawable.checkbox_unchecked);
        meatIcon.setImageResource(R.drawable.checkbox_checked);
        candyIcon.setImageResource(R.drawable.checkbox_unchecked);
        drinksIcon.setImageResource(R.drawable.checkbox_unchecked);
        mealsIcon.setImageResource(R.drawable.checkbox_unchecked);
        othersIcon.setImageResource(R.drawable.checkbox_unchecked);
    }

    /*
        zaznaczenie kategorii Slodycze
    */
    private void selectCandy(final ImageView vegIcon, final ImageView fruitIcon, final ImageView grainIcon, final ImageView dairyIcon,
                                  final ImageView meatIcon, final ImageView candyIcon, final ImageView drinksIcon, final ImageView mealsIcon,
                                  final ImageView othersIcon, View v) {
        // Ustawienie aktualnej kategorii
        category = 6;
        // Ustawienie checkboxa
        vegIcon.setImageResource(R.drawable.checkbox_unchecked);
        fruitIcon.setImageResource(R.drawable.checkbox_unchecked);
        grainIcon.setImageResource(R.drawable.checkbox_unchecked);
        dairyIcon.setImageResource(R.drawable.checkbox_unchecked);
        meatIcon.setImageResource(R.drawable.checkbox_unchecked);
        candyIcon.setImageResource(R.drawable.checkbox_checked);
        drinksIcon.setImageResource(R.drawable.checkbox_unchecked);
        mealsIcon.setImageResource(R.drawable.checkbox_unchecked);
        othersIcon.setImageResource(R.drawable.checkbox_unchecked);
    }

    /*
        zaznaczenie kategorii Napoje
    */
    private void selectDrinks(final ImageView vegIcon, final ImageView fruitIcon, final ImageView grainIcon, final ImageView dairyIcon,
                                  final ImageView meatIcon, final ImageView candyIcon, final ImageView drinksIcon, final ImageView mealsIcon,
                                  final ImageView othersIcon, View v) {
        // Ustawienie aktualnej kategorii
        category = 7;
        // Ustawienie checkboxa
        vegIcon.setImageResource(R.drawable.checkbox_unchecked);
        fruitIcon.setImageResource(R.drawable.checkbox_unchecked);
        grainIcon.setImageResource(R.drawable.checkbox_unchecked);
        dairyIcon.setImageResource(R.drawable.checkbox_unchecked);
        meatIcon.setImageResource(R.drawable.checkbox_unchecked);
        candyIcon.setImageResource(R.drawable.checkbox_unchecked);
        drinksIcon.setImageResource(R.drawable.checkbox_checked);
        mealsIcon.setImageResource(R.drawable.checkbox_unchecked);
        othersIcon.setImageResource(R.drawable.checkbox_unchecked);
    }

    /*
        zaznaczenie kategorii Dania
    */
    private void selectMeals(final ImageView vegIcon, final ImageView fruitIcon, final ImageView grainIcon, final ImageView dairyIcon,
                                  final ImageView meatIcon, final ImageView candyIcon, final ImageView drinksIcon, final ImageView mealsIcon,
                                  final ImageView othersIcon, View v) {
        // Ustawienie aktualnej kategorii
        category = 8;
        // Ustawienie checkboxa
        vegIcon.setImageResource(R.drawable.checkbox_unchecked);
        fruitIcon.setImageResource(R.drawable.checkbox_unchecked);
        grainIcon.setImageResource(R.drawable.checkbox_unchecked);
        dairyIcon.setImageResource(R.drawable.checkbox_unchecked);
        meatIcon.setImageResource(R.drawable.checkbox_unchecked);
        candyIcon.setImageResource(R.drawable.checkbox_unchecked);
        drinksIcon.setImageResource(R.drawable.checkbox_unchecked);
        mealsIcon.setImageResource(R.drawable.checkbox_checked);
        othersIcon.setImageResource(R.drawable.checkbox_unchecked);
    }

    /*
        zaznaczenie kategorii Inne
    */
    private void selectOthers(final ImageView vegIcon, final ImageView fruitIcon, final ImageView grainIcon, final ImageView dairyIcon,
                                  final ImageView meatIcon, final ImageView candyIcon, final ImageView drinksIcon, final ImageView mealsIcon,
                                  final ImageView othersIcon, View v) {
        // Ustawienie aktualnej kategorii
        category = 9;
        // Ustawienie checkboxa
        vegIcon.setImageResource(R.drawable.checkbox_unchecked);
        fruitIcon.setImageResource(R.drawable.checkbox_unchecked);
        grainIcon.setImageResource(R.drawable.checkbox_unchecked);
        dairyIcon.setImageResource(R.drawable.checkbox_unchecked);
        meatIcon.setImageResource(R.drawable.checkbox_unchecked);
        candyIcon.setImageResource(R.drawable.checkbox_unchecked);
        drinksIcon.setImageResource(R.drawable.checkbox_unchecked);
        mealsIcon.setImageResource(R.drawable.checkbox_unchecked);
        othersIcon.setImageResource(R.drawable.checkbox_checked);
    }

    /*
        obsluga klikniecia "Anuluj" - zamkniecie okna dialogowego
    */
    public static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
        metoda zapisu produktu
     */
    private void saveProduct(EditText anName, EditText anIndex, EditText anCarbo, TextView dialogTvError,
                             View separatorError, Dialog dialog, View v) {
        // Pole tekstowe lub jako liczba typu String
        String name = anName.getText().toString();
        String index = anIndex.getText().toString();
        String carbs = anCarbo.getText().toString();

        // Sprawdzenie czy podano wartosc dla pola "weglowodany"
        // Text that is no number, such as a lone ".", keeps -1 and is not saved, as a negative value.
        float carbsFloat = -1.0f;
        if (!carbs.isEmpty()) {
            try {
                carbsFloat = Float.valueOf(carbs);
            } catch (NumberFormatException e) {
                carbsFloat = -1.0f;
            }
        }

        // Walidacja danych
        if (name.length() == 0 || index.length() == 0 || carbs.length() == 0 || carbsFloat > 100) {
            // Wyswietlanie pola komunikatu
            dialogTvError.setVisibility(View.VISIBLE);
            separatorError.setVisibility(View.VISIBLE);
        } else {
            // Domyslnie widok elementow ukrytych
            dialogTvError.setVisibility(View.GONE);
            separatorError.setVisibility(View.GONE);
        }
        // Pole komunikatu
        dialogTvError.setText("");

        if (name.length() == 0 || index.length() == 0 || carbs.length() == 0) {
            // Wszystkie pola nie sa wypelnione
            dialogTvError.setText(R.string.dialog_add_error_all_fields);
        }
        if (carbsFloat > 100) {
            // Wartosc wegladowodanow nie moze byc > 100
            String msg = getString(R.string.dialog_add_error_less_100);
            String actualText = (String) dialogTvError.getText();

            // The limit message is appended on a new line only when the all-fields message is
            // already present.
            if (actualText.length() > 0) {
                actualText += "\n";
            }
            actualText += msg;
            dialogTvError.setText(actualText);
        }
        // Wszystkie pola sa wypelnione - dodaj produkt
        if (name.length() > 0 && index.length() > 0 && carbs.length() > 0) {
            // Only values from 0 to 100 inclusive are saved. A negative value passes the checks
            // above, so the error row is hidden, but nothing is inserted and the dialog stays
            // open.
            if (carbsFloat <= 100 && carbsFloat >= 0) {
                // The database receives the raw strings as typed. The in-memory Product built
                // below gets the capitalised name and the carbs scaled by 1/100.
                long id = database.insertProduct(category, name, index, carbs);
                // Convert index (String) to integer
                int indexInt = Integer.parseInt(index);
                String unit;
                // Ustawienie jednostki
                if (category == 7) {
                    unit = "l";
                } else {
                    unit = "g";
                }
                // Example: "40" typed in the dialog becomes 0.4 g per gram; the row shows the
                // glycemic load of 100 g, so index 50 shows as "20".
                carbsFloat = carbsFloat / 100.0f;
                // Ustawienie 1 litery nazwy na wielka
                String capitalizedName = Character.toString(name.charAt(0)).toUpperCase() + name.substring(1);
                // Produkt
                Product product = new Product((int) id, capitalizedName, indexInt, unit, carbsFloat);
                // Dodanie do listy
                products.add(product);
                // The new product is placed by the current sort mode. sortProducts also notifies
                // the adapter and scrolls the list back to the top.
                sortProducts();
                adapter.notifyDataSetChanged();
                // Zamkniecie okna dialogowego
                dialog.dismiss();
            }
        }
    }
    /*
        Obsluga klikniecia przycisku SORTUJ
    */
    private void onSortClick(View v) {
        showSortDialog();
    }

    /*
        Obsluga klikniecia w strzalke cofniecia
    */
    private void onBackClick(View v) {
        onBackPressed();
    }

    /*
        Obsluga klikniecia w ikonke SMIETNIK
    */
    private void enterDeleteMode(TextView titleTextView, View v) {
        // Ukrycie ikonki kosza
        deleteIcon.setVisibility(View.GONE);
        // Ukrycie ikonki sortowania, pokazanie ikonek akceptacji i odrzucenia usuwania
        sortIcon.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.VISIBLE);
        // Tytul
        titleTextView.setText(R.string.category_label_remove_products);
        // Widok list elementy delete
        deleteMode = true;

        // Odswiezenie listy
        ProductAdapter adapter = (ProductAdapter) productList.getAdapter();
        adapter.notifyDataSetChanged();
    }

    /*
        Obsluga klikniecia w button "TAK"
    */
    private void confirmDelete(TextView titleTextView, View v) {
        // Ukrycie ikonki akceptacji i odrzucenia usuwania
        deleteLayout.setVisibility(View.GONE);
        // Widok sortowania i kosza
        deleteIcon.setVisibility(View.VISIBLE);
        sortIcon.setVisibility(View.VISIBLE);
        // Tytul
        titleTextView.setText(R.string.category_label_own_dish);
        // Zkonczenie trybu usuwania
        deleteMode = false;
        // Usuniecie zaznaczonych elementow z listy
        // Each product keeps its own tick, so rows scrolled off screen are deleted too.
        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);
            if (product.isChecked()) {
                int id = product.getId();
                database.deleteProduct(id);
            }
        }
        // The list is reloaded from the database instead of removing items one by one, through the
        // search field's pattern and the current sort mode, so both stay as the user chose them.
        // The adapter reads the products field on every call, so reassigning it and notifying is enough.
        searchProducts();
        // An empty table means no products are left and the add-product hint applies.
        if (database.getAllProducts().isEmpty()) {
            emptyView.setText(R.string.emptyListAdd);
        }
        // Odswiezenie listy
        ProductAdapter adapter = (ProductAdapter) productList.getAdapter();
        adapter.notifyDataSetChanged();
    }

    /*
        Obsluga klikniecia w button "NIE"
    */
    private void cancelDelete(TextView titleTextView, View v) {
        // Ukrycie ikonki akceptacji i odrzucenia usuwania
        deleteLayout.setVisibility(View.GONE);
        // Widok sortowania i kosza
        deleteIcon.setVisibility(View.VISIBLE);
        sortIcon.setVisibility(View.VISIBLE);
        // Tytul
        titleTextView.setText(R.string.category_label_own_dish);
        // Zkonczenie trybu usuwania
        deleteMode = false;
        // Ticks on rows scrolled off screen are dropped too, so confirmDelete never sees them later.
        for (Product product : products) {
            product.setChecked(false);
        }
        // Odswiezenie listy
        ProductAdapter adapter = (ProductAdapter) productList.getAdapter();
        adapter.notifyDataSetChanged();
    }

    /*
        Obsluga klikniecia w produkt
    */
    private void onProductClick(AdapterView<?> parent, View v, int position, long id) {
        // Aktywnosc dla opisu produktu
        Intent i = new Intent(this, DetailsActivity.class);
        // Przekazanie danych do opisu produktu
        i.putExtra("product", ((Product) parent.getItemAtPosition(position)).getId());
        startActivity(i);
    }

    /*
        Obsluga klikniecia w ikonke lupy
    */
    private void onSearchClick(View v) {
        searchProducts();
    }

    /*
        Obsluga klikniecia w ikone lupy na klawiaturze inputa wyszukiwania
    */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        // Jezeli nacisnieto lupe to zaszukaj
        if (actionId == EditorInfo.IME_ACTION_SEARCH)
            searchProducts();
        // Zdarzenie nie jest konsumowane
        return false;
    }

    /*
        Obsluga klikniecia w pozycje - sortuj rosnaco po indeksie
    */
    private void sortByGlycemicAsc(Dialog dialog, View v) {
        // Ustawienie sortowania
        sortMode = 2;
        // Posortowanie produktow
        sortProducts();
        // Zamkniecie okna dialogowego
        dialog.dismiss();
    }

    /*
        Obsluga klikniecia w pozycje - sortuj malejaco po indeksie
    */
    private void sortByGlycemicDesc(Dialog dialog, View v) {
        // Ustawienie sortowania
        sortMode = 3;
        // Posortowanie produktow
        sortProducts();
        // Zamkniecie okna dialogowego
        dialog.dismiss();
    }

    /*
        Obsluga klikniecia w pozycje - sortuj rosnaco po nazwie
    */
    private void sortByNameAsc(Dialog dialog, View v) {
        // Ustawienie sortowania
        sortMode = 0;
        // Posortowanie produktow
        sortProducts();
        // Zamkniecie okna dialogowego
        dialog.dismiss();
    }

    /*
        Obsluga klikniecia w pozycje - sortuj malejaco po nazwie
    */
    private void sortByNameDesc(Dialog dialog, View v) {
        // Ustawienie sortowania
        sortMode = 1;
        // Posortowanie produktow
        sortProducts();
        // Zamkniecie okna dialogowego
        dialog.dismiss();
    }

    /*
        Usuwanie znakow diakrytycznych
     */
    public String removeDiacritics(String nfdNormalizedString) {
        // NFD splits accented letters into a base letter plus combining marks, and the pattern
        // removes only those marks. Example: "ó" becomes "o".
        Pattern DIACRITICS_AND_FRIENDS = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return DIACRITICS_AND_FRIENDS
                .matcher(Normalizer.normalize(nfdNormalizedString, Normalizer.Form.NFD))
                .replaceAll("");
    }

    /**
     * Values above 100 are truncated to whole numbers, so 150.7 gives "150". Values up to 100 keep
     * one decimal only when they have a fraction, so 5.0 gives "5" and 0.4 gives "0.4".
     * String.format uses the default locale, so the decimal separator can be a comma.
     */
    public final String formatNumber(float number) {
        // Sprawdzenie czy dane o produkcie jako liczba wieksza od 100
        if (number > 100.0f) {
            // Zmiana na String i zwracana wartosc
            return String.valueOf((int) number);
        } else {
            int intNumber = (int) number;
            if (number - intNumber > 0) {
                // Zwracanie String number
                return String.format("%.1f", number);
            } else {
                return String.valueOf(intNumber);
            }
        }
    }

    /*
        Metoda do szukania produktu w bazie
    */
    public final void searchProducts() {
        // Pobranie wpisu uzytkownika
        String searchPattern = searchField.getText().toString().trim();
        if (searchPattern.length() > 0) {
            // Wyszukanie produktow
            products = database.findProducts(searchPattern);
        } else {
            // Pobranie wszystkich produktow
            products = database.getAllProducts();
        }
        // The empty-view text depends on why the list is empty. No results for a pattern gets the
        // search message; an empty table gets the add-product message.
        if (products.isEmpty() && searchPattern.length() > 0) {
            emptyView.setText(R.string.emptyListSearch);
        } else if (products.isEmpty() && searchPattern.length() == 0) {
            emptyView.setText(R.string.emptyListAdd);
        }
        sortProducts();
        adapter.notifyDataSetChanged();
        // Ukrycie klawiatury
        hideKeyboard();
    }

    /*
        Metoda sortujaca produkty w liscie
    */
    public final void sortProducts() {
        // Modes 0 and 1 sort by name and modes 2 and 3 by glycemic index. The comparators read
        // sortMode during each compare to decide the direction.
        if (sortMode < 2) {
            // Sortowanie po nazwie
            Collections.sort(products, new NameComparator());
        } else {
            // Sortowanie po IG
            Collections.sort(products, new GlycemicComparator());
        }
        // Odswiez wyswietlana liste
        ProductAdapter adapter = (ProductAdapter) productList.getAdapter();
        adapter.notifyDataSetChanged();
        // Powrot do poczatku listy
        productList.setSelection(0);
    }

    /*
        Metoda do ukrycia klawiatury po klikniecia guzika ENTER lub lupy wyszukiwania
    */
    public final void hideKeyboard() {
        // Focus moves to the top bar so the search field loses focus. The keyboard is hidden using
        // the field's window token.
        searchField.clearFocus();
        topBar.requestFocus();
        inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }


    /* Klasy comparatorow
    */
    public class NameComparator implements Comparator<Product> {

        @Override
        public int compare(Product product1, Product product2) {
            // Names are lowercased and stripped of combining marks before comparison, so "Żurek"
            // sorts as "zurek". A letter with no NFD decomposition, such as "ł", keeps its code
            // point and compares after "z".
            String name1 = product1.getName().toLowerCase();
            String name2 = product2.getName().toLowerCase();
            name1 = removeDiacritics(name1);
            name2 = removeDiacritics(name2);

            // Sortowanie rosnace
            if (sortMode == 0) {
                return name1.compareToIgnoreCase(name2);
            } else { // Sortowanie malejace
                return name1.compareToIgnoreCase(name2) * -1;
            }
        }
    }

    public class GlycemicComparator implements Comparator<Product> {

        @Override
        public int compare(Product product1, Product product2) {
            int index1 = product1.getIndex();
            int index2 = product2.getIndex();

            // Sortowanie rosnace
            if (sortMode == 2) {
                // Subtraction orders by index. Multiplying by -1 in the other branch reverses the
                // order for mode 3.
                return index1 - index2;
            } else { // Sortowanie malejace
                return (index1 - index2) * -1;
            }
        }
    }


    public class ProductAdapter extends BaseAdapter {

        @Override
        public Product getItem(int i) {
            // Every adapter method reads the activity's current products field, so replacing the
            // list elsewhere takes effect on the next notifyDataSetChanged.
            return products.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Positions past the end fall back to the position itself instead of calling
            // products.get, which would throw.
            if (i < getCount())
                return getItem(i).getId();
            else
                return i;
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder viewHolder;
            if (view == null) {
                // Utworz widok elementu listy
                view = getLayoutInflater().inflate(R.layout.owndish_product_list_item, null, false);

                // Utworz ViewHoldera
                TextView name = (TextView) view.findViewById(R.id.odpli_tv_name);
                TextView calories = (TextView) view.findViewById(R.id.odpli_tv_calories);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.odpli_cb_delete);
                TextView glCarbs = (TextView)view.findViewById(R.id.pli_tv_gl);
                viewHolder = new ViewHolder(name, calories, checkBox, glCarbs);

                // Zapisz widoki
                view.setTag(viewHolder);
            } else {
                // Pobierz widoki
                viewHolder = (ViewHolder) view.getTag();
            }

            // Uzupelnij widoki danymi
            final Product product = products.get(i);
            viewHolder.nameTextView.setText(product.getName());

            float value = product.getGlycemicValue();
            viewHolder.calories.setText(formatNumber(value));
            if (product.getUnit().equals("g")) { // Jezeli suche, pokaz obliczone na 100 gram
                viewHolder.glCarbs.setText(R.string.label_gl100g);
            } else {
                viewHolder.glCarbs.setText(R.string.label_gl100ml);
            }

            // Checkbox i listener kliknieciea
            viewHolder.checkBox.setChecked(product.isChecked());
            viewHolder.checkBox.setOnClickListener(v -> { // Zmianna stanu elementu
                product.setChecked(!product.isChecked());
            });

            // Odswiezenie widokow
            if (deleteMode) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
                // Outside delete mode every drawn row clears its product's flag. Leaving delete
                // mode and redrawing therefore starts the next delete session with nothing
                // selected.
                product.setChecked(false);
            }

            return view;
        }
    }

    public class ViewHolder {
        public TextView nameTextView;
        public TextView calories;
        public CheckBox checkBox;
        public TextView glCarbs;

        public ViewHolder(TextView nameTextView,
                   TextView caloriesView,
                   CheckBox checkBox,
                   TextView glCarbsView) {
            this.nameTextView = nameTextView;
            this.calories = caloriesView;
            this.checkBox = checkBox;
            this.glCarbs = glCarbsView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_own_dish);
        // Obiekt do obslugi bazy danych
        database = new ProductDatabase(this);
        database.open();

        // AnalyticsTracker
        AnalyticsTracker.activityCreated(hashCode());
        AnalyticsTracker.trackVisit(OwnDishActivity.this);

        /*
        Inicjalizacja komponentow
        */
        topBar = (RelativeLayout) findViewById(R.id.category_rl_top_bar);
        // Layout ikonka akceptacji i odrzucenia
        deleteLayout = (LinearLayout) findViewById(R.id.owndish_ll_delete);
        // Powrot
        ImageView backIcon = (ImageView) findViewById(R.id.category_iv_back);
        // Ikonka kosza
        deleteIcon = (ImageView) findViewById(R.id.owndish_iv_delete);
        // sortowanie
        sortIcon = (ImageView) findViewById(R.id.category_iv_sort);
        // Lupa wyszukiwania
        searchIcon = (ImageView) findViewById(R.id.category_iv_search);
        // Usuniecie zaznaczonych elementow
        yesIcon = (ImageView) findViewById(R.id.owndish_iv_yes);
        noIcon = (ImageView) findViewById(R.id.owndish_iv_no);
        // Input wyszukiwania
        searchField = (EditText) findViewById(R.id.category_et_search);
        // Manager klawiatury
        inputMethodManager = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        // Lista produktow
        productList = (ListView) findViewById(R.id.owndish_lv_products);
        // Tytul strony
        TextView title = (TextView) findViewById(R.id.category_tv_title);
        // Pusta lista produktow
        emptyView = (TextView) findViewById(R.id.empty_list_item_search);

        /*
        Obiekty nasluchiwania zdarzen
        */
        // Sortowanie
        sortIcon.setOnClickListener(this::onSortClick);
        // Powrot
        backIcon.setOnClickListener(this::onBackClick);
        // Przejscie do trybu usuwania
        deleteIcon.setOnClickListener(v -> enterDeleteMode(title, v));
        // Button "TAK" - usuwa zaznaczone pozycje
        yesIcon.setOnClickListener(v -> confirmDelete(title, v));
        // Button "NIE" - rezygnacja z usuwania
        noIcon.setOnClickListener(v -> cancelDelete(title, v));
        // Ustawienie, co po kliknieciu w element listy
        productList.setOnItemClickListener((parent, v, position, id) -> onProductClick(parent, v, position, id));
        // Ustawienie obslugi klikniecia w ikone lupy
        searchIcon.setOnClickListener(this::onSearchClick);
        // Ustawienie obslugi klikniecia w ikone lupy w inpucie wyszukiwania
        searchField.setOnEditorActionListener((v, actionId, event) -> onSearchAction(v, actionId, event));

        /*
         Lista produktow
        */
        // Lista produktów
        products = database.getAllProducts();
        // This sorts by name ascending, which matches the default sortMode of 0, so the sort
        // dialog ticks the right option on first open.
        Collections.sort(products, new NameComparator());
        // Adapter
        adapter = new ProductAdapter();
        // Empty view
        if (products.isEmpty()) {
            emptyView.setText(R.string.emptyListAdd);
        } else {
            emptyView.setText(R.string.emptyListSearch);
        }
        // setEmptyView must see the final text before the adapter is attached, because an empty
        // adapter shows this view at once.
        productList.setEmptyView(emptyView);
        productList.setAdapter(adapter);
        // Zamkniecia polaczenia z baza danych
        database.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // pause is reported before checkBackground, and the database is closed last so that
        // onResume can reopen it.
        AnalyticsTracker.activityPaused(hashCode());
        AnalyticsTracker.checkBackground();
        database.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.activityResumed(hashCode());
        database.open();
    }

    /*
     *   Metoda wyswietlajaca dialog sortowania produktow
     */
    public final void showSortDialog() {
        // Deklaracja obiektu okna dialogowego
        final Dialog dialog = new Dialog(this);
        // Wylaczenie tytulu okna
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Ustawienie layoutu okna dialogowego - widok opcji
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_sort, null);
        dialog.setContentView(dialogView);

        // Layout kazdej z opcji
        LinearLayout nameAscLayout = (LinearLayout) dialogView.findViewById(R.id.ds_ll_name_asc);
        LinearLayout nameDescLayout = (LinearLayout) dialogView.findViewById(R.id.ds_ll_name_desc);
        LinearLayout glycemicAscLayout = (LinearLayout) dialogView.findViewById(R.id.ds_ll_glycemic_asc);
        LinearLayout glycemicDescLayout = (LinearLayout) dialogView.findViewById(R.id.ds_ll_glycemic_desc);

        // Ikonki checkboxow
        ImageView nameAscIcon = (ImageView) dialogView.findViewById(R.id.ds_iv_name_asc);
        ImageView nameDescIcon = (ImageView) dialogView.findViewById(R.id.ds_iv_name_desc);
        ImageView glycemicAscIcon = (ImageView) dialogView.findViewById(R.id.ds_iv_glycemic_asc);
        ImageView glycemicDescIcon = (ImageView) dialogView.findViewById(R.id.ds_iv_glycemic_desc);

        // Domyslne ustawienie widokow opcji
        nameAscIcon.setImageResource(R.drawable.checkbox_unchecked);
        nameDescIcon.setImageResource(R.drawable.checkbox_unchecked);
        glycemicAscIcon.setImageResource(R.drawable.checkbox_unchecked);
        glycemicDescIcon.setImageResource(R.drawable.checkbox_unchecked);

        // Checkbox aktualnej opcji
        switch (sortMode) {
            case 0: {
                nameAscIcon.setImageResource(R.drawable.checkbox_checked);
                break;
            }
            case 1: {
                nameDescIcon.setImageResource(R.drawable.checkbox_checked);
                break;
            }
            case 2: {
                glycemicAscIcon.setImageResource(R.drawable.checkbox_checked);
                break;
            }
            case 3: {
                glycemicDescIcon.setImageResource(R.drawable.checkbox_checked);
                break;
            }
        }

        // Obsluga klikniec w przyciski
        nameAscLayout.setOnClickListener(v -> sortByNameAsc(dialog, v));
        nameDescLayout.setOnClickListener(v -> sortByNameDesc(dialog, v));
        glycemicAscLayout.setOnClickListener(v -> sortByGlycemicAsc(dialog, v));
        glycemicDescLayout.setOnClickListener(v -> sortByGlycemicDesc(dialog, v));

        // Pokazanie okna dialogowego
        dialog.show();
    }
}
