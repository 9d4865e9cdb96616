// Stand-in for PLDroidPlayer's PLOnInfoListener (not served by any registry): told of player events.
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    /** The video's rotation; extra is the clockwise rotation in degrees. */
    int MEDIA_INFO_VIDEO_ROTATION_CHANGED = 10001;
    /** The media's metadata was read (see PLVideoTextureView.getMetadata()); extra is 0. */
    int MEDIA_INFO_METADATA = 802;

    void onInfo(int what, int extra);
}
