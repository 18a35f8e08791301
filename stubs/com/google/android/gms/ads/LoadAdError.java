// Stand-in for Google Mobile Ads' LoadAdError (not served by any registry): why a load failed.
package com.google.android.gms.ads;

public class LoadAdError {
    /** The code the stand-in reports for every load: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }

    /** Posts a no-fill failure to the main looper, to the listener given by then (callers set it after loading). */
    static void postNoFill(java.util.function.Supplier<AdListener> listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            AdListener l = listener.get();
            if (l != null) {
                l.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No ad available (ads stand-in)"));
            }
        });
    }
}
