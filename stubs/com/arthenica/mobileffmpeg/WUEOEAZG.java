// Stand-in for mobile-ffmpeg's statistics object (not served by any registry), under the name the callers use: one
// progress line of ffmpeg, e.g. "frame=  96 fps=0.0 q=-1.0 size= 60kB time=00:00:03.87 bitrate= 126.6kbits/s speed=9x".
package com.arthenica.mobileffmpeg;

public class WUEOEAZG {
    private final String line;

    public WUEOEAZG(String line) {
        this.line = line;
    }

    /** The progress line as ffmpeg wrote it; the callers parse time= out of it. */
    public String VTDGYE() {
        return line;
    }
}
