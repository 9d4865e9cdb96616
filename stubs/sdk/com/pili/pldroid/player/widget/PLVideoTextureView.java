// Stand-in for PLDroidPlayer's PLVideoTextureView (not served by any registry): a video view that
// plays through the platform's MediaPlayer onto a TextureView, with PLDroidPlayer's listeners,
// options, display orientation and aspect ratio modes.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;

import java.io.IOException;
import java.util.HashMap;

/**
 * Unlike PLDroidPlayer, whose own decoder applies AVOptions such as KEY_MEDIACODEC and
 * KEY_CACHE_BUFFER_DURATION, this stub hands the path to the platform MediaPlayer and reads only
 * the prepare timeout and the live-streaming flag. Decoding and buffering choices are therefore
 * left to MediaPlayer, and setting the other options changes nothing here.
 */
public class PLVideoTextureView extends FrameLayout implements MediaController.MediaPlayerControl {
    private static final String TAG = "PLVideoTextureView";

    /** The video at its own size. */
    public static final int ASPECT_RATIO_ORIGIN = 0;
    /** The whole video inside the view, keeping its shape. */
    public static final int ASPECT_RATIO_FIT_PARENT = 1;
    /** The view filled, keeping the video's shape (the overflow is cut off). */
    public static final int ASPECT_RATIO_PAVED_PARENT = 2;
    /** Inside the view at 16:9. */
    public static final int ASPECT_RATIO_16_9 = 3;
    /** Inside the view at 4:3. */
    public static final int ASPECT_RATIO_4_3 = 4;

