/*
 * Runs the app's home screen: category banners that open a category list, a text search over the
 * local product database, and entry points to the own-dish and about screens. onCreate wires the
 * views and listeners. It then either waits for the consent screen's result or starts the push and
 * ad services right away, while a remote native ad request and the notification permission check
 * start without waiting. A search swaps the category scroll view for a list whose inner adapter
 * reads the shared products field. Returning from a product's details may show one interstitial,
 * gated by a preference flag that onCreate resets.
 */
package pl.zenteno.android.indeksglikemiczny.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import pl.interia.rodo.RodoAppConnector;
import pl.zenteno.android.indeksglikemiczny.AppLogger;
import pl.zenteno.android.indeksglikemiczny.AdsInitializer;
import pl.zenteno.android.indeksglikemiczny.AnalyticsTracker;
import pl.zenteno.android.indeksglikemiczny.DebugLog;
import pl.zenteno.android.indeksglikemiczny.HttpClient;
import pl.zenteno.android.indeksglikemiczny.JsonUtils;
import pl.zenteno.android.indeksglikemiczny.NativeAdContent;
import pl.zenteno.android.indeksglikemiczny.NativeAdEntry;
import pl.zenteno.android.indeksglikemiczny.NetworkUtils;
import pl.zenteno.android.indeksglikemiczny.PermissionHelper;
import pl.zenteno.android.indeksglikemiczny.Product;
import pl.zenteno.android.indeksglikemiczny.ProductDatabase;
import pl.zenteno.android.indeksglikemiczny.R;
import pl.zenteno.android.indeksglikemiczny.ui.NativeAdDetails.NativeAdDetailsActivity;
import pl.zenteno.android.smartpush.SmartPush;

