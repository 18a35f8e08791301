/*
 * Checks the device's H.264 encoders for an output width before a video is made.
 */
package com.landaria.slideshow.model;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

/**
 * Whether the device can make a video of a given width.
 */
public class VideoCapabilities {

    /**
     * True when an H.264 encoder takes the width, or when the device lists no H.264 encoder at all
     * (the video is then encoded by ffmpeg's own encoder, which has no such limit).
     */
    public static boolean isSupported(int width) {
        boolean anyEncoder = false;
        // REGULAR_CODECS lists only codecs suited to regular buffer-to-buffer decoding and
        // encoding.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) continue;
            for (String type : info.getSupportedTypes()) {
                if (!type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) continue;
                anyEncoder = true;
                MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(type).getVideoCapabilities();
                // Returns on the first encoder whose width range holds the value; for example, a
                // range of 2 to 1920 takes 1280 but not 2560.
                if (caps != null && caps.getSupportedWidths().contains(width)) return true;
            }
        }
        return !anyEncoder;
    }
}
