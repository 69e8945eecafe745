/*
 * Shows the products of one food category, read from ProductDatabase, as a list that can be
 * searched, sorted by name or glycemic value, and extended through an add-product dialog. Every
 * change to the product list goes through sortProducts, which orders the list with one of the two
 * inner comparators and then rebuilds the adapter items, adding ad-marker rows. The database is
 * opened in onResume and closed in onPause, so queries and inserts run only while the activity is
 * in the foreground. An interstitial ad is loaded at creation and shown after returning from an
 * activity started through activityLauncher, but only while a shared preference flag is unset.
 */
package pl.zenteno.android.indeksglikemiczny.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import pl.interia.rodo.RodoAppConnector;
import pl.zenteno.android.indeksglikemiczny.R;
import pl.zenteno.android.indeksglikemiczny.Product;
import pl.zenteno.android.indeksglikemiczny.ProductListItem;
import pl.zenteno.android.indeksglikemiczny.AnalyticsTracker;
import pl.zenteno.android.indeksglikemiczny.ProductAdapter;
import pl.zenteno.android.indeksglikemiczny.ProductDatabase;

public class CategoryActivity extends AppCompatActivity {
  /**
   * Registered in the constructor and handed to ProductAdapter, so any activity the adapter starts
   * through it reports back to onLauncherResult.
   */
  public ActivityResultLauncher<Intent> activityLauncher;
  public ProductAdapter adapter;
  public TextView titleView;
  public RelativeLayout topBar;
  public LinearLayout topBarContainer;
  public ImageView searchIcon;
  public ImageView backIcon;
  public ImageView sortIcon;
  public EditText searchField;
  public RecyclerView productList;
  /**
   * Opened in onCreate and again in each onResume, closed at the end of onCreate and in each
   * onPause, so it is open only while the activity is visible.
   */
  public ProductDatabase dataSource;
  /**
   * Current rows for the shown category or search, replaced by performSearch and sorted in place
   * by sortProducts.
   */
  public List<Product> products;
  /**
   * Category number 1 to 9 from the intent extra "category", defaulting to 1; it drives the
   * queries, the header and the dialog's preselected category.
   */
  public int category = 1;
  /**
   * Category chosen in the add dialog; reset to category each time the dialog opens and compared
   * with category after an insert.
   */
  public int dialogCategory = 1;
  /**
   * 0 name ascending, 1 name descending, 2 glycemic ascending, 3 glycemic descending; both
   * comparators read it at compare time for the direction.
   */
  public int sortMode = 0;
  public int kcalLabel = R.string.label_kcal100g;
  /**
   * Stays null until loading succeeds and is reset to null if loading fails, so showAdIfNeeded
   * skips the ad in either of those cases.
   */
  public AdManagerInterstitialAd interstitialAd;
  public SharedPreferences preferences;
  public InputMethodManager inputMethodManager;

