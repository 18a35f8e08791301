// Stand-in for Google Mobile Ads' loaded native ad (not served by any registry), under the name the callers use:
// the type AdLoader hands to its native-ad listener.
package com.google.android.gms.ads.formats;

public interface NYEXANDK extends UnifiedNativeAd {
}
