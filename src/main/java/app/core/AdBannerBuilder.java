/*
 * Builds a banner placement by chaining calls: a factory keeps only the container view, every
 * unit-id setter returns the same builder, and load() ends the chain by hiding that container.
 */
package app.core;

import android.app.Activity;
import android.view.View;

/**
 * Puts a banner ad into a container. The ads stand-in in stubs/ has no banner to give, so load() hides the
 * container and the screen goes on without it. The unit-id setter goes under the four names the callers use.
 */
public class AdBannerBuilder {
    private final View container;

    private AdBannerBuilder(View container) {
        this.container = container;
    }

    /**
     * The activity is not kept; with and create build the same object.
     */
    public static AdBannerBuilder with(Activity activity, View container) {
        return new AdBannerBuilder(container);
    }

    public static AdBannerBuilder create(Activity activity, View container) {
        return new AdBannerBuilder(container);
    }

    /**
     * The id is not stored; returning this only keeps chained calls working.
     */
    public AdBannerBuilder setAdUnitId(String adUnitId) {
        return this;
    }

    public AdBannerBuilder adUnitId(String adUnitId) {
        return setAdUnitId(adUnitId);
    }

    public AdBannerBuilder withAdUnitId(String adUnitId) {
        return setAdUnitId(adUnitId);
    }

    public AdBannerBuilder setBannerId(String adUnitId) {
        return setAdUnitId(adUnitId);
    }

    public void load() {
        if (container != null) {
            // GONE, unlike INVISIBLE, gives up the banner's space so the layout closes around it;
            // a null container is skipped.
            container.setVisibility(View.GONE);
        }
    }
}
