// Stand-in for the sticker view library (com.xiaopo.flying.sticker), which no package registry serves.
// Icon event: deletes the selected sticker (the listener hears onStickerDeleted(sticker, index, true)).
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public class DeleteIconEvent implements StickerIconEvent {
    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.removeCurrent(true);
    }
}
