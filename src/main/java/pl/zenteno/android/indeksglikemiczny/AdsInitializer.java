/*
 * Starts the Google Mobile Ads SDK for a context through one static call; the class has no
 * instances.
 */
package pl.zenteno.android.indeksglikemiczny;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

public final class AdsInitializer {
    private AdsInitializer() {
    }

    public static void initialize(Context context) {
        MobileAds.initialize(context);
    }
}
