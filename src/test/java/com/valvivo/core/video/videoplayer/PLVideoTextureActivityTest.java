/*
 * Plays media through PLVideoTextureActivity with Robolectric's MediaPlayer and metadata shadows.
 * play registers the media's length when media is given and then builds the activity. The first
 * test covers rotation from metadata, the play/pause controller, the switch-screen toast and
 * finishing at the end. The second checks that an IO read error waits for the network and
 * reconnects with a new player. It also checks that a pause before reconnecting, or media that
 * cannot open, ends the screen.
 */
package com.valvivo.core.video.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;

import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.valvivo.core.R;
import com.valvivo.ieepparent.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PLVideoTextureActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Opens the player as a class news post's play button does; the media lasts the given time. */
    private ActivityController<PLVideoTextureActivity> play(String path, ShadowMediaPlayer.MediaInfo media) {
        if (media != null) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), media);
        }
        Intent intent = new Intent(app, PLVideoTextureActivity.class);
        intent.putExtra("videoPath", path);
        intent.putExtra("mediaCodec", 0);
        intent.putExtra("liveStreaming", 0);
        return Robolectric.buildActivity(PLVideoTextureActivity.class, intent).setup();
    }

    @Test
    public void playsPausesTurnsAndFinishesAtTheEnd() {
        String path = "http://video.example/class/1.mp4";
        // Rotation 180 from the metadata must reach the texture child, checked once playback has
        // started.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "180");
        // MediaInfo(3000, 20) describes 3 s of media with a 20 ms preparation delay.
        PLVideoTextureActivity activity = play(path, new ShadowMediaPlayer.MediaInfo(3000, 20)).get();
        PLVideoTextureView video = activity.findViewById(R.id.VideoView);
        TestSupport.waitFor("playing", video::isPlaying);
        TestSupport.waitFor("the video's rotation", () -> video.getChildAt(0).getRotation() == 180f);

        // A touch shows the controller, found as the last child of the video's parent; the first
        // child of its first child is the play/pause button.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ViewGroup root = (ViewGroup) video.getParent();
        MediaController controller = (MediaController) root.getChildAt(root.getChildCount() - 1);
        assertTrue(controller.isShown());
        Button playPause = (Button) ((ViewGroup) controller.getChildAt(0)).getChildAt(0);
        playPause.performClick();
        assertFalse(video.isPlaying());
        assertEquals("播放", playPause.getText().toString());
        playPause.performClick();
        assertTrue(video.isPlaying());

        // The switch-screen call shows its toast; the 3500 ms idle passes the 3000 ms end of the
        // media, after which the completion toast appears and the activity finishes.
        activity.onClickSwitchScreen(null);
        assertEquals("Paved parent !", ShadowToast.getTextOfLatestToast());
        TestSupport.idle(3500);
        assertEquals("Play Completed !", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void readErrorsReconnectOnceTheNetworkIsBackOtherErrorsFinish() {
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(60000, 20);
        // An IO error 100 ms in, with no active network, must show the reconnect toast and create
        // no second player until the network returns.
        media.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        AtomicInteger players = new AtomicInteger();
        // Counts every MediaPlayer the shadow creates, so a reconnect shows up as a second player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.incrementAndGet());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<PLVideoTextureActivity> screen = play("http://video.example/class/2.mp4", media);
        TestSupport.waitFor("a reconnect", () -> "正在重连...".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.idle(2000);
        assertEquals(1, players.get());
        shadowOf(cm).setActiveNetworkInfo(online);
        TestSupport.waitFor("a new player", () -> players.get() == 2);
        assertFalse(screen.get().isFinishing());

        // the new player fails the same way; paused before the reconnect, the screen ends
        TestSupport.idle(300);
        // After pausing, 600 ms pass without a third player being created.
        screen.pause();
        TestSupport.idle(600);
        assertEquals(2, players.get());
        assertTrue(screen.get().isFinishing());

        // No media info is registered for this path, so opening fails with the 播放失败 toast and the
        // screen finishes.
        PLVideoTextureActivity unopened = play("http://video.example/class/missing.mp4", null).get();
        assertEquals("播放失败", ShadowToast.getTextOfLatestToast());
        assertTrue(unopened.isFinishing());
    }
}
