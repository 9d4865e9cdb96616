// Stand-in for Qiniu short video's PLVideoSaveListener (not served by any registry): told, on the
// transcoding thread, how PLShortVideoTranscoder.transcode goes.
package com.qiniu.pili.droid.shortvideo;

public interface PLVideoSaveListener {
    void onSaveVideoSuccess(String destFile);

    /** The ffmpeg exit code, or a negative code when ffmpeg could not run. */
    void onSaveVideoFailed(int errorCode);

    void onSaveVideoCanceled();

    /** Progress from 0 to 1. */
    void onProgressUpdate(float percentage);
}
