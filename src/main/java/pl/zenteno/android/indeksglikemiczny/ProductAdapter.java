/*
 * Turns ProductListItem rows into RecyclerView views. getItemViewType returns each item's own
 * type. onCreateViewHolder builds an ad view for type 1 and an inflated product row for any other
 * type. onBindViewHolder fills only the product rows. setItems swaps in a new list and redraws
 * every row.
 */
package pl.zenteno.android.indeksglikemiczny;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.List;

import pl.interia.rodo.RodoAppConnector;
import pl.zenteno.android.indeksglikemiczny.ui.DetailsActivity;

/**
 * CategoryActivity's rows: products filled as MainActivity fills its search results, and banner
 * rows. A product row opens DetailsActivity through the screen's launcher, so the screen hears the
 * return.
 */
public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    private final ActivityResultLauncher<Intent> launcher;
    /**
     * Not final, because setItems replaces it; the adapter holds the list it is given.
     */
    private List<ProductListItem> items;

    /**
     * The category is the screen's; each row takes its per-100 g or ml label from its product.
     */
    public ProductAdapter(Activity activity, ActivityResultLauncher<Intent> launcher, List<ProductListItem> items, int category) {
        this.activity = activity;
        this.launcher = launcher;
        this.items = items;
    }

    public void setItems(List<ProductListItem> items) {
        this.items = items;
        // Every row is rebound, since no difference between the old and new lists is computed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The ad loads once, when its holder is created, and not on bind, so a recycled ad row
        // keeps the ad it already loaded.
        if (viewType == 1) {
            AdManagerAdView adView = new AdManagerAdView(activity);
            adView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The targeting key and value come as a pair from the consent connector and are added
            // to each ad request.
            Pair<String, String> dfpKeyword = RodoAppConnector.INSTANCE.getDFPKeyword();
            adView.loadAd(new AdManagerAdRequest.Builder().addCustomTargeting(dfpKeyword.first, dfpKeyword.second).build());
            // An anonymous holder is enough, since ad rows are never bound.
            return new RecyclerView.ViewHolder(adView) {
            };
        }
        return new ProductViewHolder(activity.getLayoutInflater().inflate(R.layout.product_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad holders are skipped, because their items carry no product.
        if (holder instanceof ProductViewHolder) {
            ((ProductViewHolder) holder).bind(items.get(position).getProduct());
        }
    }

    /**
     * As MainActivity shows a value: above 100 truncated, a fraction with one decimal, else whole.
     */
    static String formatValue(float value) {
        // Values above 100 and whole values print as a truncated int: 150.7 gives "150" and 20.0
        // gives "20". Anything else, such as 12.34, gives "12.3" with the default locale's decimal
        // separator.
        if (value > 100 || value - (int) value == 0) {
            return String.valueOf((int) value);
        }
        return String.format("%.1f", value);
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameTextView;
        private final TextView glycemicTextView;
        private final TextView glTextView;
        /**
         * bind sets this before the row can be tapped. The click listener reads it, so a reused
         * row opens the product it shows now.
         */
        private Product product;

        ProductViewHolder(View view) {
            super(view);
            nameTextView = view.findViewById(R.id.pli_tv_name);
            glycemicTextView = view.findViewById(R.id.pli_tv_glycemic);
            glTextView = view.findViewById(R.id.pli_tv_gl);
            // The listener is made once per holder and sends only the product id, under the extra
            // key "product", through the screen's launcher.
            view.setOnClickListener(v -> {
                Intent intent = new Intent(activity, DetailsActivity.class);
                intent.putExtra("product", product.getId());
                launcher.launch(intent);
            });
        }

        void bind(Product product) {
            this.product = product;
            nameTextView.setText(product.getName());
            glycemicTextView.setText(formatValue(product.getGlycemicValue()));
            // The unit "g" picks the per-100 g label; any other unit, such as the drinks' "l",
            // picks the per-100 ml label.
            glTextView.setText(product.getUnit().equals("g") ? R.string.label_gl100g : R.string.label_gl100ml);
        }
    }
}