    /** MediaMetadataRetriever keys read by getMetadata(), and the names they are listed under. */
    private static final int[] METADATA_KEYS = {
            MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataRetriever.METADATA_KEY_ARTIST,
            MediaMetadataRetriever.METADATA_KEY_ALBUM, MediaMetadataRetriever.METADATA_KEY_DATE,
            MediaMetadataRetriever.METADATA_KEY_DURATION, MediaMetadataRetriever.METADATA_KEY_MIMETYPE,
            MediaMetadataRetriever.METADATA_KEY_BITRATE, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION,
            MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO,
            MediaMetadataRetriever.METADATA_KEY_LOCATION,
    };
    private static final String[] METADATA_NAMES = {
            "title", "artist", "album", "date", "duration", "mimetype", "bitrate", "video_width",
            "video_height", "video_rotation", "has_audio", "has_video", "location",
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextureView textureView;
    private Surface surface;

    private MediaPlayer player;
    /** Bumped whenever the player is opened or released, so late background results are dropped. */
    private int generation;
    private boolean prepared;
    private boolean startWhenPrepared;
    private String videoPath;
    private AVOptions options = new AVOptions();
    private HashMap<String, String> metadata = new HashMap<String, String>();

    private View bufferingIndicator;
    private IMediaController mediaController;
    private PLOnCompletionListener onCompletionListener;
    private PLOnErrorListener onErrorListener;
    private PLOnInfoListener onInfoListener;
    private PLOnVideoSizeChangedListener onVideoSizeChangedListener;

    private int videoWidth;
    private int videoHeight;
    private int bufferPercentage;
    private int aspectRatio = ASPECT_RATIO_FIT_PARENT;
    private int displayOrientation;

    private final Runnable prepareTimeout = new Runnable() {
        @Override
        public void run() {
            if (player != null && !prepared) {
                Log.w(TAG, "prepare timed out: " + videoPath);
                release();
                reportError(PLOnErrorListener.ERROR_CODE_OPEN_FAILED);
            }
        }
    };

    private final Runnable applyLayout = new Runnable() {
        @Override
        public void run() {
            applyLayout();
        }
    };

    public PLVideoTextureView(Context context) {
        super(context);
        init(context);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                if (player != null) {
                    player.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (player != null) {
                    player.setSurface(null);
                }
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        addView(textureView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** A view shown while the media is being prepared or buffered, hidden while it plays. */
    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public void setAVOptions(AVOptions options) {
        this.options = options != null ? options : new AVOptions();
    }

    public void setMediaController(IMediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView(this);
            controller.setEnabled(prepared);
        }
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    /** Opens the path (a file or a URL) in a new player and prepares it asynchronously. */
    public void setVideoPath(String path) {
        videoPath = path;
        openVideo();
    }

    /** Rotates the picture clockwise by the given degrees. */
    public void setDisplayOrientation(int degrees) {
        displayOrientation = degrees;
        textureView.setRotation(degrees);
        applyLayout();
    }

    /** One of the ASPECT_RATIO_ constants. */
    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
        applyLayout();
    }

    public int getDisplayAspectRatio() {
        return aspectRatio;
    }

    /** What MediaMetadataRetriever read from the media once it was prepared; empty before or if it could not. */
    public HashMap<String, String> getMetadata() {
        return new HashMap<String, String>(metadata);
    }

    /** Releases the player; setVideoPath opens a new one. */
    public void stopPlayback() {
        startWhenPrepared = false;
        release();
        showBuffering(false);
        if (mediaController != null) {
            mediaController.hide();
            mediaController.setEnabled(false);
        }
    }

    // MediaController.MediaPlayerControl

    /** Starts playing now when prepared, else as soon as the player is prepared. */
    @Override
    public void start() {
        startWhenPrepared = true;
        if (player != null && prepared) {
            player.start();
            showBuffering(false);
        }
    }

    @Override
    public void pause() {
        startWhenPrepared = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public int getDuration() {
        return player != null && prepared ? player.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (player == null || !prepared) {
            return;
        }
        try {
            player.seekTo(pos);
        } catch (IllegalStateException e) {
            Log.w(TAG, "seek to " + pos + " failed", e);
            reportError(PLOnErrorListener.ERROR_CODE_SEEK_FAILED);
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return !isLiveStreaming();
    }

    @Override
    public boolean canSeekForward() {
        return !isLiveStreaming();
    }

    @Override
    public int getAudioSessionId() {
        return player != null ? player.getAudioSessionId() : 0;
    }

    /** A touch shows or hides the media controller, as the platform's VideoView does. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && mediaController != null && prepared) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The texture view's size cannot be changed during this layout pass.
        post(applyLayout);
    }

    private boolean isLiveStreaming() {
        return options.getInteger(AVOptions.KEY_LIVE_STREAMING, 0) == 1;
    }

    private void openVideo() {
        release();
        if (videoPath == null) {
            return;
        }
        videoWidth = 0;
        videoHeight = 0;
        bufferPercentage = 0;
        metadata = new HashMap<String, String>();
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                if (p == player) {
                    onPlayerPrepared(p);
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (p != player) {
                    return;
                }
                showBuffering(false);
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                if (p != player) {
                    return true;
                }
                Log.w(TAG, "MediaPlayer error " + what + "/" + extra + " on " + videoPath);
                handler.removeCallbacks(prepareTimeout);
                showBuffering(false);
                reportError(mapError(what, extra));
                return true;
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer p, int width, int height) {
                if (p != player || width <= 0 || height <= 0) {
                    return;
                }
                videoWidth = width;
                videoHeight = height;
                applyLayout();
                if (onVideoSizeChangedListener != null) {
                    onVideoSizeChangedListener.onVideoSizeChanged(width, height);
                }
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer p, int what, int extra) {
                if (p != player) {
                    return true;
                }
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    showBuffering(true);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END
                        || what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    showBuffering(false);
                }
                return true;
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer p, int percent) {
                if (p == player) {
                    bufferPercentage = percent;
                }
            }
        });
        showBuffering(true);
        try {
            mp.setDataSource(videoPath);
            if (surface != null) {
                mp.setSurface(surface);
            }
            mp.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot open " + videoPath, e);
            release();
            showBuffering(false);
            reportError(PLOnErrorListener.ERROR_CODE_OPEN_FAILED);
            return;
        }
        int timeout = options.getInteger(AVOptions.KEY_PREPARE_TIMEOUT, 0);
        if (timeout > 0) {
            handler.postDelayed(prepareTimeout, timeout);
        }
    }

    private void onPlayerPrepared(MediaPlayer mp) {
        prepared = true;
        handler.removeCallbacks(prepareTimeout);
        if (mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            applyLayout();
        }
        if (mediaController != null) {
            mediaController.setEnabled(true);
        }
        if (startWhenPrepared) {
            mp.start();
        }
        showBuffering(false);
        readMetadata(videoPath, generation);
    }

    /**
     * Reads the media's metadata on a worker thread (a URL means network reads), then on the main
     * thread reports a non-zero rotation and MEDIA_INFO_METADATA.
     */
    private void readMetadata(final String path, final int openGeneration) {
        // PLDroidPlayer takes metadata from the stream its own player opened. This stub instead
        // opens the path a second time in a separate MediaMetadataRetriever after prepare, so a
        // URL is fetched twice. If that second read fails, getMetadata stays empty and no rotation
        // is reported, even though playback works.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, String> data = new HashMap<String, String>();
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    if (path.startsWith("http://") || path.startsWith("https://")) {
                        retriever.setDataSource(path, new HashMap<String, String>());
                    } else {
                        retriever.setDataSource(path);
                    }
                    for (int i = 0; i < METADATA_KEYS.length; i++) {
                        String value = retriever.extractMetadata(METADATA_KEYS[i]);
                        if (value != null) {
                            data.put(METADATA_NAMES[i], value);
                        }
                    }
                } catch (RuntimeException e) {
                    Log.w(TAG, "cannot read the metadata of " + path + ": " + e);
                } finally {
                    try {
                        retriever.release();
                    } catch (IOException | RuntimeException e) {
                        Log.w(TAG, "releasing the metadata retriever failed: " + e);
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (openGeneration != generation) {
                            return;
                        }
                        metadata = data;
                        int rotation = 0;
                        try {
                            String value = data.get("video_rotation");
                            rotation = value != null ? Integer.parseInt(value.trim()) : 0;
                        } catch (NumberFormatException e) {
                            Log.w(TAG, "bad rotation " + data.get("video_rotation"));
                        }
                        if (onInfoListener != null) {
                            if (rotation != 0) {
                                onInfoListener.onInfo(PLOnInfoListener.MEDIA_INFO_VIDEO_ROTATION_CHANGED, rotation);
                            }
                            onInfoListener.onInfo(PLOnInfoListener.MEDIA_INFO_METADATA, 0);
                        }
                    }
                });
            }
        }, "PLVideoTextureView-metadata").start();
    }

