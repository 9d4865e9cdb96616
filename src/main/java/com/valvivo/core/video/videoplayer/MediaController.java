/*
 * Control bar for the player interface, made of a play/pause button, a seek bar and a time label.
 * setMediaPlayer supplies the player. show makes the bar visible, starts a one-second progress
 * refresh and schedules an auto-hide, and hide stops both. The seek bar works in thousandths of
 * the duration. With disableProgress the seek bar stays disabled and its position is never
 * updated, but the time label still refreshes.
 */
package com.valvivo.core.video.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pili.pldroid.player.IMediaController;

/**
 * 播放控制条：播放/暂停按钮、进度条和时间，显示在播放控件底部
 */
public class MediaController extends FrameLayout implements IMediaController {
	private static final int DEFAULT_TIMEOUT = 3000;

	private final Button btnPlay;
	private final SeekBar seekBar;
	private final TextView tvTime;
	private final boolean disableProgress;
	/**
	 * Bound to the looper of the thread that constructs the bar, so the bar must be built on the
	 * UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Null until setMediaPlayer is called; every handler checks it first.
	 */
	private android.widget.MediaController.MediaPlayerControl player;

	/**
	 * @param useFastForward  是否显示快进（未使用）
	 * @param disableProgress 直播时不能拖动进度
	 */
	public MediaController(Context context, boolean useFastForward, boolean disableProgress) {
		super(context);
		this.disableProgress = disableProgress;
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0x99000000);
		btnPlay = new Button(context);
		btnPlay.setText("暂停");
		btnPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player == null) {
					return;
				}
				if (player.isPlaying()) {
					player.pause();
				} else {
					player.start();
				}
				// Refreshes the label at once and restarts the hide timer, so the bar stays up
				// after a tap.
				updateProgress();
				show();
			}
		});
		seekBar = new SeekBar(context);
		// A range of 0 to 1000 gives per-mille resolution whatever the duration.
		seekBar.setMax(1000);
		seekBar.setEnabled(!disableProgress);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (fromUser && player != null && player.getDuration() > 0) {
					// Only user drags seek, so setProgress calls from updateProgress do not seek
					// back. For example, progress 250 of a 200000 ms video seeks to 50000 ms.
					player.seekTo((int) ((long) player.getDuration() * progress / 1000));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				show();
			}
		});
		tvTime = new TextView(context);
		tvTime.setTextColor(Color.WHITE);
		bar.addView(btnPlay);
		bar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(tvTime);
		addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Starts hidden until show is called.
		setVisibility(GONE);
	}

	/**
	 * Reschedules itself every second only while the bar is visible, so hiding ends the loop.
	 */
	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			if (isShowing()) {
				handler.postDelayed(this, 1000);
			}
		}
	};

	private final Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private void updateProgress() {
		if (player == null) {
			return;
		}
		btnPlay.setText(player.isPlaying() ? "暂停" : "播放");
		int duration = player.getDuration();
		int position = player.getCurrentPosition();
		if (duration > 0 && !disableProgress) {
			// For example, position 50000 of 200000 ms sets 250. Without the long cast, a
			// three-hour position times 1000 would overflow int.
			seekBar.setProgress((int) ((long) position * 1000 / duration));
		}
		tvTime.setText(format(position) + "/" + format(duration));
	}

	private static String format(int ms) {
		// Negative times show as 00:00, and minutes do not roll into hours; for example, 3725000
		// ms gives 62:05.
		int seconds = Math.max(ms, 0) / 1000;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	@Override
	public void setMediaPlayer(android.widget.MediaController.MediaPlayerControl player) {
		this.player = player;
	}

	/**
	 * 控制条放到播放控件所在布局的底部
	 */
	@Override
	public void setAnchorView(View view) {
		// Attaches only once, and only when the anchor's parent is a FrameLayout; otherwise the
		// bar is added nowhere.
		if (getParent() == null && view.getParent() instanceof FrameLayout) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			((FrameLayout) view.getParent()).addView(this, lp);
		}
	}

	@Override
	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	@Override
	public void show(int timeout) {
		setVisibility(VISIBLE);
		// Removing before posting keeps a single refresh loop, however often show is called.
		handler.removeCallbacks(progressTask);
		handler.post(progressTask);
		handler.removeCallbacks(hideTask);
		// A timeout of 0 or less keeps the bar up until hide is called.
		if (timeout > 0) {
			handler.postDelayed(hideTask, timeout);
		}
	}

	@Override
	public void hide() {
		setVisibility(GONE);
		handler.removeCallbacks(progressTask);
		handler.removeCallbacks(hideTask);
	}

	@Override
	public boolean isShowing() {
		return getVisibility() == VISIBLE;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		btnPlay.setEnabled(enabled);
		// With disableProgress the seek bar stays disabled even when the controller is enabled.
		seekBar.setEnabled(enabled && !disableProgress);
	}
}
