/*
 * Plays the video or live stream named in the launching intent on a PLVideoTextureView, with a
 * media controller and buttons that rotate the picture or cycle its aspect ratio. onCreate turns
 * the intent extras into AVOptions and starts playback, and the lifecycle methods pause, restart
 * and stop the view. Cache and IO errors queue a reconnect on mHandler, which retries the same
 * path every 500 ms until the network returns; other errors and normal completion close the
 * activity. mIsActivityPaused decides whether a queued reconnect retries or finishes.
 */
package com.valvivo.core.video.videoplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.valvivo.core.BaseActivity;
import com.valvivo.core.R;

public class PLVideoTextureActivity extends BaseActivity implements PLOnVideoSizeChangedListener,
        PLOnInfoListener, PLOnCompletionListener, PLOnErrorListener {
    private static final String TAG = "PLVideoTextureActivity";

    private static final int MESSAGE_ID_RECONNECTING = 0x01;

    private Toast mToast = null;
    private String mVideoPath = null;
    private int mRotation = 0;
    /**
     * Starts at fit-parent; onClickSwitchScreen steps it through the five modes modulo 5.
     */
    private int mDisplayAspectRatio = PLVideoTextureView.ASPECT_RATIO_FIT_PARENT;
    private PLVideoTextureView mVideoView;
    private MediaController mMediaController;
    private View mLoadingView;
    /**
     * Starts true and is cleared in onResume; while it is true, a reconnect message finishes the
     * activity instead of retrying.
     */
    private boolean mIsActivityPaused = true;

    private static final String[] DEFAULT_PLAYBACK_DOMAIN_ARRAY = {"live.hkstv.hk.lxdns.com"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_pl_video_texture);

        mVideoView = (PLVideoTextureView) findViewById(R.id.VideoView);
        mLoadingView = findViewById(R.id.LoadingView);
        // The view shows and hides this indicator itself while buffering; making it visible here
        // covers the wait before the first frame.
        mVideoView.setBufferingIndicator(mLoadingView);
        mLoadingView.setVisibility(View.VISIBLE);

        //接收url或者VideoView的Uri
        mVideoPath = getIntent().getStringExtra(VideoPlayerHelper.PARAM_VIDEOPATH);

        AVOptions options = new AVOptions();

        //是否直播
        int isLiveStreaming = getIntent().getIntExtra(VideoPlayerHelper.PARAM_LIVESTREAMING, 0);

        // Preparing the source may take up to 10 * 1000 = 10000 ms.
        options.setInteger(AVOptions.KEY_PREPARE_TIMEOUT, 10 * 1000);
        // 1 marks a live stream and 0 a normal file; a missing extra reads as 0.
        options.setInteger(AVOptions.KEY_LIVE_STREAMING, isLiveStreaming);

        // 1 -> hw codec enable, 0 -> disable
        int codec = getIntent().getIntExtra(VideoPlayerHelper.PARAM_MEDIACODEC, 0);
        options.setInteger(AVOptions.KEY_MEDIACODEC, codec);
        options.setInteger(AVOptions.KEY_MEDIACODEC, AVOptions.MEDIA_CODEC_HW_DECODE);
        options.setInteger(AVOptions.KEY_PREPARE_TIMEOUT,  10 * 1000);
        options.setInteger(AVOptions.KEY_CACHE_BUFFER_DURATION, 500);
        mVideoView.setAVOptions(options);

        // Set some listeners
        mMediaController = new MediaController(this, false, isLiveStreaming == 1);
        mVideoView.setMediaController(mMediaController);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnVideoSizeChangedListener(this);

        mVideoView.setVideoPath(mVideoPath);
        // Playback starts here, and onResume, which follows onCreate, calls start again.
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the reference means a toast shown before the pause is not cancelled by the next
        // tip.
        mToast = null;
        mVideoView.pause();
        mIsActivityPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActivityPaused = false;
        mVideoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.stopPlayback();
    }

    public void onClickRotate(View v) {
        mRotation = (mRotation + 90) % 360;
        mVideoView.setDisplayOrientation(mRotation);
    }

    public void onClickSwitchScreen(View v) {
        // The value wraps to 0 after 4; the toast below follows the mode the view reports back, so
        // a value matching none of the five cases shows no tip.
        mDisplayAspectRatio = (mDisplayAspectRatio + 1) % 5;
        mVideoView.setDisplayAspectRatio(mDisplayAspectRatio);
        switch (mVideoView.getDisplayAspectRatio()) {
            case PLVideoTextureView.ASPECT_RATIO_ORIGIN:
                showToastTips("Origin mode");
                break;
            case PLVideoTextureView.ASPECT_RATIO_FIT_PARENT:
                showToastTips("Fit parent !");
                break;
            case PLVideoTextureView.ASPECT_RATIO_PAVED_PARENT:
                showToastTips("Paved parent !");
                break;
            case PLVideoTextureView.ASPECT_RATIO_16_9:
                showToastTips("16 : 9 !");
                break;
            case PLVideoTextureView.ASPECT_RATIO_4_3:
                showToastTips("4 : 3 !");
                break;
            default:
                break;
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        Log.e("plv size", String.format("%d x %d", width, height));
    }

    @Override
    public void onInfo(int what, int extra) {
        if (what == PLOnInfoListener.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
            Log.e("plv rotation", String.valueOf(extra));
            // Only a half-turn is applied to the view; other rotation values are only logged.
            if (extra == 180 || extra == -180) {
                mVideoView.setDisplayOrientation(extra);
            }
        }
        if (what == PLOnInfoListener.MEDIA_INFO_METADATA) {
            Log.e("plv meta", String.valueOf(mVideoView.getMetadata()));
        }
    }

    @Override
    public boolean onError(int errorCode) {
        boolean isNeedReconnect = false;
        // Cache and IO failures are treated as recoverable and lead to a reconnect; every other
        // code shows the same failure tip and closes the activity.
        switch (errorCode) {
            case PLOnErrorListener.ERROR_CODE_CACHE_FAILED:
            case PLOnErrorListener.ERROR_CODE_IO_ERROR:
                isNeedReconnect = true;
                showToastTips("播放失败");
                break;
            case PLOnErrorListener.ERROR_CODE_OPEN_FAILED:
                showToastTips("播放失败");
                break;
            case PLOnErrorListener.ERROR_CODE_SEEK_FAILED:
                showToastTips("播放失败");
                break;
            default:
                showToastTips("播放失败");
                break;
        }
        if (isNeedReconnect) {
            sendReconnectMessage();
        } else {
            finish();
        }
        // Return true means the error has been handled
        return true;
    }

    @Override
    public void onCompletion() {
        showToastTips("Play Completed !");
        finish();
    }

    private void showToastTips(final String tips) {
        // Posting to the UI thread lets any caller show a tip; cancelling the last toast first
        // keeps tips from queuing up behind each other.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(PLVideoTextureActivity.this, tips, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    /**
     * Bound to the main looper, so reconnect attempts run on the UI thread whatever thread queued
     * them.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_ID_RECONNECTING:
                    // A reconnect runs only while the activity is in the foreground and
                    // Utils.isLiveStreamingAvailable() returns true; otherwise the activity
                    // closes.
                    if (!mIsActivityPaused && Utils.isLiveStreamingAvailable()) {
                        if (!Utils.isNetworkAvailable(PLVideoTextureActivity.this)) {
                            // With no network another 500 ms wait is queued, so this keeps polling
                            // until the network returns or the activity pauses.
                            sendReconnectMessage();
                        } else {
                            mVideoView.setVideoPath(mVideoPath);
                            mVideoView.start();
                        }
                    } else {
                        PLVideoTextureActivity.this.finish();
                    }
                    break;
            }
        }
    };

    private void sendReconnectMessage() {
        showToastTips("正在重连...");
        mLoadingView.setVisibility(View.VISIBLE);
        // Clearing every queued message first keeps at most one reconnect pending, even when
        // several errors arrive close together.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_ID_RECONNECTING), 500);
    }

}
