/*
 * Forwards an exit-ad request, with its placement name unchanged, straight to AdManager's
 * interstitial display.
 */
package core;

import app.core.AdManager;

/**
 * The exit interstitial of the photo editor: app.core.AdManager.showInterstitial under the name its caller uses.
 */
public class AdHelper {
    public static void showAd(String placement) {
        AdManager.showInterstitial(placement);
    }
}
