/*
 * Pairs a sticker with the time span it shows on the slideshow, and with whether it is an image or
 * text.
 */
package com.landaria.slideshow.util;

import com.xiaopo.flying.sticker.Sticker;

/**
 * A sticker or text on the slideshow, shown from startTime (inclusive) to endTime (exclusive), in
 * ms. type 0 is an image sticker, 1 a text.
 */
public class TimedSticker {
    public Sticker sticker;
    public long startTime;
    public long endTime;
    public int type;

    public TimedSticker(Sticker sticker, long startTime, long endTime, int type) {
        this.sticker = sticker;
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
    }
}
