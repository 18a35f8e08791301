// Stand-in for mobile-ffmpeg's Config (not served by any registry): the global callbacks and the output of the last
// run of the stand-in FFmpeg, which runs Debian's ffmpeg.
package com.arthenica.mobileffmpeg;

public final class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    public interface LogCallback {
        void apply(LogMessage message);
    }

    public interface StatisticsCallback {
        void apply(Statistics statistics);
    }

    private static volatile LogCallback logCallback;
    private static volatile StatisticsCallback statisticsCallback;
    private static final StringBuilder lastOutput = new StringBuilder();

    private Config() {
    }

    /** Every output line of ffmpeg goes to this callback; null turns it off. */
    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    /** Enables the statistics callback: it gets every progress line (one with time= and speed=); null turns it off. */
    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    /** Resets the statistics: the stand-in keeps none between progress lines, so there is nothing to clear. */
    public static void resetStatistics() {
    }

    /** The whole output (stderr and stdout) of the last run. */
    public static String getLastCommandOutput() {
        synchronized (lastOutput) {
            return lastOutput.toString();
        }
    }

    static void clearOutput() {
        synchronized (lastOutput) {
            lastOutput.setLength(0);
        }
    }

    /** One output line: kept, then handed to the callbacks; a callback that throws does not stop the run. */
    static void onLine(String line) {
        if (line.isEmpty()) {
            return;
        }
        synchronized (lastOutput) {
            lastOutput.append(line).append('\n');
        }
        LogCallback log = logCallback;
        StatisticsCallback statistics = statisticsCallback;
        try {
            if (log != null) {
                log.apply(new LogMessage(line));
            }
            if (statistics != null && line.contains("time=") && line.contains("speed=")) {
                statistics.apply(new Statistics(line));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
