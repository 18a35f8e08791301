/*
 * Native ad loader configured through its Builder, which collects the context, container, layout
 * and ad unit id. load() asks the ads library for one native ad. On success the container is
 * emptied, the layout is inflated into it, and the listener hears onAdLoaded; on failure the
 * listener gets the error code. The listener field is read when the callback runs, not when load()
 * is called.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/**
 * Loads one native ad and shows it in the container through the layout. The result reaches the listener set by
 * the time it arrives (callers set it after load()); with the ads stand-in it is always onAdFailed.
 */
public class NativeAdLoader {
    private final Context context;
    private final FrameLayout container;
    private final int layout;
    private final String adUnitId;
    private Listener listener;

    /**
     * The Builder's fields are copied once, so later changes to the Builder do not reach this
     * loader.
     */
    private NativeAdLoader(Builder builder) {
        context = builder.context;
        container = builder.container;
        layout = builder.layout;
        adUnitId = builder.adUnitId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Each call starts a new request, and every one of them acts on the same container when it
     * answers.
     */
    public void load() {
        new AdLoader.Builder(context, adUnitId)
                .forUnifiedNativeAd(nativeAd -> onAdLoaded())
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        if (listener != null) {
                            listener.onAdFailed(error.getCode());
                        }
                    }
                }).build().loadAds(new AdRequest.Builder().build(), 1);
    }

    private void onAdLoaded() {
        // Emptying the container first keeps a repeated load from stacking a second copy of the
        // layout.
        container.removeAllViews();
        // attachToRoot is true, so the inflated layout is added to the container directly.
        LayoutInflater.from(context).inflate(layout, container, true);
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public interface Listener {
        void onAdLoaded();

        void onAdFailed(int errorCode);
    }

    /**
     * build() does not check any value, so fields never set stay null or 0 and the container and
     * layout must be set before an ad can be shown.
     */
    public static class Builder {
        private final Context context;
        private FrameLayout container;
        private int layout;
        private String adUnitId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContainer(FrameLayout container) {
            this.container = container;
            return this;
        }

        public Builder setLayout(@LayoutRes int layout) {
            this.layout = layout;
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader(this);
        }
    }
}
