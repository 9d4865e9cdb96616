/*
 * Holds the intent extra keys PLVideoTextureActivity reads: video path, live-streaming flag and
 * hardware-codec flag.
 */
package com.valvivo.core.video.videoplayer;

public class VideoPlayerHelper {
    /**
     * videoUrl或VideoView.getUrl(currentPath)
     */
    public static final String PARAM_VIDEOPATH = "videoPath";
    /**
     *  1直播，0非直播
     */
    public static final String PARAM_LIVESTREAMING = "liveStreaming";
    public static final String PARAM_MEDIACODEC = "mediaCodec";
}
