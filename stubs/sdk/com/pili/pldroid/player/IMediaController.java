// Stand-in for PLDroidPlayer's IMediaController (not served by any registry): the playback
// controls a PLVideoTextureView drives.
package com.pili.pldroid.player;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {
    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void show();

    void show(int timeout);

    void hide();

    boolean isShowing();

    void setEnabled(boolean enabled);

    void setAnchorView(View view);
}
