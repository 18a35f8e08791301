/*
 * Builds argument arrays for an FFmpeg command runner: a speed change over part of one clip, a
 * join of files named in a list, and a stream-copied cut. Each builder logs the joined arguments
 * through logCommand and returns the array without running it. The speed builder picks one of four
 * filter graphs from where the [startTime, endTime] window sits in the clip, with a video-only
 * form and an audio-plus-video form of each.
 */
package com.landaria.slideshow.videoeditor;

import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.util.Logger;

public class FfmpegCommands {

    private static final String TAG=FfmpegCommands.class.getName();

    public static String[] buildSlowMotionCommand(String inputPath, String outputPath, boolean silent,
                                                  float speed,long startTime,long endTime,long totalDuration ) {
        int sign = 1;
        if (speed < 1) {
            sign = -1;
        } else if (speed == 1) {
            sign = 0;
        }
        // setpts multiplies timestamps by speed, so values above 1 lengthen the chosen span: speed
        // 2 gives "*2.0", and a 3 s span then plays in 6 s.
        String speed_ffmpeg = "*" + speed;
        // atempo takes the inverse so audio keeps pace with the stretched video; speed 2 gives
        // "0.5", which is half tempo.
        String periodTime = 1 / speed + "";
        String[] command;
        // Only the video stream is filtered and only [out] is mapped, so the output has no audio.
        if(silent){
            String fc="";
            // The whole clip is selected, so there is no trimming, only the speed change after
            // timestamps are reset to zero.
            if(startTime==0&&endTime==totalDuration){
                fc = "[0:v]setpts=PTS-STARTPTS[v1];" +
                        "[v1]setpts=PTS" + speed_ffmpeg + "[out]";
            }else if(startTime==0){
                // Milliseconds become seconds for trim, e.g. endTime 4000 gives "4.0"; the slowed
                // head [v1] is followed by the untouched rest [v2].
                float fEnd=(float)endTime/1000;
                fc="[0:v]trim=0:"+fEnd+",setpts=PTS-STARTPTS[v1];" +
                        "[0:v]trim=start="+fEnd+",setpts=PTS-STARTPTS[v2];" +
                        "[v1]setpts=PTS" + speed_ffmpeg + "[slow];" +
                        "[slow][v2]concat=n=2:v=1:a=0[out]";
            } else if(endTime==totalDuration){
                float fStart=(float)startTime/1000;
                float fEnd=(float)endTime/1000;
                fc="[0:v]trim=0:"+fStart+",setpts=PTS-STARTPTS[v1];" +
                        "[0:v]trim="+fStart+":"+fEnd+",setpts=PTS-STARTPTS[v2];" +
                        "[v2]setpts=PTS" + speed_ffmpeg + "[slow];" +
                        "[v1][slow]concat=n=2:v=1:a=0[out]";
            } else{
                float fStart=(float)startTime/1000;
                float fEnd=(float)endTime/1000;
                // Three pieces (head, slowed middle, tail) are each reset by PTS-STARTPTS so that
                // concat joins them back to back in the listed order.
                fc="[0:v]trim=0:"+fStart+",setpts=PTS-STARTPTS[v1];" +
                        "[0:v]trim="+fStart+":"+fEnd+",setpts=PTS-STARTPTS[v2];" +
                        "[0:v]trim=start="+fEnd+",setpts=PTS-STARTPTS[v3];" +
                        "[v2]setpts=PTS"+speed_ffmpeg+"[slow];" +
                        "[v1][slow][v3]concat=n=3:v=1:a=0[out]";
            }
            command = new String[]{
                    "-i", inputPath,
                    "-filter_complex",
                    fc,
                    "-map", "[out]",
                    outputPath
            };
            logCommand(command);
            String time = "\nstartTime=" + startTime + "\nendTime=" + endTime + "\nspeed=" +speed+ "\nsilent=" +silent+ "\ntotalDuration=" + totalDuration;
            Logger.d(TAG, time);
        }else {
            String fc="";
            if(startTime==0&&endTime==totalDuration){
                Logger.d(TAG,"a1");
                fc = "[0:v]setpts=PTS-STARTPTS[v1];" +
                        "[v1]setpts=PTS" + speed_ffmpeg + "[v];" +
                        "[0:a]asetpts=PTS-STARTPTS[a1];" +
                        "[a1]atempo=" + periodTime + "[a]";
            }else if(startTime==0){
                Logger.d(TAG,"a2");
                float fEnd=(float)endTime/1000;
                // Audio is cut with atrim at the same bounds, and concat needs each segment's
                // video and audio pads side by side, hence [slowV][slowA][v2][a2].
                fc="[0:v]trim=0:"+fEnd+",setpts=PTS-STARTPTS[v1];" +
                        "[0:a]atrim=0:"+fEnd+",asetpts=PTS-STARTPTS[a1];" +
                        "[0:v]trim=start="+fEnd+",setpts=PTS-STARTPTS[v2];" +
                        "[0:a]atrim=start="+fEnd+",asetpts=PTS-STARTPTS[a2];" +
                        "[v1]setpts=PTS" + speed_ffmpeg + "[slowV];" +
                        "[a1]atempo=" + periodTime + "[slowA];" +
                        "[slowV][slowA][v2][a2]concat=n=2:v=1:a=1[v][a]";
            } else if(endTime==totalDuration){
                Logger.d(TAG,"a3");
                float fStart=(float)startTime/1000;
                fc="[0:v]trim=0:"+fStart+",setpts=PTS-STARTPTS[v1];" +
                        "[0:a]atrim=0:"+fStart+",asetpts=PTS-STARTPTS[a1];" +
                        "[0:v]trim=start="+fStart+",setpts=PTS-STARTPTS[v2];" +
                        "[0:a]atrim=start="+fStart+",asetpts=PTS-STARTPTS[a2];" +
                        "[v2]setpts=PTS" + speed_ffmpeg + "[slowV];" +
                        "[a2]atempo=" + periodTime + "[slowA];" +
                        "[v1][a1][slowV][slowA]concat=n=2:v=1:a=1[v][a]";
            }else {
                Logger.d(TAG,"a4");
                float fStart=(float)startTime/1000;
                float fEnd=(float)endTime/1000;
                fc="[0:v]trim=0:"+fStart+",setpts=PTS-STARTPTS[v1];" +
                        "[0:a]atrim=0:"+fStart+",asetpts=PTS-STARTPTS[a1];" +
                        "[0:v]trim="+fStart+":"+fEnd+",setpts=PTS-STARTPTS[v2];" +
                        "[0:a]atrim="+fStart+":"+fEnd+",asetpts=PTS-STARTPTS[a2];" +
                        "[0:v]trim=start="+fEnd+",setpts=PTS-STARTPTS[v3];" +
                        "[0:a]atrim=start="+fEnd+",asetpts=PTS-STARTPTS[a3];" +
                        "[v2]setpts=PTS"+speed_ffmpeg+"[slowV];" +
                        "[a2]atempo="+periodTime+"[slowA];" +
                        "[v1][a1][slowV][slowA][v3][a3]concat=n=3:v=1:a=1[v][a]";
            }
            // Both labelled outputs [v] and [a] are mapped, so the input must carry an audio
            // stream for [0:a] to resolve.
            command = new String[]{
                    "-i", inputPath,
                    "-filter_complex",
                    fc,
                    "-map", "[v]",
                    "-map", "[a]",
                    outputPath
            };
            logCommand(command);
            String time = "\nstartTime=" + startTime + "\nendTime=" + endTime + "\nspeed=" +speed+ "\nsilent=" +silent+ "\ntotalDuration=" + totalDuration;
            Logger.d(TAG, time);
        }
        return command;
    }

    public static void logCommand(String[] command){
        String s="Command= ";
        // Arguments are joined with single spaces and no quoting, so the log line is for reading,
        // not for pasting into a shell.
        for(int i=0;i<command.length;i++){
            s+=command[i]+" ";
        }
        Logger.d(TAG,s);
    }

    public static String[] buildConcatCommand(String pathListVideo, String outPath) {
        // The concat demuxer reads pathListVideo as a list of files. -safe 0 lets that list name
        // any path, and -c copy joins without re-encoding, so the files must share codec settings.
        String[] command = new String[] {"-f", "concat", "-safe", "0", "-i", pathListVideo, "-c", "copy",
                outPath};
        logCommand(command);
        return command;
    }

    public static String[] buildTrimCommand(String filePathInput, long startTime,long duration,String filePathOutput) {
        // Duration is whole seconds by integer division, e.g. 2500 ms becomes "2". -ss before -i
        // seeks the input, and with stream copy the cut can only fall on keyframes.
        String[] command = {"-ss", MediaUtils.formatTime(startTime), "-i", filePathInput, "-t", (duration/1000)+"", "-c:v", "copy", "-c:a", "copy", filePathOutput};
        logCommand(command);
        return command;
    }
}
