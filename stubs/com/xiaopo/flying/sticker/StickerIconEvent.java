// Stand-in for the sticker view library (com.xiaopo.flying.sticker), which no package registry serves.
// What a control icon does when it is touched; the StickerView forwards the touch that started on the icon.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public interface StickerIconEvent {
    default void onActionDown(StickerView view, MotionEvent event) {
    }

    default void onActionMove(StickerView view, MotionEvent event) {
    }

    default void onActionUp(StickerView view, MotionEvent event) {
    }
}
