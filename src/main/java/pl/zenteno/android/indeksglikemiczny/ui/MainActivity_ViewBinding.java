/*
 * Assigns the two views that MainActivity marks with @BindView. The constructor looks up each id
 * in the given root view and casts it to the field's type, failing if the view is missing or of
 * another type. unbind nulls both fields and the target, and a second call throws.
 */
package pl.zenteno.android.indeksglikemiczny.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.zenteno.android.indeksglikemiczny.R;

public class MainActivity_ViewBinding implements Unbinder {
  public MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.nativeAdView = Utils.findRequiredViewAsType(source, R.id.main_rl_native_ad, "field 'nativeAdView'", RelativeLayout.class);
    target.hiddenWebView = Utils.findRequiredViewAsType(source, R.id.wv_empty, "field 'hiddenWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nativeAdView = null;
    target.hiddenWebView = null;
  }
}