public class MainActivity extends AppCompatActivity {
    /**
     * nativeAdView and hiddenWebView are assigned by the ButterKnife binding created in
     * ButterKnife.bind, which is why they are not private.
     */
    @BindView(R.id.main_rl_native_ad)
    RelativeLayout nativeAdView;
    @BindView(R.id.wv_empty)
    WebView hiddenWebView;
    /**
     * Null until a load succeeds and set back to null when a load fails; scheduleInterstitialAd
     * checks it before posting a show.
     */
    private AdManagerInterstitialAd interstitialAd;
    private SharedPreferences prefs;
    private ListView productListView;
    private ProductAdapter productAdapter;
    /**
     * The adapter reads this field on every call, so assigning a new list and then notifying the
     * adapter is enough to refresh the rows.
     */
    private List<Product> products;
    private ProductDatabase database;
    private InputMethodManager inputMethodManager;
    private EditText searchEditText;
    private ImageView searchIcon;
    private ImageView backIcon;
    private RelativeLayout ownDishLayout;
    private ScrollView mainScrollView;
    private View focusView;
    private Toast toast;
    /**
     * Zero makes the first back press always take the toast branch, because the current time minus
     * 4000 is far above zero.
     */
    private long lastBackPressTime = 0;
    /**
     * expandImageUrl and clickUrl are filled from the first active native ad entry and stay empty
     * until then.
     */
    private String expandImageUrl = "";
    private String clickUrl = "";
    /**
     * The launchers are created in field initializers so they are registered before the activity
     * starts, which registerForActivityResult requires.
     */
    private final ActivityResultLauncher<Intent> detailsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onDetailsResult(result));
    private final ActivityResultLauncher<Intent> rodoLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onRodoResult(result));
    private ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> onPermissionResult(result));

    /**
     * Przejdz do odpowiedniej kategorii podczas klikniecia na interesujacy uzytkownika baner
     */
    public void onClick(View v) {
        // Any view not matched below, including the vegetables banner, opens category 1.
        int category = 1;

        // Each matched banner also records a click event under its own label before the shared
        // launch below.
        switch (v.getId()) {
            case R.id.main_rl_fruits:
                category = 2;
                AnalyticsTracker.trackEvent(this, "ekran_glowny", "klik", "owoce", "ekran_glowny_klik_owoce");
                break;
            case R.id.main_rl_grain_products:
                category = 3;
                AnalyticsTracker.trackEvent(this, "ekran_glowny", "klik", "produkty_zbozowe", "ekran_glowny_klik_produkty_zbozowe");
                break;
            case R.id.main_rl_dairy:
                category = 4;
                AnalyticsTracker.trackEvent(this, "ekran_glowny", "klik", "nabial", "ekran_glowny_klik_nabial");
                break;
            case R.id.main_rl_meat:
                category = 5;
                AnalyticsTracker.trackEvent(this, "ekran_glowny", "klik", "mieso", "ekran_glowny_klik_mieso");
                break;
            case R.id.main_rl_candy:
                category = 6;
                AnalyticsTracker.trackEvent(this, "ekran_glowny", "klik", "slodycze_przekaski", "ekran_glowny_klik_slodycze_przekaski");
                break;
            case R.id.main_rl_drinks:
                category = 7;
                AnalyticsTracker.trackEvent(this, "ekran_glowny", "klik", "napoje", "ekran_glowny_klik_napoje");
                break;
            case R.id.main_rl_meals:
                category = 8;
                AnalyticsTracker.trackEvent(this, "ekran_glowny", "klik", "dania_gotowe", "ekran_glowny_klik_dania_gotowe");
                break;
            case R.id.main_rl_others:
                category = 9;
                AnalyticsTracker.trackEvent(this, "ekran_glowny", "klik", "inne", "ekran_glowny_klik_inne");
                break;
            case R.id.main_rl_vegetables:
                AnalyticsTracker.trackEvent(this, "ekran_glowny", "klik", "warzywa", "ekran_glowny_klik_warzywa");
                break;
        }

        // CategoryActivity receives a number from 1 to 9 under the "category" extra.
        Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
        intent.putExtra("category", category);
        startActivity(intent);
    }

    /**
     * Passes the URLs kept by loadNativeAd; if no ad has loaded yet, both extras are empty
     * strings.
     */
    public void onClickNative(View v) {
        Intent intent = new Intent(MainActivity.this, NativeAdDetailsActivity.class);
        intent.putExtra("click_url", clickUrl);
        intent.putExtra("expand_img_src", expandImageUrl);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // The database is closed again at the end of onCreate and reopened in onResume, so
        // searches run only between onResume and onPause.
        database = new ProductDatabase(this);
        database.open();

        AnalyticsTracker.activityCreated(this.hashCode());
        AnalyticsTracker.trackScreen(this, "ekran_glowny");
        AnalyticsTracker.trackVisit(this);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        ownDishLayout = findViewById(R.id.main_rl_own_dish);
        searchIcon = findViewById(R.id.main_iv_search);
        backIcon = findViewById(R.id.main_iv_back);
        searchEditText = findViewById(R.id.main_et_search);
        productListView = findViewById(R.id.main_lv_products);
        mainScrollView = findViewById(R.id.main_sv);
        focusView = findViewById(R.id.main_v_view);
        searchEditText.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light_0.ttf"));
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Resetting the flag on every creation lets scheduleInterstitialAd post at most one
        // interstitial per creation of this screen.
        prefs.edit().putBoolean("pl.zenteno.android.indeksglikemiczny.PREF_IS_SHOWED_AD", false).apply();


        productListView.setOnItemClickListener(this::onProductClick);
        searchIcon.setOnClickListener(this::onSearchIconClick);
        backIcon.setOnClickListener(this::onBackIconClick);

        searchEditText.setOnEditorActionListener(this::onSearchEditorAction);

        ownDishLayout.setOnClickListener(this::onOwnDishClick);
        findViewById(R.id.main_rl_about).setOnClickListener(this::onAboutClick);

        searchEditText.clearFocus();

        database.close();

        // startRodoActivityForResult returns false when no consent screen is launched, and
        // services then start at once; otherwise onRodoResult starts them, or closes the screen on
        // any result other than RESULT_OK.
        if (!RodoAppConnector.startRodoActivityForResult(this, rodoLauncher)) {
            initServices();
        }
        // The native ad request and the notification prompt do not wait for consent.
        loadNativeAd();
        checkNotificationPermissions();
    }

    private void showInterstitialAd() {
        // Reached only through scheduleInterstitialAd, which checked that an ad was loaded when
        // the show was posted.
        interstitialAd.show(this);
    }

    private void setNativeAdVisible(boolean visible) {
        nativeAdView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void loadNativeAd() {
        // Without a network nothing is requested, and the native ad container keeps the visibility
        // the layout gives it.
        if (NetworkUtils.isNetworkAvailable(this)) {
            new HttpClient(this).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException exception) {
                    // The callback may run off the main thread, so visibility changes are posted
                    // to the UI thread.
                    postNativeAdVisibility(false);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String adResponse = response.body().string();
                    AppLogger.debug("MainActivity->", "checkNativeAd onResponse adResponse: " + adResponse);
                    try {
                        Type listType = new TypeToken<ArrayList<NativeAdEntry>>() {
                        }.getType();
                        List<NativeAdEntry> ads = JsonUtils.PARSER.fromJson(adResponse, listType);

                        // Only the first entry is used, and only when it is active. A null result,
                        // an empty list or an inactive first entry hides the container; for
                        // example, [inactive, active] hides it.
                        if (ads != null && !ads.isEmpty() && ads.get(0).isActive()) {
                            postNativeAdVisibility(true);
                            NativeAdEntry ad = ads.get(0);
                            NativeAdContent adContent = ad.getContent();
                            // These fields are written on the callback thread and read later by
                            // onClickNative on the main thread.
                            clickUrl = ad.getClickUrl();
                            expandImageUrl = adContent.getExpandImgSrc();
                            String adHtml = adContent.getHtml();
                            loadHtmlOnUiThread(adHtml);
                        } else {
                            postNativeAdVisibility(false);
                        }
                    } catch (JsonParseException e) {
                        AppLogger.error("MainActivity->", "checkNativeAd onResponse exception: " + e.toString());
                        postNativeAdVisibility(false);
                    }
                }
            });
        }
    }

    private void checkNotificationPermissions() {
        DebugLog.log("checkNotificationPermissions");
        // A missing key counts as the first start. On the first launch the request is skipped and
        // false is stored, so the second launch reaches the request.
        boolean isFirstStart = prefs.getBoolean("PREF_IS_FIRST_START", true);

        if (!isFirstStart) {
            PermissionHelper.INSTANCE.requestNotificationPermission(
                    findViewById(R.id.snakbarContainer),
                    this,
                    permissionLauncher
            );
        }
        // Written after the check, so the current launch still sees the old value.
        prefs.edit().putBoolean("PREF_IS_FIRST_START", false).apply();
    }

    private void resetSearch() {
        // Clears the query and returns to the category view; the adapter and its last results stay
        // in place for the next search.
        searchEditText.setText(null);
        backIcon.setVisibility(View.INVISIBLE);
        mainScrollView.setVisibility(View.VISIBLE);
        productListView.setVisibility(View.GONE);
    }

    private String formatGlycemicIndex(float gi) {
        // Values above 100 are truncated; others keep one decimal only when they have a fraction.
        // For example, 120.7 gives "120", 55.5 gives "55.5" (the separator follows the default
        // locale) and 55.0 gives "55".
        if (gi > 100) {
            return String.valueOf((int) gi);
        } else if ((gi - (int) gi) > 0) {
            return String.format("%.1f", gi);
        } else {
            return String.valueOf((int) gi);
        }
    }

    private void performSearch() {
        clearSearchFocus();
        // The query is trimmed, so whitespace-only input counts as empty and restores the category
        // view without querying.
        String query = searchEditText.getText().toString().trim();

        if (query.length() > 0) {
            mainScrollView.setVisibility(View.GONE);
            productListView.setVisibility(View.VISIBLE);
            backIcon.setVisibility(View.VISIBLE);

            products = database.search(query);

            // The adapter and the empty-list view are set up once, on the first non-empty search,
            // after products has been assigned; later searches only replace products and notify.
            if (productAdapter == null) {
                productAdapter = new ProductAdapter();
                productListView.setEmptyView(findViewById(R.id.empty_list_item_search));
                productListView.setAdapter(productAdapter);
            }

            productAdapter.notifyDataSetChanged();
        } else {
            mainScrollView.setVisibility(View.VISIBLE);
            productListView.setVisibility(View.GONE);
            backIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void clearSearchFocus() {
        searchEditText.clearFocus();
        // Moving focus to a separate view keeps the search field from holding focus, for example
        // when onResume calls this.
        focusView.requestFocus();
    }

    private void loadPublisherAd() {
        final AdManagerAdView adView = findViewById(R.id.publisherAdView);

        // Both ad requests carry the consent library's key/value pair as custom targeting.
        final Pair<String, String> dfpKeyword = RodoAppConnector.INSTANCE.getDFPKeyword();
        AdManagerAdRequest request = new AdManagerAdRequest.Builder()
                .addCustomTargeting(dfpKeyword.first, dfpKeyword.second).build();

        adView.loadAd(request);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner view is made visible only after an ad has loaded into it.
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadInterstitialAd() {
        final Pair<String, String> dfpKeyword = RodoAppConnector.INSTANCE.getDFPKeyword();
        AdManagerAdRequest request = new AdManagerAdRequest.Builder()
                .addCustomTargeting(dfpKeyword.first, dfpKeyword.second).build();
        AdManagerInterstitialAd.load(this,
                getString(R.string.dfp_interstitial_id), request, new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                        // The ad is only stored here; it is shown later by scheduleInterstitialAd.
                        MainActivity.this.interstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        MainActivity.this.interstitialAd = null;
                    }
                });
    }

    private void loadHtmlOnUiThread(final String html) {
        runOnUiThread(() -> loadHtmlContent(html));
    }

    private void loadHtmlContent(String html) {
        // Caching is disabled and the cache is cleared before each load, so newer ad HTML is not
        // replaced by a stored page.
        hiddenWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        hiddenWebView.clearCache(true);

        String htmlStartTag = "<html><head><meta http-equiv=\"cache-control\" content=\"no-cache\" /></head><body>";
        String htmlEndTag = "</body></html>";
        // The ad fragment is wrapped in a minimal document carrying a no-cache meta header.
        String webContent = htmlStartTag + html + htmlEndTag;
        AppLogger.debug("MainActivity->", "loadWeb: " + webContent);
        // With a base URL the data is not read as a URL, so "#" or "%" in the ad HTML stays text.
        hiddenWebView.loadDataWithBaseURL(null, webContent, "text/html", "UTF-8", null);
    }

    private void initServices() {
        // Runs only once consent is settled: it registers push, initializes the ads SDK, then
        // requests the interstitial and the banner.
        SmartPush smartPush = SmartPush.getInstance(this.getApplicationContext());
        smartPush.register(getString(R.string.mobeacon_developer_id));

        AdsInitializer.initialize(this.getApplicationContext());

        loadInterstitialAd();
        loadPublisherAd();
    }

    private void scheduleInterstitialAd(Long delay) {
        boolean isShowedAd = prefs.getBoolean("pl.zenteno.android.indeksglikemiczny.PREF_IS_SHOWED_AD", false);

        // Needs a loaded interstitial and an unset flag. The flag is set as soon as the show is
        // posted, so returning from details twice posts at most one show.
        if (interstitialAd != null && !isShowedAd) {
            // The Handler is bound to the current thread's looper, which is the main thread here,
            // so the show runs on the UI thread.
            new Handler().postDelayed(this::showInterstitialAd, delay);
            prefs.edit().putBoolean("pl.zenteno.android.indeksglikemiczny.PREF_IS_SHOWED_AD", true).apply();
        }
    }

    private void postNativeAdVisibility(boolean isVisible) {
        runOnUiThread(() -> setNativeAdVisible(isVisible));
    }

    // Nasluchiwacz przycisku wstecz do specyficznego podzialu w zaleznosci czy uzytkownik jest w trybie przegladania produktow czy wyszukiwarki
    @Override
    public void onBackPressed() {
        // A visible back icon means the search list is showing, so back returns to the categories
        // instead of leaving.
        if (backIcon.getVisibility() == View.VISIBLE) {
            resetSearch();
        } else {
            // Exiting needs two presses within 4000 ms. A press at t=10000 shows the toast and
            // stores 10000. A press at t=12500 finds 10000 is not below 8500 and finishes, while a
            // press at t=15000 would show the toast again.
            if (lastBackPressTime < System.currentTimeMillis() - 4000) {
                toast = Toast.makeText(this, R.string.double_back, Toast.LENGTH_SHORT);
                toast.show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // The toast is cancelled before finishing so the hint does not stay on screen
                // after the activity closes.
                if (toast != null) {
                    toast.cancel();
                }
                finish();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing here pairs with the open in onResume.
        database.close();
        AnalyticsTracker.activityPaused(this.hashCode());
        AnalyticsTracker.checkBackground();
    }

    @Override
    public void onResume() {
        super.onResume();
        database.open();
        AnalyticsTracker.activityResumed(this.hashCode());
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setCurrentScreen(this, "ekran_glowny", MainActivity.class.getSimpleName());
        clearSearchFocus();
    }

    private void onDetailsResult(ActivityResult result) {
        // Any return from details, whatever its result code, schedules the interstitial 250 ms
        // later.
        scheduleInterstitialAd(250L);
    }

    private void onRodoResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            initServices();
        } else {
            finish();
        }
    }

    private void onPermissionResult(Map result) {
        // Runs the check again after the permission response; by now the first-start flag is
        // false, so it goes straight to PermissionHelper.
        checkNotificationPermissions();
    }

    private void onProductClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, DetailsActivity.class);
        // Only the product's id travels in the "product" extra. Launching through detailsLauncher
        // makes the return reach onDetailsResult.
        Product product = (Product) parent.getItemAtPosition(position);
        intent.putExtra("product", product.getId());
        detailsLauncher.launch(intent);
    }

    private void onSearchIconClick(View view) {
        performSearch();
    }

    private void onBackIconClick(View view) {
        resetSearch();
    }

    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch();
        }
        // Returning false leaves the action unconsumed, so the platform's default handling for it
        // still runs.
        return false;
    }

    private void onOwnDishClick(View view) {
        startActivity(new Intent(this, OwnDishActivity.class));
    }

    private void onAboutClick(View view) {
        startActivity(AboutAppActivity.newIntent(this));
    }

    /**
     * Reads the outer products field directly rather than holding its own list.
     */
    public class ProductAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Product getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions past the end return the position itself instead of a product id.
            if (position < getCount()) {
                return getItem(position).getId();
            }
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                // Offered rows are reused; a new row is inflated without a parent only when none
                // is offered.
                view = getLayoutInflater().inflate(R.layout.product_list_item, null);
            }

            TextView nameTextView = view.findViewById(R.id.pli_tv_name);
            TextView glycemicIndexTextView = view.findViewById(R.id.pli_tv_glycemic);
            TextView glTextView = view.findViewById(R.id.pli_tv_gl);
            Product product = products.get(position);

            nameTextView.setText(product.getName());

            // The unit "g" shows the per-100 g label, and any other unit shows the per-100 ml
            // label.
            if (product.getUnit().equals("g")) {
                glTextView.setText(R.string.label_gl100g);
            } else {
                glTextView.setText(R.string.label_gl100ml);
            }

            float glycemicIndex = product.getGlycemicValue();
            glycemicIndexTextView.setText(formatGlycemicIndex(glycemicIndex));

            return view;
        }
    }
}
