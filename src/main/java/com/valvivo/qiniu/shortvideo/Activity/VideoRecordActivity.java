package com.valvivo.qiniu.shortvideo.Activity;

import android.app.Activity;
import android.os.Bundle;

import com.valvivo.qiniu.shortvideo.R;

/**
 * 录制视频，最长max_seconds秒，结果video_path
 */
public class VideoRecordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_record);
    }
}