  public CategoryActivity() {
    // Registration happens in the constructor because an activity result launcher has to be
    // registered before the activity reaches the started state.
    this.activityLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onLauncherResult);
  }

  private void onLauncherResult(ActivityResult result) {
    // Waits 250 ms after coming back before the ad is shown; showAdIfNeeded decides whether it
    // shows at all.
    this.showAdIfNeeded(250L);
  }

  /**
   * The nine selectX handlers of the add dialog receive the checkbox images in category order 1 to
   * 9; each one stores its own number in dialogCategory and checks only the image at that
   * position, so exactly one box looks selected. This one picks category 2.
   */
  private void selectFruits(ImageView radio1, ImageView radio2, ImageView radio3, ImageView radio4, ImageView radio5, ImageView radio6, ImageView radio7, ImageView radio8, ImageView radio9, View view) {
    this.dialogCategory = 2;
    radio1.setImageResource(R.drawable.checkbox_unchecked);
    radio2.setImageResource(R.drawable.checkbox_checked);
    radio3.setImageResource(R.drawable.checkbox_unchecked);
    radio4.setImageResource(R.drawable.checkbox_unchecked);
    radio5.setImageResource(R.drawable.checkbox_unchecked);
    radio6.setImageResource(R.drawable.checkbox_unchecked);
    radio7.setImageResource(R.drawable.checkbox_unchecked);
    radio8.setImageResource(R.drawable.checkbox_unchecked);
    radio9.setImageResource(R.drawable.checkbox_unchecked);
  }

  /**
   * Picks category 3, checking the third image.
   */
  private void selectGrainProducts(ImageView radio1, ImageView radio2, ImageView radio3, ImageView radio4, ImageView radio5, ImageView radio6, ImageView radio7, ImageView radio8, ImageView radio9, View view) {
    this.dialogCategory = 3;
    radio1.setImageResource(R.drawable.checkbox_unchecked);
    radio2.setImageResource(R.drawable.checkbox_unchecked);
    radio3.setImageResource(R.drawable.checkbox_checked);
    radio4.setImageResource(R.drawable.checkbox_unchecked);
    radio5.setImageResource(R.drawable.checkbox_unchecked);
    radio6.setImageResource(R.drawable.checkbox_unchecked);
    radio7.setImageResource(R.drawable.checkbox_unchecked);
    radio8.setImageResource(R.drawable.checkbox_unchecked);
    radio9.setImageResource(R.drawable.checkbox_unchecked);
  }

  /**
   * Picks category 4, checking the fourth image.
   */
  private void selectDairy(ImageView radio1, ImageView radio2, ImageView radio3, ImageView radio4, ImageView radio5, ImageView radio6, ImageView radio7, ImageView radio8, ImageView radio9, View view) {
    this.dialogCategory = 4;
    radio1.setImageResource(R.drawable.checkbox_unchecked);
    radio2.setImageResource(R.drawable.checkbox_unchecked);
    radio3.setImageResource(R.drawable.checkbox_unchecked);
    radio4.setImageResource(R.drawable.checkbox_checked);
    radio5.setImageResource(R.drawable.checkbox_unchecked);
    radio6.setImageResource(R.drawable.checkbox_unchecked);
    radio7.setImageResource(R.drawable.checkbox_unchecked);
    radio8.setImageResource(R.drawable.checkbox_unchecked);
    radio9.setImageResource(R.drawable.checkbox_unchecked);
  }

  /**
   * Picks category 5, checking the fifth image.
   */
  private void selectMeat(ImageView radio1, ImageView radio2, ImageView radio3, ImageView radio4, ImageView radio5, ImageView radio6, ImageView radio7, ImageView radio8, ImageView radio9, View view) {
    this.dialogCategory = 5;
    radio1.setImageResource(R.drawable.checkbox_unchecked);
    radio2.setImageResource(R.drawable.checkbox_unchecked);
    radio3.setImageResource(R.drawable.checkbox_unchecked);
    radio4.setImageResource(R.drawable.checkbox_unchecked);
    radio5.setImageResource(R.drawable.checkbox_checked);
    radio6.setImageResource(R.drawable.checkbox_unchecked);
    radio7.setImageResource(R.drawable.checkbox_unchecked);
    radio8.setImageResource(R.drawable.checkbox_unchecked);
    radio9.setImageResource(R.drawable.checkbox_unchecked);
  }

  /**
   * Picks category 6, checking the sixth image.
   */
  private void selectCandy(ImageView radio1, ImageView radio2, ImageView radio3, ImageView radio4, ImageView radio5, ImageView radio6, ImageView radio7, ImageView radio8, ImageView radio9, View view) {
    this.dialogCategory = 6;
    radio1.setImageResource(R.drawable.checkbox_unchecked);
    radio2.setImageResource(R.drawable.checkbox_unchecked);
    radio3.setImageResource(R.drawable.checkbox_unchecked);
    radio4.setImageResource(R.drawable.checkbox_unchecked);
    radio5.setImageResource(R.drawable.checkbox_unchecked);
    radio6.setImageResource(R.drawable.checkbox_checked);
    radio7.setImageResource(R.drawable.checkbox_unchecked);
    radio8.setImageResource(R.drawable.checkbox_unchecked);
    radio9.setImageResource(R.drawable.checkbox_unchecked);
  }

  /**
   * Picks category 7, the category whose products are built with the unit "l" in onAddDone.
   */
  private void selectDrinks(ImageView radio1, ImageView radio2, ImageView radio3, ImageView radio4, ImageView radio5, ImageView radio6, ImageView radio7, ImageView radio8, ImageView radio9, View view) {
    this.dialogCategory = 7;
    radio1.setImageResource(R.drawable.checkbox_unchecked);
    radio2.setImageResource(R.drawable.checkbox_unchecked);
    radio3.setImageResource(R.drawable.checkbox_unchecked);
    radio4.setImageResource(R.drawable.checkbox_unchecked);
    radio5.setImageResource(R.drawable.checkbox_unchecked);
    radio6.setImageResource(R.drawable.checkbox_unchecked);
    radio7.setImageResource(R.drawable.checkbox_checked);
    radio8.setImageResource(R.drawable.checkbox_unchecked);
    radio9.setImageResource(R.drawable.checkbox_unchecked);
  }

  /**
   * Picks category 8, checking the eighth image.
   */
  private void selectMeals(ImageView radio1, ImageView radio2, ImageView radio3, ImageView radio4, ImageView radio5, ImageView radio6, ImageView radio7, ImageView radio8, ImageView radio9, View view) {
    this.dialogCategory = 8;
    radio1.setImageResource(R.drawable.checkbox_unchecked);
    radio2.setImageResource(R.drawable.checkbox_unchecked);
    radio3.setImageResource(R.drawable.checkbox_unchecked);
    radio4.setImageResource(R.drawable.checkbox_unchecked);
    radio5.setImageResource(R.drawable.checkbox_unchecked);
    radio6.setImageResource(R.drawable.checkbox_unchecked);
    radio7.setImageResource(R.drawable.checkbox_unchecked);
    radio8.setImageResource(R.drawable.checkbox_checked);
    radio9.setImageResource(R.drawable.checkbox_unchecked);
  }

  /**
   * Picks category 9, checking the last image.
   */
  private void selectOthers(ImageView radio1, ImageView radio2, ImageView radio3, ImageView radio4, ImageView radio5, ImageView radio6, ImageView radio7, ImageView radio8, ImageView radio9, View view) {
    this.dialogCategory = 9;
    radio1.setImageResource(R.drawable.checkbox_unchecked);
    radio2.setImageResource(R.drawable.checkbox_unchecked);
    radio3.setImageResource(R.drawable.checkbox_unchecked);
    radio4.setImageResource(R.drawable.checkbox_unchecked);
    radio5.setImageResource(R.drawable.checkbox_unchecked);
    radio6.setImageResource(R.drawable.checkbox_unchecked);
    radio7.setImageResource(R.drawable.checkbox_unchecked);
    radio8.setImageResource(R.drawable.checkbox_unchecked);
    radio9.setImageResource(R.drawable.checkbox_checked);
  }

  /**
   * Closes the add dialog without touching the database; what was typed is lost because each
   * opening inflates a new view.
   */
  private void onAddCancel(Dialog dialog, View view) {
    AnalyticsTracker.trackEvent(this, "dodawanie_produku", "klik", "anuluj", "dodawanie_produku_klik_anuluj");
    dialog.dismiss();
  }

  /**
   * Checks the three fields, shows error lines in the dialog, and saves only when every field is
   * filled and the carbohydrate value lies between 0 and 100; the dialog stays open until a save
   * succeeds.
   */
  private void onAddDone(EditText nameEditText, EditText indexEditText, EditText carbohydratesEditText, TextView errorTextView, View errorSeparator, Dialog dialog, View clickedView) {
    float carbohydrates;
    AnalyticsTracker.trackEvent(this, "dodawanie_produku", "klik", "gotowe", "dodawanie_produku_klik_gotowe");
    String nameString = nameEditText.getText().toString();
    String indexString = indexEditText.getText().toString();
    String carbohydratesString = carbohydratesEditText.getText().toString();
    // An empty field becomes -1, which fails the 0 to 100 range check below.
    if(carbohydratesString.isEmpty()) {
      carbohydrates = -1f;
    }
    else {
      // Text that is no number, such as a lone ".", is treated as a negative value and not saved.
      try {
        carbohydrates = Float.valueOf(carbohydratesString);
      }
      catch(NumberFormatException e) {
        carbohydrates = -1f;
      }
    }

    // The separator keeps its space when hidden, while the error text collapses.
    if(nameString.length() == 0 || indexString.length() == 0 || carbohydratesString.length() == 0 || carbohydrates > 100f) {
      errorTextView.setVisibility(View.VISIBLE);
      errorSeparator.setVisibility(View.VISIBLE);
    }
    else {
      errorTextView.setVisibility(View.GONE);
      errorSeparator.setVisibility(View.INVISIBLE);
    }

    // The text is cleared first, so messages from an earlier press of the button do not pile up.
    errorTextView.setText("");
    if(nameString.length() == 0 || indexString.length() == 0 || carbohydratesString.length() == 0) {
      errorTextView.setText(R.string.dialog_add_error_all_fields);
    }

    // A value over 100 adds its own message, on a new line when the missing-field message is
    // already there; for an empty name and 150 the two messages stack as two lines.
    if(carbohydrates > 100f) {
      String errorString = this.getString(R.string.dialog_add_error_less_100);
      String currentErrorString = (String)errorTextView.getText();
      if(currentErrorString.length() > 0) {
        currentErrorString += "\n";
      }

      errorTextView.setText(currentErrorString + errorString);
    }

    // The row is stored with the raw carbohydrate text and the category picked in the dialog,
    // which may differ from the shown one.
    if(nameString.length() > 0 && indexString.length() > 0 && carbohydratesString.length() > 0 && carbohydrates <= 100f && carbohydrates >= 0f) {
      long productId = this.dataSource.insertProduct(this.dialogCategory, nameString, indexString, carbohydratesString);
      // The new product is added to the visible list only when it belongs to the shown category;
      // otherwise it is only saved in the database.
      if(this.dialogCategory == this.category) {
        int index = Integer.parseInt(indexString);
        String weightUnit = this.dialogCategory == 7 ? "l" : "g";
        // The carbohydrate value is stored as a fraction per unit, so typing 25 gives 0.25; the id
        // returned by the insert is narrowed to int.
        Product product = new Product(((int)productId), nameString, index, weightUnit, carbohydrates / 100f);
        this.products.add(product);
        // Re-sorting rebuilds the adapter items and scrolls to the top, so the new product appears
        // in its sorted place.
        this.sortProducts();
      }

      dialog.dismiss();
    }
  }

  private void showInterstitialAd() {
    this.interstitialAd.show(this);
  }

  /**
   * Wraps each product in an item of type 0 and inserts marker items of type 1; an empty list
   * gives no items at all.
   */
  public final List<ProductListItem> buildListItems(List<Product> products) {
    List<ProductListItem> listItems = new ArrayList<>();
    if(!products.isEmpty()) {
      for(Product product : products) {
        ProductListItem listItem = new ProductListItem(0, product);
        listItems.add(listItem);
      }

      // Marker items go after the fourth product and then every ten positions, or at the end of a short list
      if(listItems.size() > 4) {
        // Trace for 25 products: adInterval is 24 / 10 = 2; a marker goes in at 4, so the size
        // becomes 26, and then i = 1 gives position 15, so the markers sit at 4 and 15 with ten
        // products between them. With 11 to 20 products adInterval is 1, so only the marker at 4
        // is added. With 5 products the marker sits just before the fifth product.
        int adInterval = (listItems.size() - 1) / 10;
        ProductListItem adListItem = new ProductListItem(1);
        listItems.add(4, adListItem);
        for(int i = 1; i < adInterval; ++i) {
          int adPosition = 5 + 10 * i;
          // Positions beyond the current end are skipped rather than appended.
          if(adPosition < listItems.size()) {
            ProductListItem adMarkerItem = new ProductListItem(1);
            listItems.add(adPosition, adMarkerItem);
          }
        }
      }
      else {
        ProductListItem adListItem = new ProductListItem(1);
        // For 1 to 4 products the single marker closes the list.
        listItems.add(listItems.size(), adListItem);
      }
    }

    return listItems;
  }

  /**
   * NFD decomposition splits accented letters into a base letter plus combining marks, which the
   * pattern then deletes, so "Żurek" becomes "Zurek". Letters with no decomposition, such as "ł",
   * pass through unchanged.
   */
  public String removeDiacritics(String s) {
    s = Normalizer.normalize(s, Normalizer.Form.NFD);
    Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
    return pattern.matcher(s).replaceAll("");
  }

  public final void performSearch() {
    AnalyticsTracker.trackEvent(this, "szczegoly", "klik", "szukaj", "szczegoly_klik_szukaj");
    // A query made only of spaces trims to empty and reloads the whole category.
    String searchQuery = this.searchField.getText().toString().trim();
    if(searchQuery.length() > 0) {
      // Both queries are scoped to the shown category, and the result replaces the list, which is
      // then re-sorted with the current sortMode.
      this.products = this.dataSource.searchProducts(searchQuery, this.category);
    }
    else {
      this.products = this.dataSource.getProductsByCategory(this.category);
    }

    this.sortProducts();
    this.hideKeyboard();
  }

  public final void sortProducts() {
    // Modes 0 and 1 sort by name and modes 2 and 3 by glycemic value; each comparator picks the
    // direction itself from sortMode.
    if(this.sortMode < 2) {
      Collections.sort(this.products, new NameComparator());
    }
    else {
      Collections.sort(this.products, new GlycemicComparator());
    }

    // The adapter gets a freshly built item list, including new marker positions, and the view
    // jumps back to the first row.
    this.adapter.setItems(this.buildListItems(this.products));
    this.productList.scrollToPosition(0);
  }

  public final void hideKeyboard() {
    // Focus moves to the top bar so the search field does not keep it, and the soft keyboard is
    // then closed through the field's window token.
    this.searchField.clearFocus();
    this.topBar.requestFocus();
    this.inputMethodManager.hideSoftInputFromWindow(this.searchField.getWindowToken(), 0);
  }

  public final void loadInterstitialAd() {
    // The request carries one custom targeting key and value taken from RodoAppConnector.
    Pair<String, String> dfpKeyword = RodoAppConnector.INSTANCE.getDFPKeyword();
    AdManagerAdRequest request = new AdManagerAdRequest.Builder().addCustomTargeting(dfpKeyword.first, dfpKeyword.second).build();
    // Loading runs asynchronously, and the callback fills or clears interstitialAd; an ad that has
    // not finished loading is simply not shown.
    AdManagerInterstitialAd.load(this, this.getString(R.string.dfp_interstitial_id), request, new AdManagerInterstitialAdLoadCallback() {
      @Override
      public void onAdFailedToLoad(LoadAdError adError) {
        CategoryActivity.this.interstitialAd = null;
      }

      @Override
      public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
        CategoryActivity.this.interstitialAd = interstitialAd;
      }
    });
  }

  public final void showAdIfNeeded(Long millis) {
    // The flag lives in the default shared preferences, so it is shared with the rest of the app
    // and is kept after the activity closes.
    boolean preferenceValue = this.preferences.getBoolean("pl.zenteno.android.indeksglikemiczny.PREF_IS_SHOWED_AD", false);
    if(this.interstitialAd != null && !preferenceValue) {
      // The flag is written right away, before the delayed show runs, so a second result arriving
      // within the delay cannot schedule another ad. Once the flag is true, this method never
      // shows an ad again.
      new Handler().postDelayed(() -> this.showInterstitialAd(), millis);
      this.preferences.edit().putBoolean("pl.zenteno.android.indeksglikemiczny.PREF_IS_SHOWED_AD", true).apply();
    }
  }

  public final void showSortDialog() {
    // Builds a new sort dialog on every call, marks the current sortMode and sets each of the four
    // rows to apply its mode.
    Dialog sortDialog = new Dialog(this);
    // requestFeature has to come before setContentView.
    sortDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_sort, null);
    sortDialog.setContentView(dialogView);

    LinearLayout nameAscOption = (LinearLayout)dialogView.findViewById(R.id.ds_ll_name_asc);
    LinearLayout nameDescOption = (LinearLayout)dialogView.findViewById(R.id.ds_ll_name_desc);
    LinearLayout glycemicAscOption = (LinearLayout)dialogView.findViewById(R.id.ds_ll_glycemic_asc);
    LinearLayout glycemicDescOption = (LinearLayout)dialogView.findViewById(R.id.ds_ll_glycemic_desc);
    ImageView nameAscCheck = (ImageView)dialogView.findViewById(R.id.ds_iv_name_asc);
    ImageView nameDescCheck = (ImageView)dialogView.findViewById(R.id.ds_iv_name_desc);
    ImageView glycemicAscCheck = (ImageView)dialogView.findViewById(R.id.ds_iv_glycemic_asc);
    ImageView glycemicDescCheck = (ImageView)dialogView.findViewById(R.id.ds_iv_glycemic_desc);
    // All boxes are cleared first, and the switch then checks only the box for the current mode.
    nameAscCheck.setImageResource(R.drawable.checkbox_unchecked);
    nameDescCheck.setImageResource(R.drawable.checkbox_unchecked);
    glycemicAscCheck.setImageResource(R.drawable.checkbox_unchecked);
    glycemicDescCheck.setImageResource(R.drawable.checkbox_unchecked);

    switch(this.sortMode) {
      case 0: {
        nameAscCheck.setImageResource(R.drawable.checkbox_checked);
        break;
      }
      case 1: {
        nameDescCheck.setImageResource(R.drawable.checkbox_checked);
        break;
      }
      case 2: {
        glycemicAscCheck.setImageResource(R.drawable.checkbox_checked);
        break;
      }
      case 3: {
        glycemicDescCheck.setImageResource(R.drawable.checkbox_checked);
      }
    }

    // Each row sets its mode, re-sorts the list and closes the dialog.
    nameAscOption.setOnClickListener(clickedView -> this.applySortNameAsc(sortDialog, clickedView));
    nameDescOption.setOnClickListener(clickedView -> this.applySortNameDesc(sortDialog, clickedView));
    glycemicAscOption.setOnClickListener(clickedView -> this.applySortGlycemicAsc(sortDialog, clickedView));
    glycemicDescOption.setOnClickListener(clickedView -> this.applySortGlycemicDesc(sortDialog, clickedView));
    sortDialog.show();
  }

  @Override
  public void onBackPressed() {
    // Before the default back handling, the visit is logged and the keyboard is closed.
    AnalyticsTracker.trackVisit(this.getApplicationContext());
    this.hideKeyboard();
    super.onBackPressed();
  }

  /**
   * Opens a new add-product dialog each time, with the shown category preselected, and wires the
   * category rows and the cancel and done buttons.
   */
  public void onClickDialogShow(View v) {
    AnalyticsTracker.trackEvent(this, "szczegoly", "klik", "dodaj_produkt", "szczegoly_klik_dodaj_produkt");
    Dialog dialog = new Dialog(this);
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_add_product, null);
    dialog.setContentView(dialogView);

    LinearLayout addVegetables = (LinearLayout)dialogView.findViewById(R.id.add_ll_vegetables);
    LinearLayout addFruits = (LinearLayout)dialogView.findViewById(R.id.add_ll_fruits);
    LinearLayout addGrainProducts = (LinearLayout)dialogView.findViewById(R.id.add_ll_grain_products);
    LinearLayout addDairy = (LinearLayout)dialogView.findViewById(R.id.add_ll_dairy);
    LinearLayout addMeat = (LinearLayout)dialogView.findViewById(R.id.add_ll_meat);
    LinearLayout addCandy = (LinearLayout)dialogView.findViewById(R.id.add_ll_candy);
    LinearLayout addDrinks = (LinearLayout)dialogView.findViewById(R.id.add_ll_drinks);
    LinearLayout addMeals = (LinearLayout)dialogView.findViewById(R.id.add_ll_meals);
    LinearLayout addOthers = (LinearLayout)dialogView.findViewById(R.id.add_ll_others);
    ImageView vegetablesIV = (ImageView)dialogView.findViewById(R.id.add_iv_vegetables);
    ImageView fruitsIV = (ImageView)dialogView.findViewById(R.id.add_iv_fruits);
    ImageView grainProductsIV = (ImageView)dialogView.findViewById(R.id.add_iv_grain_products);
    ImageView dairyIV = (ImageView)dialogView.findViewById(R.id.add_iv_dairy);
    ImageView meatIV = (ImageView)dialogView.findViewById(R.id.add_iv_meat);
    ImageView candyIV = (ImageView)dialogView.findViewById(R.id.add_iv_candy);
    ImageView drinksIV = (ImageView)dialogView.findViewById(R.id.add_iv_drinks);
    ImageView mealsIV = (ImageView)dialogView.findViewById(R.id.add_iv_meals);
    ImageView othersIV = (ImageView)dialogView.findViewById(R.id.add_iv_others);
    vegetablesIV.setImageResource(R.drawable.checkbox_unchecked);
    fruitsIV.setImageResource(R.drawable.checkbox_unchecked);
    grainProductsIV.setImageResource(R.drawable.checkbox_unchecked);
    dairyIV.setImageResource(R.drawable.checkbox_unchecked);
    meatIV.setImageResource(R.drawable.checkbox_unchecked);
    candyIV.setImageResource(R.drawable.checkbox_unchecked);
    drinksIV.setImageResource(R.drawable.checkbox_unchecked);
    mealsIV.setImageResource(R.drawable.checkbox_unchecked);
    othersIV.setImageResource(R.drawable.checkbox_unchecked);

    TextView addCancelTextView = (TextView)dialogView.findViewById(R.id.dow_tv_cancel);
    TextView addDoneTextView = (TextView)dialogView.findViewById(R.id.dow_tv_done);
    TextView errorTextView = (TextView)dialogView.findViewById(R.id.dialog_add_tv_error);
    View errorSeparator = dialogView.findViewById(R.id.addSeparator_error);
    EditText addNameET = (EditText)dialogView.findViewById(R.id.add_et_name);
    EditText addIndexET = (EditText)dialogView.findViewById(R.id.add_et_index);
    EditText addCarbohydratesET = (EditText)dialogView.findViewById(R.id.add_et_carbohydrates);
    addNameET.setTypeface(Typeface.createFromAsset(this.getAssets(), "Roboto-Light_0.ttf"));
    addIndexET.setTypeface(Typeface.createFromAsset(this.getAssets(), "Roboto-Light_0.ttf"));
    addCarbohydratesET.setTypeface(Typeface.createFromAsset(this.getAssets(), "Roboto-Light_0.ttf"));
    // The dialog starts on the shown category; any selectX call changes only dialogCategory, not
    // category.
    this.dialogCategory = this.category;
    switch(this.dialogCategory) {
      case 1: {
        vegetablesIV.setImageResource(R.drawable.checkbox_checked);
        break;
      }
      case 2: {
        fruitsIV.setImageResource(R.drawable.checkbox_checked);
        break;
      }
      case 3: {
        grainProductsIV.setImageResource(R.drawable.checkbox_checked);
        break;
      }
      case 4: {
        dairyIV.setImageResource(R.drawable.checkbox_checked);
        break;
      }
      case 5: {
        meatIV.setImageResource(R.drawable.checkbox_checked);
        break;
      }
      case 6: {
        candyIV.setImageResource(R.drawable.checkbox_checked);
        break;
      }
      case 7: {
        drinksIV.setImageResource(R.drawable.checkbox_checked);
        break;
      }
      case 8: {
        mealsIV.setImageResource(R.drawable.checkbox_checked);
        break;
      }
      case 9: {
        othersIV.setImageResource(R.drawable.checkbox_checked);
      }
    }

    addVegetables.setOnClickListener(clickedView -> this.selectVegetables(vegetablesIV, fruitsIV, grainProductsIV, dairyIV, meatIV, candyIV, drinksIV, mealsIV, othersIV, clickedView));
    addFruits.setOnClickListener(clickedView -> this.selectFruits(vegetablesIV, fruitsIV, grainProductsIV, dairyIV, meatIV, candyIV, drinksIV, mealsIV, othersIV, clickedView));
    addGrainProducts.setOnClickListener(clickedView -> this.selectGrainProducts(vegetablesIV, fruitsIV, grainProductsIV, dairyIV, meatIV, candyIV, drinksIV, mealsIV, othersIV, clickedView));
    addDairy.setOnClickListener(clickedView -> this.selectDairy(vegetablesIV, fruitsIV, grainProductsIV, dairyIV, meatIV, candyIV, drinksIV, mealsIV, othersIV, clickedView));
    addMeat.setOnClickListener(clickedView -> this.selectMeat(vegetablesIV, fruitsIV, grainProductsIV, dairyIV, meatIV, candyIV, drinksIV, mealsIV, othersIV, clickedView));
    addCandy.setOnClickListener(clickedView -> this.selectCandy(vegetablesIV, fruitsIV, grainProductsIV, dairyIV, meatIV, candyIV, drinksIV, mealsIV, othersIV, clickedView));
    addDrinks.setOnClickListener(clickedView -> this.selectDrinks(vegetablesIV, fruitsIV, grainProductsIV, dairyIV, meatIV, candyIV, drinksIV, mealsIV, othersIV, clickedView));
    addMeals.setOnClickListener(clickedView -> this.selectMeals(vegetablesIV, fruitsIV, grainProductsIV, dairyIV, meatIV, candyIV, drinksIV, mealsIV, othersIV, clickedView));
    addOthers.setOnClickListener(clickedView -> this.selectOthers(vegetablesIV, fruitsIV, grainProductsIV, dairyIV, meatIV, candyIV, drinksIV, mealsIV, othersIV, clickedView));
    addCancelTextView.setOnClickListener(clickedView -> this.onAddCancel(dialog, clickedView));
    // The done handler receives the dialog so it can close it after a successful insert; a failed
    // check leaves it open with the error shown.
    addDoneTextView.setOnClickListener(clickedView -> this.onAddDone(addNameET, addIndexET, addCarbohydratesET, errorTextView, errorSeparator, dialog, clickedView));
    dialog.show();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_category);
      this.dataSource = new ProductDatabase(this);
      // The database is opened for the initial load and closed again at the end of onCreate;
      // onResume reopens it for later searches and inserts.
      this.dataSource.open();
      AnalyticsTracker.activityCreated(this.hashCode());
      AnalyticsTracker.trackScreen(this, "szczegoly");
      AnalyticsTracker.trackVisit(this);
      this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
      this.inputMethodManager = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
      this.topBar = (RelativeLayout)this.findViewById(R.id.category_rl_top_bar);
      this.topBarContainer = (LinearLayout)this.findViewById(R.id.category_ll_top_bar);
      this.titleView = (TextView)this.findViewById(R.id.category_tv_title);
      this.searchIcon = (ImageView)this.findViewById(R.id.category_iv_search);
      this.backIcon = (ImageView)this.findViewById(R.id.category_iv_back);
      this.sortIcon = (ImageView)this.findViewById(R.id.category_iv_sort);
      this.searchField = (EditText)this.findViewById(R.id.category_et_search);
      this.searchField.setTypeface(Typeface.createFromAsset(this.getAssets(), "Roboto-Light_0.ttf"));
      this.productList = (RecyclerView)this.findViewById(R.id.category_lv_products);
      this.searchIcon.setOnClickListener(clickedView -> this.onSearchClick(clickedView));
      this.searchField.setOnEditorActionListener((textView, actionId, event) -> this.onSearchEditorAction(textView, actionId, event));
      this.backIcon.setOnClickListener(clickedView -> this.onBackClick(clickedView));
      this.sortIcon.setOnClickListener(clickedView -> this.onSortClick(clickedView));
      Bundle extras = this.getIntent().getExtras();
      int logoImg;
      if(extras != null) {
        // A missing extra keeps the default of 1.
        this.category = extras.getInt("category", 1);
      }

      int categoryName;
      // Maps the category to a header background and title. A number outside 1 to 9 uses the
      // vegetables header, while category itself keeps that number for the queries.
      switch(this.category) {
        case 1:{
          logoImg = R.drawable.menu_warzywa_expanded;
          categoryName = R.string.category_label_vegetables;
          break;
        }
        case 2:{
          logoImg = R.drawable.menu_owoce_expanded;
          categoryName = R.string.category_label_fruits;
          break;
        }
        case 3:{
          logoImg = R.drawable.menu_zbozowe_expanded;
          categoryName = R.string.category_label_grain_products;
          break;
        }
        case 4:{
          logoImg = R.drawable.menu_nabial_expanded;
          categoryName = R.string.category_label_dairy;
          break;
        }
        case 5:{
          logoImg = R.drawable.menu_mieso_expanded;
          categoryName = R.string.category_label_meat;
          break;
        }
        case 6:{
          logoImg = R.drawable.menu_slodycze_expanded;
          categoryName = R.string.category_label_candy;
          break;
        }
        case 7:{
          logoImg = R.drawable.menu_napoje_expanded;
          categoryName = R.string.category_label_drinks;
          break;
        }
        case 8:{
          logoImg = R.drawable.menu_gotowe_expanded;
          categoryName = R.string.category_label_ready_meals;
          break;
        }
        case 9:{
          logoImg = R.drawable.menu_inne_expanded;
          categoryName = R.string.category_label_other;
          break;
        }
        default:{
          logoImg = R.drawable.menu_warzywa_expanded;
          categoryName = R.string.category_label_vegetables;
        }
      }

      this.topBar.setBackgroundResource(logoImg);
      this.titleView.setText(categoryName);
      this.products = this.dataSource.getProductsByCategory(this.category);
      // Sorts by name ascending, which matches the starting sortMode of 0, so the initial order
      // agrees with the checked option in the sort dialog.
      Collections.sort(this.products, new NameComparator());
      // The adapter gets the result launcher so that returning from the activities it starts can
      // trigger the ad.
      this.adapter = new ProductAdapter(this, this.activityLauncher, this.buildListItems(this.products), this.category);
      this.productList.setLayoutManager(new LinearLayoutManager(this));
      this.productList.setAdapter(this.adapter);
      this.productList.setVisibility(View.VISIBLE);
      this.dataSource.close();
      // The ad starts loading now so it may be ready by the time a launched activity returns.
      this.loadInterstitialAd();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch(item.getItemId()) {
      // The home button in the action bar goes through the same back path, including the analytics
      // call and closing the keyboard.
      case android.R.id.home: {
        this.onBackPressed();
        return true;
      }
      default: {
        return super.onOptionsItemSelected(item);
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    AnalyticsTracker.activityPaused(this.hashCode());
    AnalyticsTracker.checkBackground();
    // Closing here means any database call made while the activity is paused would hit a closed
    // source.
    this.dataSource.close();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The database reopens before any user action can search or insert.
    this.dataSource.open();
    AnalyticsTracker.activityResumed(this.hashCode());
    FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "szczegoly", MainActivity.class.getSimpleName());
    // Keeps the soft keyboard from staying open when the activity returns to the foreground.
    this.hideKeyboard();
  }

  /**
   * The four applySort handlers differ only in the sortMode they set before re-sorting and closing
   * the sort dialog.
   */
  private void applySortNameAsc(Dialog dialog, View v) {
    this.sortMode = 0;
    this.sortProducts();
    dialog.dismiss();
  }

  private void applySortNameDesc(Dialog dialog, View v) {
    this.sortMode = 1;
    this.sortProducts();
    dialog.dismiss();
  }

  private void applySortGlycemicAsc(Dialog dialog, View v) {
    this.sortMode = 2;
    this.sortProducts();
    dialog.dismiss();
  }

  private void applySortGlycemicDesc(Dialog dialog, View v) {
    this.sortMode = 3;
    this.sortProducts();
    dialog.dismiss();
  }

  /**
   * Picks category 1 and checks only the first image, matching the other selectX handlers.
   */
  private void selectVegetables(ImageView radio1, ImageView radio2, ImageView radio3, ImageView radio4,
                                ImageView radio5, ImageView radio6, ImageView radio7, ImageView radio8,
                                ImageView radio9, View v) {
    dialogCategory = 1;
    radio1.setImageResource(R.drawable.checkbox_checked);
    radio2.setImageResource(R.drawable.checkbox_unchecked);
    radio3.setImageResource(R.drawable.checkbox_unchecked);
    radio4.setImageResource(R.drawable.checkbox_unchecked);
    radio5.setImageResource(R.drawable.checkbox_unchecked);
    radio6.setImageResource(R.drawable.checkbox_unchecked);
    radio7.setImageResource(R.drawable.checkbox_unchecked);
    radio8.setImageResource(R.drawable.checkbox_unchecked);
    radio9.setImageResource(R.drawable.checkbox_unchecked);
  }

  private void onSearchClick(View clickedView) {
    performSearch();
  }

  /**
   * Only the keyboard's search action runs the search. Returning false leaves the event
   * unconsumed, so the default editor handling still takes place.
   */
  private boolean onSearchEditorAction(TextView textView, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      performSearch();
    }
    return false;
  }

  private void onBackClick(View clickedView) {
    onBackPressed();
  }

  private void onSortClick(View clickedView) {
    showSortDialog();
  }

  /**
   * Orders by glycemic value, ascending in mode 2 and descending in every other mode; it is used
   * only for modes 2 and 3.
   */
  public class GlycemicComparator implements Comparator<Product> {
    @Override
    public int compare(Product p1, Product p2) {
      Float q1 = p1.getGlycemicValue();
      Float q2 = p2.getGlycemicValue();
      if (sortMode == 2) {
        return q1.compareTo(q2);
      } else {
        // Float.compareTo yields -1, 0 or 1, so negating it reverses the order without overflow.
        return q1.compareTo(q2) * -1;
      }
    }
  }

  /**
   * Compares names after lowercasing and stripping accents, so "Ćwikła" and "cebula" compare as
   * "cwikła" and "cebula", and "cebula" comes first in mode 0.
   */
  public class NameComparator implements Comparator<Product> {
    @Override
    public int compare(Product p1, Product p2) {
      String q1 = removeDiacritics(p1.getName().toLowerCase());
      String q2 = removeDiacritics(p2.getName().toLowerCase());
      int result = q1.compareToIgnoreCase(q2);
      // Any mode other than 0 reverses the order; sortProducts calls this comparator only for
      // modes 0 and 1.
      if (sortMode != 0) {
        result *= -1;
      }
      return result;
    }
  }
}
