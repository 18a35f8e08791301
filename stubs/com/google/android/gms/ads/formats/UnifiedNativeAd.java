// Stand-in for Google Mobile Ads' UnifiedNativeAd (not served by any registry): a native ad's assets. The stand-in
// never loads one, so nothing implements it.
package com.google.android.gms.ads.formats;

public interface UnifiedNativeAd {
    String getHeadline();

    String getCallToAction();

    NativeAd.Image getIcon();

    Double getStarRating();

    String getAdvertiser();

    interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
