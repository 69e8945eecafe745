/*
 * Shows one product's carbohydrates, glycemic index and glycemic load for a chosen amount. The
 * product is found by the id passed in the "product" intent extra. onCreate reads the product from
 * ProductDatabase, builds the weight menu and shows values for the preset amount through
 * selectWeight, or finishes the activity when no product matches. Tapping the weight row opens a
 * PopDownMenu whose single entry opens a dialog for an own amount; the dialog's Done key and Done
 * button both parse the input, relabel the weight row and menu entry, then recompute through
 * showNutrients and formatValue. The database is reopened in onResume and closed in onPause, and a
 * loaded banner ad shrinks the info circle.
 */
package pl.zenteno.android.indeksglikemiczny.ui;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import pl.interia.rodo.RodoAppConnector;
import pl.zenteno.android.indeksglikemiczny.R;
import pl.zenteno.android.indeksglikemiczny.Product;
import pl.zenteno.android.indeksglikemiczny.AnalyticsTracker;
import pl.zenteno.android.indeksglikemiczny.PopDownMenu;
import pl.zenteno.android.indeksglikemiczny.JsonUtils;
import pl.zenteno.android.indeksglikemiczny.ProductDatabase;
import pl.zenteno.android.indeksglikemiczny.PopDownMenuItem;

/**
 * Views are looked up once in onCreate; mProduct is null when no product matches the id, and
 * onCreate then finishes the activity.
 */
public class DetailsActivity extends AppCompatActivity {
    public LinearLayout mCircleLayout;
    public RelativeLayout mTopBarLayout;
    public RelativeLayout mWeightLayout;

    public TextView mTitleTextView;
    public TextView mCarbohydratesValueTextView;
    public TextView mGlycemicLoadValueTextView;
    public TextView mGlycemicIndexValueTextView;
    public TextView mWeightValueTextView;

    public ImageView mBackImageView;
    public ImageView mWeightImageView;

    public Typeface mRobotoLight;

    // data
    public ProductDatabase mDb;

    /**
     * 0 is the fallback id when the intent has no extras or no "product" key.
     */
    public int mProductId = 0;

    public Product mProduct;
    /**
     * onCreate replaces this with a two-entry array; selectWeight treats its last index as the
     * own-weight choice, so its length decides which position opens the dialog.
     */
    public String[] mWeightOptions = JsonUtils.GRAM_WEIGHTS;

    // popup menu
    public PopDownMenu mPopDownMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        // Opened here only for the lookup and closed again on both branches below; onResume
        // reopens it and onPause closes it.
        mDb = new ProductDatabase(this); // data source
        mDb.open(); // open database

        AnalyticsTracker.activityCreated(this.hashCode());
        AnalyticsTracker.trackVisit(this);

        mRobotoLight = Typeface.createFromAsset(getAssets(), "Roboto-Light_0.ttf");

        mCircleLayout = (LinearLayout) findViewById(R.id.ll_circle_info);
        mTopBarLayout = (RelativeLayout) findViewById(R.id.details_rl_top_bar);
        mWeightLayout = (RelativeLayout) findViewById(R.id.details_rl_weight);

        mTitleTextView = (TextView) findViewById(R.id.details_tv_title);
        mCarbohydratesValueTextView = (TextView) findViewById(R.id.details_tv_carbohydrates);
        mGlycemicLoadValueTextView = (TextView) findViewById(R.id.details_tv_glycemicload);
        mGlycemicIndexValueTextView = (TextView) findViewById(R.id.details_tv_glycemicindex);
        mWeightValueTextView = (TextView) findViewById(R.id.details_tv_weight);

        mBackImageView = (ImageView) findViewById(R.id.details_iv_back);
        mWeightImageView = (ImageView) findViewById(R.id.details_iv_weight);
        mBackImageView.setOnClickListener(v -> onBackClick(v));
        mWeightLayout.setOnClickListener(v -> onWeightClick(v));

