/*
 * Builder forwards the container, layout and ad unit id to the wrapped builder, and build wraps
 * its result. The private constructor makes Builder the only way to get an instance. loadAd and
 * setAdListener pass straight through to load and setListener.
 */
package core;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * app.core.NativeAdLoader under the member names VideoPlayerFragment uses.
 */
public class NativeAdLoader {
    private final app.core.NativeAdLoader loader;

    private NativeAdLoader(app.core.NativeAdLoader loader) {
        this.loader = loader;
    }

    public void loadAd() {
        loader.load();
    }

    public void setAdListener(AdListener listener) {
        loader.setListener(listener);
    }

    /**
     * Adds nothing, so any AdListener is also the wrapped loader's Listener and can be handed over
     * directly.
     */
    public interface AdListener extends app.core.NativeAdLoader.Listener {
    }

    public static class Builder {
        private final app.core.NativeAdLoader.Builder builder;

        public Builder(Context context) {
            builder = new app.core.NativeAdLoader.Builder(context);
        }

        public Builder setContainer(FrameLayout container) {
            builder.setContainer(container);
            return this;
        }

        public Builder setLayoutId(int layoutId) {
            builder.setLayout(layoutId);
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            builder.setAdUnitId(adUnitId);
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader(builder.build());
        }
    }
}
