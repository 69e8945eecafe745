// Stand-in for Google Ad Manager's banner view: a plain placeholder whose loads always succeed,
// reported later on the main looper, so a listener set after loadAd still hears them.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

public class AdManagerAdView extends TextView {
    private AdListener adListener;

    public AdManagerAdView(Context context) {
        this(context, null);
    }

    public AdManagerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Reklama");
        setGravity(Gravity.CENTER);
        setMinHeight(120);
        setBackgroundColor(Color.rgb(255, 224, 130));
        setTextColor(Color.BLACK);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdManagerAdRequest request) {
        Log.i("AdManagerAdView", "loading a banner, targeting " + request.getCustomTargeting());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }
}
