// Stand-in for PLDroidPlayer's PLOnVideoSizeChangedListener (not served by any registry): told the
// video's size when it is known or changes.
package com.pili.pldroid.player;

public interface PLOnVideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height);
}
