// Stand-in for PLDroidPlayer's AVOptions (not served by any registry): integer player options.
// PLVideoTextureView enforces KEY_PREPARE_TIMEOUT and reads KEY_LIVE_STREAMING; the others are
// kept for the caller (the platform MediaPlayer picks its own decoders and buffering).
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    /** Milliseconds allowed for opening and preparing the media. */
    public static final String KEY_PREPARE_TIMEOUT = "timeout";
    /** 1 for a live stream (no seeking), 0 otherwise. */
    public static final String KEY_LIVE_STREAMING = "live-streaming";
    /** MEDIA_CODEC_HW_DECODE or MEDIA_CODEC_SW_DECODE. */
    public static final String KEY_MEDIACODEC = "mediacodec";
    /** Milliseconds of media to buffer. */
    public static final String KEY_CACHE_BUFFER_DURATION = "cache-buffer-duration";

    public static final int MEDIA_CODEC_SW_DECODE = 0;
    public static final int MEDIA_CODEC_HW_DECODE = 1;

    private final Map<String, Integer> values = new HashMap<String, Integer>();

    public void setInteger(String key, int value) {
        values.put(key, value);
    }

    public int getInteger(String key, int defaultValue) {
        Integer value = values.get(key);
        return value != null ? value : defaultValue;
    }
}
