// Stand-in for the sticker view library (com.xiaopo.flying.sticker), which no package registry serves.
// Icon event: hands the view to the caller's callback when the icon is released.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public class CallbackIconEvent implements StickerIconEvent {
    public interface Callback {
        void onIcon(StickerView view);
    }

    private Callback callback;

    public CallbackIconEvent setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        if (callback != null) callback.onIcon(view);
    }
}
