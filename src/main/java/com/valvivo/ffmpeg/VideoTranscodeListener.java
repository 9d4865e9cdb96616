/*
 * Callbacks that report the progress and outcome of FfmpegUtils.transcodeB.
 */
package com.valvivo.ffmpeg;

public interface VideoTranscodeListener {
    public void onSuccess(String output);
    public void onCancel();
    public void onFail(String error);
    public void onProgress(int progress);
}
