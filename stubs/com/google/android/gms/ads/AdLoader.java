// Stand-in for Google Mobile Ads' AdLoader (not served by any registry): native ads never load; loadAds reports one
// failure asynchronously on the main looper to the builder's AdListener.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final AdListener listener;

    private AdLoader(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request and maxAds are ignored, unlike the SDK, which asks for up to maxAds native ads
     * with them.
     */
    public void loadAds(AdRequest request, int maxAds) {
        LoadAdError.postNoFill(() -> listener);
    }

    public static class Builder {
        private AdListener listener;

        public Builder(Context context, String adUnitId) {
        }

        /** Sets the listener for loaded native ads (never called: none loads). */
        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
