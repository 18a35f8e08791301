// Stand-in for mobile-ffmpeg's FFmpeg (not served by any registry): runs Debian's ffmpeg (the "ffmpeg.path" system
// property, else "ffmpeg" on PATH) with ProcessBuilder, feeds its output lines to Config's callbacks.
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FFmpeg {
    private static Process process;
    private static boolean cancelled;

    private FFmpeg() {
    }

    /**
     * Runs ffmpeg with the arguments (and -nostdin, so it never waits on a prompt) and blocks until it ends. Output
     * lines are split on \r and \n. Returns ffmpeg's exit code, or RETURN_CODE_CANCEL when cancelled.
     */
    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("ffmpeg.path", "ffmpeg"));
        command.add("-nostdin");
        command.addAll(Arrays.asList(arguments));
        Process p;
        synchronized (FFmpeg.class) {
            cancelled = false;
            Config.clearOutput();
            try {
                p = process = new ProcessBuilder(command).redirectErrorStream(true).start();
            } catch (IOException e) {
                Config.onLine(e.toString());
                return 1;
            }
        }
        int rc;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder line = new StringBuilder();
            for (int c; (c = in.read()) != -1; ) {
                if (c == '\r' || c == '\n') {
                    Config.onLine(line.toString());
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
            Config.onLine(line.toString());
            rc = p.waitFor();
        } catch (IOException | InterruptedException e) {
            p.destroy();
            Config.onLine(e.toString());
            rc = 1;
        }
        synchronized (FFmpeg.class) {
            if (process == p) {
                process = null;
            }
            return cancelled ? Config.RETURN_CODE_CANCEL : rc;
        }
    }

    /** Stops the running ffmpeg; its execute call returns RETURN_CODE_CANCEL. */
    public static synchronized void cancel() {
        if (process != null) {
            cancelled = true;
            process.destroy();
        }
    }
}
