// Stand-in for Qiniu short video's PLShortVideoTranscoder (not served by any registry): transcodes
// a video to H.264/AAC at a given size and bit rate with Debian's ffmpeg, on a worker thread,
// reporting progress from ffmpeg's -progress output.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;

public class PLShortVideoTranscoder {
    private static final String TAG = "PLShortVideoTranscoder";
    private static final String FFMPEG = "/usr/bin/ffmpeg";
    /** onSaveVideoFailed code: ffmpeg could not be started. */
    private static final int ERROR_CANNOT_START = -1;
    /** onSaveVideoFailed code: the transcoding thread was interrupted. */
    private static final int ERROR_INTERRUPTED = -2;

    private final String srcPath;
    private final String dstPath;
    private Thread worker;
    private Process process;
    private boolean canceled;

    /** The context is not needed by this stand-in; it is kept in the signature callers use. */
    public PLShortVideoTranscoder(Context context, String srcPath, String dstPath) {
        this.srcPath = srcPath;
        this.dstPath = dstPath;
    }

    /**
     * Starts transcoding to {@code width}x{@code height} at {@code bitrate} bits/s. The listener is
     * called on the transcoding thread. Returns false when a transcode is already running.
     */
    public synchronized boolean transcode(final int width, final int height, final int bitrate,
                                          final PLVideoSaveListener listener) {
        if (worker != null && worker.isAlive()) {
            Log.w(TAG, "a transcode is already running");
            return false;
        }
        canceled = false;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                runTranscode(width, height, bitrate, listener);
            }
        }, "PLShortVideoTranscoder");
        worker.start();
        return true;
    }

    /** Stops a running transcode; its listener then gets onSaveVideoCanceled(). */
    public synchronized void cancelTranscode() {
        if (worker == null || !worker.isAlive()) {
            return;
        }
        canceled = true;
        if (process != null) {
            process.destroy();
        }
    }

    private synchronized boolean isCanceled() {
        return canceled;
    }

    private void runTranscode(int width, int height, int bitrate, PLVideoSaveListener listener) {
        double durationUs = probeDurationSeconds(srcPath) * 1000000.0;
        File dst = new File(dstPath);
        File dir = dst.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
        }
        Process started = null;
        boolean canceledBeforeStart;
        synchronized (this) {
            canceledBeforeStart = canceled;
            if (!canceledBeforeStart) {
                try {
                    // Without an ffmpeg binary at FFMPEG, as on an Android device, start throws
                    // IOException, started stays null and the listener gets
                    // onSaveVideoFailed(ERROR_CANNOT_START).
                    started = new ProcessBuilder(FFMPEG, "-hide_banner", "-nostats", "-nostdin", "-y", "-i", srcPath,
                            "-s", width + "x" + height, "-b:v", String.valueOf(bitrate),
                            "-c:v", "libx264", "-preset", "veryfast", "-c:a", "aac",
                            "-progress", "pipe:1", dstPath).start();
                } catch (IOException e) {
                    Log.e(TAG, "cannot start ffmpeg", e);
                }
                process = started;
            }
        }
        if (canceledBeforeStart) {
            listener.onSaveVideoCanceled();
            return;
        }
        if (started == null) {
            listener.onSaveVideoFailed(ERROR_CANNOT_START);
            return;
        }
        final Process p = started;
        final Deque<String> errorTail = new ArrayDeque<String>();
        Thread errorReader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    readLines(p.getErrorStream(), errorTail);
                } catch (IOException e) {
                    if (!isCanceled()) {
                        Log.w(TAG, "reading ffmpeg's errors failed", e);
                    }
                }
            }
        }, "PLShortVideoTranscoder-stderr");
        errorReader.start();

        float lastProgress = -1f;
        try {
            p.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (durationUs <= 0 || isCanceled()) {
                    continue;
                }
                long outTimeUs = outTimeUs(line);
                if (outTimeUs < 0) {
                    continue;
                }
                float progress = (float) Math.min(1.0, outTimeUs / durationUs);
                if (progress > lastProgress) {
                    lastProgress = progress;
                    listener.onProgressUpdate(progress);
                }
            }
            reader.close();
        } catch (IOException e) {
            if (!isCanceled()) {
                Log.w(TAG, "reading ffmpeg's progress failed", e);
            }
        }

        int exit;
        try {
            exit = p.waitFor();
            errorReader.join();
        } catch (InterruptedException e) {
            p.destroy();
            Thread.currentThread().interrupt();
            dst.delete();
            listener.onSaveVideoFailed(ERROR_INTERRUPTED);
            return;
        }
        synchronized (this) {
            process = null;
        }
        if (isCanceled()) {
            dst.delete();
            listener.onSaveVideoCanceled();
        } else if (exit == 0) {
            if (lastProgress < 1f) {
                listener.onProgressUpdate(1f);
            }
            listener.onSaveVideoSuccess(dstPath);
        } else {
            synchronized (errorTail) {
                Log.e(TAG, "ffmpeg exited with " + exit + ": " + errorTail);
            }
            dst.delete();
            // This stub passes ffmpeg's own exit status here, not one of the SDK's error codes, so
            // callers that switch on those codes see values they do not know.
            listener.onSaveVideoFailed(exit);
        }
    }

    /** The microseconds of an "out_time_us=" or "out_time_ms=" progress line (both are in µs), or -1. */
    private static long outTimeUs(String line) {
        String value;
        if (line.startsWith("out_time_us=")) {
            value = line.substring("out_time_us=".length());
        } else if (line.startsWith("out_time_ms=")) {
            value = line.substring("out_time_ms=".length());
        } else {
            return -1;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The source's duration in seconds from ffprobe, or 0 when unknown. */
    private static double probeDurationSeconds(String path) {
        try {
            Process p = new ProcessBuilder(PLMediaFile.FFPROBE, "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", path).start();
            p.getOutputStream().close();
            String out = PLMediaFile.readAll(p.getInputStream()).trim();
            PLMediaFile.readAll(p.getErrorStream());
            if (p.waitFor() != 0) {
                return 0;
            }
            return Double.parseDouble(out);
        } catch (IOException e) {
            Log.w(TAG, "cannot run ffprobe", e);
        } catch (NumberFormatException e) {
            Log.w(TAG, "no duration for " + path);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return 0;
    }

    /** Reads lines until the end, keeping the last 20 in {@code tail}. */
    private static void readLines(InputStream in, Deque<String> tail) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            synchronized (tail) {
                tail.addLast(line);
                if (tail.size() > 20) {
                    tail.removeFirst();
                }
            }
        }
        reader.close();
    }
}