        // set data on screen
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mProductId = extras.getInt("product", 0);
        }
        mProduct = mDb.getProduct(mProductId);
        // Index 1 of the new options holds the own-weight label used as the menu entry title, and
        // selectWeight(0) shows the preset amount because 0 is not the last index.
        if (mProduct != null) {
            // set title
            mTitleTextView.setText(mProduct.getName());
            // set weight options
            mWeightOptions = new String[]{
                    "0.0",
                    getString(R.string.label_own_weight)
            };

            // setup popup menu
            setupPopDownMenu();

            // set weight and values for first option
            selectWeight(0);

            // close database
            mDb.close();
        } else {
            // close database
            mDb.close();

            // close activity if mProduct is null
            finish();
        }

        // Runs on both branches, including after finish() has been requested.
        loadBannerAd();
    }

    public final void loadBannerAd() {
        final AdManagerAdView adView = findViewById(R.id.publisherAdView);

        RodoAppConnector rodoAppConnector = RodoAppConnector.INSTANCE;
        // The connector supplies one key/value pair that becomes the request's only custom
        // targeting.
        Pair<String, String> keyword = rodoAppConnector.getDFPKeyword();

        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder()
                .addCustomTargeting(keyword.first, keyword.second)
                .build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Once an ad is shown the info circle is set to the small dimension on both sides.
                adView.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams params = mCircleLayout.getLayoutParams();
                params.height = (int) getResources().getDimension(R.dimen.details_circle_width_height_small);
                params.width = (int) getResources().getDimension(R.dimen.details_circle_width_height_small);
                mCircleLayout.setLayoutParams(params);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.activityResumed(this.hashCode());

        // open database
        mDb.open();
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsTracker.activityPaused(this.hashCode());
        AnalyticsTracker.checkBackground();

        // close database
        mDb.close();
    }

    /**
     * BUTTONS
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar up arrow acts like the back key, so it also goes through the analytics
            // call in onBackPressed.
            case android.R.id.home:
                // on home clicked
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The visit is tracked before the default handling closes the activity.
        AnalyticsTracker.trackVisit(getApplicationContext());

        super.onBackPressed();
    }


    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * The arrow points down while the menu is open; onPopupDismissed and the preset branch of
     * selectWeight turn it back up.
     */
    private void onWeightClick(View view) {
        // show menu
        mPopDownMenu.show(mWeightLayout);

        // change icon of arrow
        mWeightImageView.setImageResource(R.drawable.details_btn_arrow_dn);
    }

    /**
     * Returns true for the Done action whether or not the input is accepted, so the key is
     * consumed and the dialog stays open on empty input; any other action returns false and gets
     * default handling.
     */
    private boolean onEditorAction(final EditText editText, final String unit, final Dialog dialog, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String value = editText.getText().toString();

            if (value.length() > 0) {
                // Text that is no number, such as a lone ".", leaves the dialog open as empty input does.
                float gramsValue;
                try {
                    // Float.valueOf also accepts exponent forms, so "1e2" is read as 100.
                    gramsValue = Float.valueOf(value);
                } catch (NumberFormatException e) {
                    return true;
                }

                String formattedValue = formatValue(gramsValue);

                // Any unit other than "g" is shown as millilitres; the same amount-with-unit text
                // goes to the weight row and, through the label_own_weight_user format, to the
                // menu entry title.
                if (!unit.equals("g")) {
                    mWeightValueTextView.setText(formattedValue + getString(R.string.label_ml));
                    mPopDownMenu.setItemTitle(String.format(getString(R.string.label_own_weight_user), formattedValue + getString(R.string.label_ml)));
                } else {
                    mWeightValueTextView.setText(formattedValue + getString(R.string.label_g));
                    mPopDownMenu.setItemTitle(String.format(getString(R.string.label_own_weight_user), formattedValue + getString(R.string.label_g)));
                }

                // show data := product values needs to be updated by gramsValue
                showNutrients(gramsValue);

                // The dialog closes only after a number was accepted and the values were redrawn.
                dialog.dismiss();
            }
            return true;
        }
        return false;
    }

    /**
     * Static because it needs nothing but the dialog; the entered text is discarded and the shown
     * values stay as they were.
     */
    public static void onCancelClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * This mirrors onEditorAction for the Done button. Empty or unparsable input does nothing and
     * the dialog stays open.
     */
    private void onDoneClick(final EditText editText, final String unit, final Dialog dialog, View view) {
        String value = editText.getText().toString();
        if (value.length() > 0) {
            float gramsValue;
            try {
                gramsValue = Float.valueOf(value);
            } catch (NumberFormatException e) {
                return;
            }

            String formattedValue = formatValue(gramsValue);

            if (!unit.equals("g")) {
                mWeightValueTextView.setText(formattedValue + getString(R.string.label_ml));
                mPopDownMenu.setItemTitle(String.format(getString(R.string.label_own_weight_user), formattedValue + getString(R.string.label_ml)));
            } else {
                mWeightValueTextView.setText(formattedValue + getString(R.string.label_g));
                mPopDownMenu.setItemTitle(String.format(getString(R.string.label_own_weight_user), formattedValue + getString(R.string.label_g)));
            }

            // show data := product values needs to be updated by gramsValue
            showNutrients(gramsValue);

            dialog.dismiss();
        }
    }

    /**
     * POPUP
     */

    private void onPopupDismissed() {
        // change icon of arrow
        mWeightImageView.setImageResource(R.drawable.details_btn_arrow_up);
    }

    /**
     * position is ignored and itemId picks the weight; the only item has id 1, the last index of
     * mWeightOptions, so choosing it opens the own-weight dialog.
     */
    private void onPopupItemSelected(PopDownMenu parentMenu, int position, int itemId) {
        selectWeight(itemId);
    }

    /**
     * DIALOG
     */

    public final void showOwnWeightDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // set content for dialog
        View rootView = getLayoutInflater().inflate(R.layout.dialog_own_weight, null);
        // After the content is set, the window is sized to the display width minus the margin
        // dimension with wrapped height, and the keyboard is requested visible as soon as the
        // dialog shows.
        dialog.setContentView(rootView);

        // set width for dialog
        dialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() - (int) getResources().getDimension(R.dimen.details_button_margin_left_right), ViewGroup.LayoutParams.WRAP_CONTENT);
        // show keyboard
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // get views for dialog
        final EditText etWeight = (EditText) rootView.findViewById(R.id.dow_et_weight);
        etWeight.setTypeface(mRobotoLight);
        TextView cancel = (TextView) rootView.findViewById(R.id.dow_tv_cancel);
        TextView done = (TextView) rootView.findViewById(R.id.dow_tv_done);
        TextView unit = (TextView) rootView.findViewById(R.id.dow_tv_unit);

        // This unit string is captured by the listeners below, so both Done paths label the result
        // with the same unit the dialog shows.
        String unitString = mProduct.getUnit();
        if (!unitString.equals("g")) {
            unit.setText(R.string.label_ml);
        } else {
            unit.setText(R.string.label_g);
        }

        // listener for edittext
        etWeight.setOnEditorActionListener((v, actionId, event) -> onEditorAction(etWeight, unitString, dialog, v, actionId, event));
        // listener for cancel
        cancel.setOnClickListener(v -> onCancelClick(dialog, v));
        // listener for done
        done.setOnClickListener(v -> onDoneClick(etWeight, unitString, dialog, v));

        // show dialog
        dialog.show();
    }

    /**
     * HELPERS
     */

    public final void selectWeight(int position) {
        // With the two options from onCreate, size is 2, so position 1 opens the dialog and
        // position 0 shows the preset amount.
        int size = mWeightOptions.length;
        if (position == size - 1) {
            showOwnWeightDialog();
        } else {
            // The label comes from index 1 of the millilitre or gram table, while the amount fed
            // to showNutrients is parsed from GRAM_WEIGHTS[0] for either unit.
            if (!mProduct.getUnit().equals("g")) {
                mWeightValueTextView.setText(JsonUtils.MILLILITER_WEIGHTS[1]);
            } else {
                mWeightValueTextView.setText(JsonUtils.GRAM_WEIGHTS[1]);
            }

            // show nutrients
            showNutrients(Float.valueOf(JsonUtils.GRAM_WEIGHTS[0]));

            // set arrow up icon
            mWeightImageView.setImageResource(R.drawable.details_btn_arrow_up);
        }
    }

    /**
     * Carbohydrate is the amount times the product's carbohydrate figure, and load is carbohydrate
     * times index over 100 in float arithmetic; amount 150, carbohydrate 0.2 and index 50 give
     * "30g" and a load of "15".
     */
    public final void showNutrients(float gramsValue) {
        float carbohydrate = gramsValue * mProduct.getCarbohydrates();
        int glycemicBase = mProduct.getIndex();

        mCarbohydratesValueTextView.setText(formatValue(carbohydrate) + getString(R.string.label_g));
        mGlycemicIndexValueTextView.setText("" + glycemicBase);
        mGlycemicLoadValueTextView.setText(formatValue(carbohydrate * glycemicBase / 100));
    }

    /**
     * Above 100 the fraction is truncated, so 150.7 gives "150"; otherwise a fraction gets one
     * rounded decimal in the default locale's format, so 12.34 gives "12.3", and a whole value
     * such as 5.0 gives "5". A negative fraction fails the > 0 test and truncates toward zero, so
     * -2.5 gives "-2".
     */
    public final String formatValue(float value) {
        if (value > 100) {
            return String.valueOf((int) value);
        }

        int intValue = (int) value;
        if (value - intValue > 0) {
            return String.format("%.1f", value);
        }

        return String.valueOf(intValue);
    }

    /**
     * POPDOWN
     */

    public final void setupPopDownMenu() {
        mPopDownMenu = new PopDownMenu(this, LinearLayout.VERTICAL);

        // Must run after onCreate replaces mWeightOptions, since index 1 would otherwise come from
        // JsonUtils.GRAM_WEIGHTS; the id 1 matches the own-weight index checked in selectWeight.
        PopDownMenuItem customItem = new PopDownMenuItem(1, mWeightOptions[1]);
        mPopDownMenu.addItem(customItem);

        mPopDownMenu.setOnDismissListener(() -> onPopupDismissed());
        mPopDownMenu.setAnimStyle(R.style.Animations_PopDownMenu_Center);
        // A chosen item reaches selectWeight through onPopupItemSelected with the item's id.
        mPopDownMenu.setOnItemClickListener((parentMenu, position, itemId) -> onPopupItemSelected(parentMenu, position, itemId));
    }

}
