package com.landaria.slideshow.util;

import com.xiaopo.flying.sticker.NROKFLLO;

/**
 * A sticker or text on the slideshow, shown from startTime (inclusive) to endTime (exclusive), in
 * ms. type 0 is an image sticker, 1 a text.
 */
public class TimedSticker {
    public NROKFLLO sticker;
    public long startTime;
    public long endTime;
    public int type;

    public TimedSticker(NROKFLLO sticker, long startTime, long endTime, int type) {
        this.sticker = sticker;
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
    }
}