    private void release() {
        handler.removeCallbacks(prepareTimeout);
        generation++;
        prepared = false;
        if (player != null) {
            MediaPlayer mp = player;
            player = null;
            mp.release();
        }
    }

    /**
     * Every MediaPlayer error is collapsed into one of three codes: IO_ERROR, CACHE_FAILED, and
     * otherwise OPEN_FAILED. None of PLDroidPlayer's other error codes is ever produced by this
     * stub.
     */
    private static int mapError(int what, int extra) {
        if (what == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_IO) {
            return PLOnErrorListener.ERROR_CODE_IO_ERROR;
        }
        if (what == MediaPlayer.MEDIA_ERROR_TIMED_OUT || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            return PLOnErrorListener.ERROR_CODE_CACHE_FAILED;
        }
        return PLOnErrorListener.ERROR_CODE_OPEN_FAILED;
    }

    private void reportError(int code) {
        boolean handled = onErrorListener != null && onErrorListener.onError(code);
        if (!handled) {
            Log.e(TAG, "unhandled playback error " + code + " on " + videoPath);
        }
    }

    private void showBuffering(boolean show) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sizes the texture view for the aspect ratio mode, the video's size and the display
     * orientation. The texture view is laid out unrotated and then rotated about its centre, so for
     * 90 or 270 degrees its width and height are swapped.
     */
    private void applyLayout() {
        int parentWidth = getWidth();
        int parentHeight = getHeight();
        int width = LayoutParams.MATCH_PARENT;
        int height = LayoutParams.MATCH_PARENT;
        boolean swap = displayOrientation % 180 != 0;
        if (parentWidth > 0 && parentHeight > 0 && videoWidth > 0 && videoHeight > 0) {
            int shownWidth = swap ? videoHeight : videoWidth;
            int shownHeight = swap ? videoWidth : videoHeight;
            double videoRatio = (double) shownWidth / shownHeight;
            double parentRatio = (double) parentWidth / parentHeight;
            double ratio;
            switch (aspectRatio) {
                case ASPECT_RATIO_ORIGIN:
                    ratio = 0;
                    break;
                case ASPECT_RATIO_16_9:
                    ratio = 16.0 / 9.0;
                    break;
                case ASPECT_RATIO_4_3:
                    ratio = 4.0 / 3.0;
                    break;
                default:
                    ratio = videoRatio;
                    break;
            }
            if (ratio > 0) {
                boolean wider = parentRatio > ratio;
                boolean fill = aspectRatio == ASPECT_RATIO_PAVED_PARENT;
                if (wider != fill) {
                    shownHeight = parentHeight;
                    shownWidth = (int) Math.round(parentHeight * ratio);
                } else {
                    shownWidth = parentWidth;
                    shownHeight = (int) Math.round(parentWidth / ratio);
                }
            }
            width = swap ? shownHeight : shownWidth;
            height = swap ? shownWidth : shownHeight;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        if (params.width != width || params.height != height) {
            params.width = width;
            params.height = height;
            params.gravity = Gravity.CENTER;
            textureView.setLayoutParams(params);
        }
    }
}
