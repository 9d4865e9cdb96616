/*
 * Records one clip from the default camera straight into an MP4 under external storage and returns
 * its path as the activity result. Recording starts once the preview surface exists and stops on a
 * tap or when the max_seconds timer fires. Losing the surface or pausing only frees the camera and
 * recorder. release nulls the shared recorder and camera fields, so a stopRecord that comes
 * afterwards returns at once.
 */
package com.valvivo.qiniu.shortvideo.Activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.valvivo.core.log.UtilsLog;
import com.valvivo.qiniu.shortvideo.R;

import java.io.File;

/**
 * 录制视频，最长max_seconds秒，结果video_path
 */
public class VideoRecordActivity extends Activity {
    private static final String TAG = "VideoRecordActivity";

    private Camera camera;
    private MediaRecorder recorder;
    private String videoPath;
    private final Handler handler = new Handler();
    private final Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            stopRecord();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_record);
        SurfaceView preview = (SurfaceView) findViewById(R.id.sv_video_record);
        preview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                startRecord(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                release();
            }
        });
        //点击画面结束录制
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecord();
            }
        });
    }

    private void startRecord(SurfaceHolder holder) {
        // Defaults to 10 seconds when the starter gives no max_seconds; the limit becomes a
        // delayed stopTask once recording has started.
        int maxSeconds = getIntent().getIntExtra("max_seconds", 10);
        File dir = new File(Environment.getExternalStorageDirectory(), "ShortVideo/record");
        dir.mkdirs();
        // Named by the current time in milliseconds, so a new recording normally gets a new file
        // rather than overwriting an older one.
        videoPath = new File(dir, System.currentTimeMillis() + ".mp4").getAbsolutePath();
        try {
            camera = Camera.open();
            camera.setDisplayOrientation(90);
            // The camera must be unlocked before MediaRecorder.setCamera can use it; release locks
            // it again before freeing it.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // MediaRecorder needs its sources set before the output format, and the format before
            // encoders, size, bitrate and output file; prepare and then start must come last.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(640, 480);
            recorder.setVideoEncodingBitRate(2000 * 1000);
            recorder.setOrientationHint(90);
            recorder.setOutputFile(videoPath);
            recorder.setPreviewDisplay(holder.getSurface());
            recorder.prepare();
            recorder.start();
            handler.postDelayed(stopTask, maxSeconds * 1000L);
        } catch (Exception e) {
            UtilsLog.e(TAG, "录制失败：" + e);
            release();
            Toast.makeText(this, R.string.video_record_failed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void stopRecord() {
        if (recorder == null) {
            return;
        }
        try {
            // Only a successful stop sets RESULT_OK with video_path; if stop throws, the result
            // stays unset but the screen still closes.
            recorder.stop();
            Intent data = new Intent();
            data.putExtra("video_path", videoPath);
            setResult(RESULT_OK, data);
        } catch (RuntimeException e) {
            // stop() fails when nothing was recorded yet
            UtilsLog.e(TAG, "停止录制失败：" + e);
        }
        release();
        finish();
    }

    /**
     * Cancels the pending time limit first, then frees the recorder before relocking and freeing
     * the camera; because both fields become null, a repeated call only cancels the timer again.
     */
    private void release() {
        handler.removeCallbacks(stopTask);
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            camera.lock();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        release();
    }
}
