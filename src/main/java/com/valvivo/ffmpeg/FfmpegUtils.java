/*
 * Converts a video file to MP4 by building an ffmpeg command line and running it through the
 * native ffmpegcore entry point on a new thread. Inputs are scaled down by getFitSize when both
 * sides exceed the threshold. transcodeA reports through an Android Handler and transcodeB through
 * a VideoTranscodeListener. Each one clears the other receiver, so reports reach only the most
 * recent caller. The receivers, the output path and the thread are static and shared by all calls,
 * so a second transcode started before the first ends redirects the first one's reports. The
 * progress, success, cancel and failure methods forward to whichever receiver is stored.
 */
package com.valvivo.ffmpeg;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valvivo.core.log.UtilsLog;
import com.valvivo.core.util.AppUtil;
import com.valvivo.core.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class FfmpegUtils {

    private static final String TAG = "FfmpegUtils";
    /**
     * Every output file is written to this folder, and cleanCache empties it as a whole.
     */
    private static final String VIDEO_TRANS_DIR = Environment.getExternalStorageDirectory() + "/yey/trans";

    /**
     * A video is scaled only when both its width and its height are strictly above this value, so
     * a 640x360 input keeps its own size.
     */
    private static final int TRANSSIZE = 360;

    /**
     * Values for Message.what that are sent to the Handler given to transcodeA.
     */
    public static final int TRANSCODE_PROGRESS = 0x200;
    public static final int TRANSCODE_SUCCESS = 0x201;
    public static final int TRANSCODE_CANCEL = 0x202;
    public static final int TRANSCODE_FAILED = 0x203;

    /**
     * Only one of handler and listener is set after a transcode call, because each entry point
     * nulls the other.
     */
    private static Handler handler;
    private static VideoTranscodeListener listener;
    private static Thread mThread;
    private static String output = null;

    static {
        System.loadLibrary("avutil-54");
        System.loadLibrary("swresample-1");
        System.loadLibrary("avcodec-56");
        System.loadLibrary("avformat-56");
        System.loadLibrary("swscale-3");
        System.loadLibrary("postproc-53");
        System.loadLibrary("avfilter-5");
        System.loadLibrary("avdevice-56");
        System.loadLibrary("sfftranscoder");
    }

    /**
     * The path must contain no space: the command is later split on spaces, so a space would break
     * one argument into several. A rejected path sends TRANSCODE_FAILED, and no thread is started.
     */
    public static void transcodeA(final Handler handler, String input, int width, int height, String mimeType) {
        try {
            FfmpegUtils.handler = handler;
            FfmpegUtils.listener = null;

            UtilsLog.e(TAG, "原视频路径：" + input);
            if (input.contains(" ")) {
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = TRANSCODE_FAILED;
                    msg.obj = "视频路径不能包含空格符";
                    handler.sendMessage(msg);
                }

                return;
             }

            UtilsLog.e(TAG, "原视频尺寸：" + width + "x" + height);

            final String size;
            String cmdline = "";

            /**
             * 输出文件路径
             */
            output = String.format("%s/%s.mp4", VIDEO_TRANS_DIR, AppUtil.Md5(input + FileUtil.getFileSize(input)));
            // The output name is the MD5 of the input path joined with its file size, so the same
            // unchanged file always maps to the same output name.
            final File file = new File(output);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            // Example: a 1920x1080 input goes through getFitSize and becomes "960x540", and the
            // bitrate is set to 1200k. Smaller inputs are only re-encoded to MP4.
            if (width > TRANSSIZE && height > TRANSSIZE) {
                size = getFitSize(width, height, input);
                UtilsLog.e(TAG, "get size = " + size);
                cmdline = "ffmpeg -threads 4 -i " + input + " -b 1200k -s " + size + " -f mp4 -preset superfast " + output;

            } else {
                cmdline = "ffmpeg -threads 4 -i " + input + " -f mp4 -preset superfast " + output;
            }

            UtilsLog.e(TAG, "cmdline = " + cmdline);
            // argv[0] is "ffmpeg", as in a C main, and argc is the number of tokens.
            final String[] cmd = cmdline.split(" ");
            final Integer argc = cmd.length;

            // The lock on the class makes native runs happen one at a time, so a later call waits
            // until the earlier run returns. mThread keeps only the newest thread.
            mThread = new Thread() {
                public void run() {
                    synchronized(FfmpegUtils.class) {
                        ffmpegcore( argc, cmd );
                    }
                }
            };
            mThread.start();

            UtilsLog.e(TAG, "输出视频路径：" + output);

        } catch (Exception e) {
            /**
             * 转码失败
             */
            Log.e(TAG, "转码失败：" + e.getMessage());

            // This reports exceptions from setup only, such as a file size or metadata read.
            // Errors inside the native run are not caught here.
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = TRANSCODE_FAILED;
                msg.obj = "转码失败";
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Same steps as transcodeA, but results go to the listener instead of Handler messages.
     */
    public static void transcodeB(final VideoTranscodeListener listener, String input, int width, int height, String mimeType) {
        try {
            FfmpegUtils.listener = listener;
            FfmpegUtils.handler = null;

            UtilsLog.e(TAG, "原视频路径：" + input);
            if (input.contains(" ")) {
                if (listener != null) {
                    listener.onFail("视频路径不能包含空格符");
                }

                return;
            }

            UtilsLog.e(TAG, "原视频尺寸：" + width + "x" + height);

            final String size;
            String cmdline = "";

            /**
             * 输出文件路径
             */
            output = String.format("%s/%s.mp4", VIDEO_TRANS_DIR, AppUtil.Md5(input + FileUtil.getFileSize(input)));
            final File file = new File(output);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            if (width > TRANSSIZE && height > TRANSSIZE) {
                size = getFitSize(width, height, input);
                UtilsLog.e(TAG, "get size = " + size);
                cmdline = "ffmpeg -threads 4 -i " + input + " -s " + size + " -b 1200k -f mp4 -preset superfast " + output;

            } else {
                cmdline = "ffmpeg -threads 4 -i " + input + " -f mp4 -preset superfast " + output;
            }

            UtilsLog.e(TAG, "cmdline = " + cmdline);
            final String[] cmd = cmdline.split(" ");
            final Integer argc = cmd.length;
            mThread = new Thread() {
                public void run() {
                    synchronized(FfmpegUtils.class) {
                        ffmpegcore( argc, cmd );
                    }
                }
            };
            mThread.start();

            UtilsLog.e(TAG, "输出视频路径：" + output);

        } catch (Exception e) {
            /**
             * 转码失败
             */
            Log.e(TAG, "转码失败：" + e.getMessage());

            if (listener != null) {
                listener.onFail("转码失败");
            }
        }
    }

    /**
     * Halves both sides together until the area is at most 720*720 or until a further halving
     * would take a side below 300. Example: 4000x700 becomes 2000x350 (area 700000), and the loop
     * then stops because 175 < 300. Integer division drops odd remainders.
     */
    private static String getFitSize(int width, int height, String input) throws IOException {

        int fit_size = 720 * 720;
        int min_size = 300;

        int width_temp = width;
        int height_temp = height;

        while (width_temp * height_temp > fit_size && (width_temp / 2) >= min_size && (height_temp / 2) >= min_size) {
            width_temp /= 2;
            height_temp /= 2;
        }

        String size = width_temp + "x" + height_temp;

        // Only a rotation of 90 swaps the sides, and only when the scaled width is the smaller
        // side. Other angles keep the size as computed.
        switch (getRotate(input)) {
            case 90:
                if (width_temp < height_temp) {
                    size = height_temp + "x" + width_temp;
                }
                break;
        }

        UtilsLog.e(TAG, "转码视频尺寸：" + size);
        return size;
    }

    /**
     * Reads the rotation in degrees from the file's metadata. Failures when opening the file
     * propagate to the caller's catch.
     */
    private static int getRotate(String videoPath) throws IOException {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource( videoPath );
        String rotation = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        retr.release();
        UtilsLog.e(TAG, "get rotate：" + rotation);
        // A video without the rotation tag is not rotated.
        return rotation == null ? 0 : Integer.valueOf(rotation);
    }

    /**
     * Takes the argument count and tokens like a C main, and returns an int status.
     */
    public native static int ffmpegcore( int argc, String[] _argv );
    public native static int cancellTranscode();
    /**
     * Passes the whole transcode folder to FileUtil.clearSDFolder, so earlier outputs are
     * included, not just the current one.
     */
    public static void cleanCache() {
        UtilsLog.e(TAG, "cleanCache");
        FileUtil.clearSDFolder(new File( VIDEO_TRANS_DIR ));
    }

    /**
     * The percentage goes in arg1 of a TRANSCODE_PROGRESS message, or to onProgress.
     */
    public static void updateProgress(int progress) {
        Log.e(TAG, "进度：" + progress);

        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = TRANSCODE_PROGRESS;
            msg.arg1 = progress;
            handler.sendMessage(msg);
        }

        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    /**
     * The handler is dropped after the success message, so no further progress reaches it. The
     * listener stays set.
     */
    public static void transcodeSuccess() {
        Log.e(TAG, "转码成功！");

        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = TRANSCODE_SUCCESS;
            msg.obj = output;
            handler.sendMessage(msg);
            handler = null;
        }

        if (listener != null) {
            listener.onSuccess(output);
        }
    }

    /**
     * The cache is cleared before the receivers are told, so the partial output is gone by the
     * time onCancel runs.
     */
    public static void transcodeCancel() {
        Log.e(TAG, "取消转码");

        cleanCache();

        if (handler != null) {
            handler.sendEmptyMessage(TRANSCODE_CANCEL);
            handler = null;
        }

        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Unlike success and cancel, this path leaves the handler set after sending the failure
     * message.
     */
    public static void transcodeFailed() {
        Log.e(TAG, "转码失败 ！");

        cleanCache();

        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = TRANSCODE_FAILED;
            msg.obj = "转码失败";
            handler.sendMessage(msg);
        }

        if (listener != null) {
            listener.onFail("转码失败");
        }
    }
}
