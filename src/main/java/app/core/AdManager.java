/*
 * Holds one process-wide list of native ads that callers add to and read. Showing an interstitial
 * is a static call that needs no instance.
 */
package app.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the native ads the splash preloads and shows interstitials. Ads come from the ads stand-in in stubs/,
 * which loads none: the list stays empty and no interstitial is ever ready, so every flow goes on without one.
 */
public class AdManager {
    private static AdManager instance;
    private final List<UnifiedNativeAd> nativeAds = new ArrayList<>();

    /**
     * Lazily creates the single instance; synchronized so two threads cannot create two.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Appends without checking for duplicates or null.
     */
    public void addNativeAd(UnifiedNativeAd nativeAd) {
        nativeAds.add(nativeAd);
    }

    /** Never null; empty while no native ad has loaded. */
    public List<UnifiedNativeAd> getNativeAds() {
        // Returns the live list, so a caller's changes alter what every other caller sees.
        return nativeAds;
    }

    /** Shows the interstitial loaded for the placement; none ever loads, so it returns at once. */
    public static void showInterstitial(String placement) {
    }
}
