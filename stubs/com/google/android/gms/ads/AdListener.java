// Stand-in for Google Mobile Ads' AdListener (not served by any registry): the ad events callers override.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** An ad has loaded (never called: the stand-in loads no ad). */
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
