// Stand-in for mobile-ffmpeg's statistics object (not served by any registry): one
// progress line of ffmpeg, e.g. "frame=  96 fps=0.0 q=-1.0 size= 60kB time=00:00:03.87 bitrate= 126.6kbits/s speed=9x".
package com.arthenica.mobileffmpeg;

public class Statistics {
    private final String line;

    public Statistics(String line) {
        this.line = line;
    }

    /** The progress line as ffmpeg wrote it; the callers parse time= out of it. */
    public String getLine() {
        return line;
    }
}
