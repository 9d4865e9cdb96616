/*
 * Records a voice clip and returns it to the calling screen through setResult: an extra holding
 * the merged file path, and an extra holding a seconds label. Each tap of the record button goes
 * through doClick, a state machine kept in recordStatus. In state 2 it starts recording and the
 * timer, and in state 3 it stops them once at least 3 seconds have been counted. State 1 only
 * resets the UI. startTimer polls every 10 ms through a Handler, adding elapsed time to the static
 * TimerUtil and redrawing the duration and volume icon. Because the recorder and timer are shared
 * static state, onPause stops them and onDestroy releases them.
 */
package com.valvivo.core.audio.record;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.valvivo.core.BaseActivity;
import com.valvivo.core.R;

/**
 * 录音工具
 */
public class AudioRecordActivity extends BaseActivity {
	private static final String TAG = "AudioRecordActivity";
	
	/**
	 * 返回按钮
	 */
	ImageView btn_left;
	/**
	 * 标题名称
	 */
	TextView tv_title;
	
	ImageView iv_voice;
	TextView tv_duration;
	ImageView iv_record;
	TextView tv_record;
	ImageView iv_delete;
	TextView tv_delete;
	ImageView iv_select;
	TextView tv_select;
	
	//录音按钮的状态  1取消 2开始录制 3完成录制
	private int recordStatus = 2;//初始的状态
	private int recordDuration;//录制声音的时长
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audiorecord_activity);
		ViewUtils.inject(this);
		init();
	}

	/**
	 * 初始化界面控件和点击事件
	 */
	private void init() {
		btn_left = (ImageView) findViewById(R.id.navigation_left_iv);
		btn_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();//返回
			}
		});
		tv_title = (TextView) findViewById(R.id.navigation_title);
		
		iv_voice = (ImageView) findViewById(R.id.iv_audiorecord_voice);
		tv_duration = (TextView) findViewById(R.id.tv_audiorecord_duration);
		iv_record = (ImageView) findViewById(R.id.iv_audiorecord_record);
		tv_record = (TextView) findViewById(R.id.tv_audiorecord_record);
		iv_delete = (ImageView) findViewById(R.id.iv_audiorecord_left);
		tv_delete = (TextView) findViewById(R.id.tv_audiorecord_left);
		iv_select = (ImageView) findViewById(R.id.iv_audiorecord_right);
		tv_select = (TextView) findViewById(R.id.tv_audiorecord_right);
		
		btn_left.setVisibility(View.VISIBLE);
		tv_title.setText("音频");
		
		// Every tap on the record button advances the state machine in doClick; that method and
		// this listener are the only places recording is started.
		iv_record.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doClick();
			}
		});
		
		iv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This button is selected only after a recording of at least 3 seconds has
				// finished. Resetting the timer and dropping the recorded segments first lets the
				// next recording count from zero and be the only take.
				// Status 1 sends doClick to the cancel branch, which returns to status 2.
				if (iv_delete.isSelected()) {
					TimerUtil.reset();
					AudioRecordUtil.getInstance().deleteRecord();
					recordStatus = 1;
					doClick();
				}
			}
		});
		
		iv_select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The select button is selected only by the completion branch of doClick or by
				// onPause, so a merge is never attempted while the recorder is running. The
				// duration extra is the seconds label string, such as "12秒", not a number.
				if (iv_select.isSelected()) {
					//执行选中
					String audioPath = AudioRecordUtil.getInstance().getAudioMerged();
					Intent intent = new Intent();
					intent.putExtra(AudioRecordHelper.AUDIO_PATH, audioPath);
					intent.putExtra(AudioRecordHelper.AUDIO_DURATION, TimerUtil.getDuration());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	/**
	 * 3种状态改变UI
	 */
	private void doClick() {
		// Transitions go 2 to 3 on the first tap and 3 to 3 on completion. The path 1 to 2 is
		// reached only through the delete button, which first discards the take.
		switch (recordStatus) {
		case 1://取消

			//改变UI
			tv_duration.setVisibility(View.INVISIBLE);
			iv_record.setImageResource(R.drawable.audiorecord_icon_record1);
			tv_record.setText("点击录制");
			iv_delete.setVisibility(View.INVISIBLE);
			tv_delete.setVisibility(View.INVISIBLE);
			iv_select.setVisibility(View.INVISIBLE);
			tv_select.setVisibility(View.INVISIBLE);
			
			//执行操作   置为再次录制状态
			recordStatus = 2;
			break;
		case 2://开始录制
			//改变UI
			tv_duration.setVisibility(View.VISIBLE);
			iv_record.setImageResource(R.drawable.audiorecord_icon_record2);
			tv_record.setText("点击完成");
			iv_delete.setVisibility(View.VISIBLE);
			// Both buttons are deselected while recording so their listeners ignore taps until the
			// take is finished.
			iv_delete.setSelected(false);//重新录制
			tv_delete.setVisibility(View.VISIBLE);
			iv_select.setVisibility(View.VISIBLE);
			iv_select.setSelected(false);//选择按钮
			tv_select.setVisibility(View.VISIBLE);
			
			//执行录制操作
			AudioRecordUtil.getInstance().recordAudio();
			//开启计时器
			startTimer();
			recordStatus = 3;
			break;
		case 3://完成录制
			
			// A tap before 3000 ms have accumulated returns early, leaving the recorder and timer
			// running, so the user can simply tap again later.
			if (!TimerUtil.isSafe()) {
				showToast("至少录制3秒");
				return;
			}
			
			//更改UI
			iv_voice.setImageResource(R.drawable.audiorecord_icon_voice0);
			iv_record.setImageResource(R.drawable.audiorecord_icon_record3);
			tv_record.setText("录制完成");
			iv_delete.setSelected(true);
			iv_select.setSelected(true);
			
			
			//停止录制和计时器
			AudioRecordUtil.getInstance().stopRecord();
			TimerUtil.stop();
			// getTimer counts in 10 ms units, so this rounds the total down to 10 ms; for example
			// 3456 ms gives 345, then 3450.
			recordDuration = TimerUtil.getTimer() *10;
			// The state stays 3, so later taps repeat this branch; stopRecord then does nothing
			// because the recorder was already released.
			recordStatus = 3;
			break;
		default:
			break;
		}
	}
	
	private void startTimer() {
		TimerUtil.start();
		// The Handler is created on the UI thread, so the runnable may update the views directly.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			// The runnable adds the real elapsed time since the previous tick rather than a fixed
			// 10 ms. A tick that arrives 25 ms late therefore still adds 25 ms.
			long pre = System.currentTimeMillis();
			@Override
			public void run() {
				long now = System.currentTimeMillis();
				if (TimerUtil.isRunning()) {
					//录音状态
					TimerUtil.timerPlus((now - pre));
					pre = now;
					String duration = TimerUtil.getDuration();
					tv_duration.setText(duration);
					
					int volumn = com.valvivo.core.audio.record.AudioRecordUtil.getInstance().getVolumn();
					updateVolumnUI(volumn);
					
					handler.postDelayed(this, 10);
				}
			}
		}, 10);
	}
	
	/**
	 * The level comes from getVolumn; values outside 0 to 10 leave the current icon unchanged.
	 */
	private void updateVolumnUI(int volumn) {
		switch (volumn) {
		case 0:
			iv_voice.setImageResource(R.drawable.audiorecord_icon_voice0);
			break;
		case 1:
			iv_voice.setImageResource(R.drawable.audiorecord_icon_voice1);
			break;
		case 2:
			iv_voice.setImageResource(R.drawable.audiorecord_icon_voice2);
			break;
		case 3:
			iv_voice.setImageResource(R.drawable.audiorecord_icon_voice3);
			break;
		case 4:
			iv_voice.setImageResource(R.drawable.audiorecord_icon_voice4);
			break;
		case 5:
			iv_voice.setImageResource(R.drawable.audiorecord_icon_voice5);
			break;
		case 6:
			iv_voice.setImageResource(R.drawable.audiorecord_icon_voice6);
			break;
		case 7:
			iv_voice.setImageResource(R.drawable.audiorecord_icon_voice7);
			break;
		case 8:
			iv_voice.setImageResource(R.drawable.audiorecord_icon_voice8);
			break;
		case 9:
			iv_voice.setImageResource(R.drawable.audiorecord_icon_voice9);
			break;
		case 10:
			iv_voice.setImageResource(R.drawable.audiorecord_icon_voice10);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onPause() {
		// This repeats the completion branch of doClick without the 3-second check, so leaving the
		// screen ends the take and enables delete and select even for a short recording.
		super.onPause();
		//更改UI
		iv_voice.setImageResource(R.drawable.audiorecord_icon_voice0);
		iv_record.setImageResource(R.drawable.audiorecord_icon_record3);
		iv_delete.setSelected(true);
		iv_select.setSelected(true);
		
		
		//停止录制和计时器
		com.valvivo.core.audio.record.AudioRecordUtil.getInstance().stopRecord();
		TimerUtil.stop();
		recordDuration = TimerUtil.getTimer() *10;
		recordStatus = 3;
	}
	
	@Override
	protected void onDestroy() {
		// exitRecord forgets the segment list without deleting its files. The static timer is
		// reset so the next opening of this screen starts at zero.
		super.onDestroy();
		AudioRecordUtil.getInstance().exitRecord();
		TimerUtil.stop();
		TimerUtil.reset();
	}
	
}
