// Stand-in for the sticker view library (com.xiaopo.flying.sticker), which no package registry serves.
// A control icon drawn at a corner of the selected sticker: gravity 0 left-top, 1 right-top, 2 left-bottom,
// 3 right-bottom.
package com.xiaopo.flying.sticker;

import android.graphics.drawable.Drawable;

public class StickerIcon {
    final Drawable drawable;
    final int gravity;
    StickerIconEvent event;

    public StickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    /** Sets what a touch on the icon does. */
    public void setIconEvent(StickerIconEvent event) {
        this.event = event;
    }
}
