// Stand-in for Google Ad Manager's interstitial: loads always succeed, reported later on the main
// looper, and showing one only logs that it was shown.
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdManagerInterstitialAd {
    private final String adUnitId;

    private AdManagerInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback callback) {
        Log.i("AdManagerInterstitialAd", "loading " + adUnitId + ", targeting " + request.getCustomTargeting());
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new AdManagerInterstitialAd(adUnitId)));
    }

    public void show(Activity activity) {
        Log.i("AdManagerInterstitialAd", "shown " + adUnitId + " on " + activity.getClass().getSimpleName());
    }
}
