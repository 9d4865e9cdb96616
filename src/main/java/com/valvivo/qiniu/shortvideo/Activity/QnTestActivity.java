/*
 * Android demo screen where the user either picks a video with the system picker or records one
 * through QiniuVideoHelper, sees the chosen clip's info, and can then transcode it. Both routes
 * end in onActivityResult, which tells them apart by request code (1001 for picking, 1002 for
 * recording) and stores the path in video_url. onTranscodeVideo reads that stored path, and
 * mHandler turns the helper's progress, success and failure messages into status text.
 */
package com.valvivo.qiniu.shortvideo.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qiniu.pili.droid.shortvideo.demo.utils.GetPathFromUri;
import com.valvivo.qiniu.shortvideo.QiniuVideoHelper;
import com.valvivo.qiniu.shortvideo.R;

/**
 * Demo 入口，选择视频、录制视频
 */
public class QnTestActivity extends Activity {


    String TAG="transcode";
    TextView tv_status;
    TextView tv_info;
    /**
     * Path of the current video, set only in onActivityResult; while it is null or empty, the
     * transcode button does nothing.
     */
    String video_url;


    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            // Only progress, success and failure are handled, and any other code is ignored. Each handled
            // code expects msg.obj to be a String.
            switch (msg.what){
                // transcode progress update
                case QiniuVideoHelper.TRANSCODE_PROGRESS:
                    String prog_msg=(String) msg.obj;
                    Log.e("transcode", prog_msg);
                    tv_status.setText( prog_msg );
                    break;

                // transcode succeeded
                case QiniuVideoHelper.TRANSCODE_SUCCESS:
                    String succ_msg=(String) msg.obj;
                    Log.e("transcode succ",succ_msg);
                    tv_status.setText( "转码成功");
                    break;

                // transcode failed
                case QiniuVideoHelper.TRANSCODE_FAILED:
                    String fail_msg=(String) msg.obj;
                    Log.e("transcode fail",fail_msg);
                    tv_status.setText( "转码失败");
                    break;
            }


        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        tv_status = (TextView)this.findViewById(R.id.tv_status);
        tv_info = (TextView)this.findViewById(R.id.tv_info);

    }

    public void onRecordVideo(View v) {
        // Request code 1002 must match the recording branch in onActivityResult, which reads the
        // path from the "video_path" extra.
        QiniuVideoHelper.startRecordVideo(this,1002,10);
    }
    public void onSelectVideo(View v) {
        Intent intent = new Intent();
        // Below KitKat the picker uses ACTION_GET_CONTENT; from KitKat on it uses
        // ACTION_OPEN_DOCUMENT, with CATEGORY_OPENABLE so that only documents that can be opened
        // are listed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("video/*");
        }
        // Request code 1001 sends the picked Uri to the selection branch of onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "选择视频"), 1001);
    }

    public void onTranscodeVideo(View view) {
        if(video_url==null || video_url.length()==0){
            return;
        }

        startTranscode( video_url );
    }
    void startTranscode(String src){
        // The same value, 2000, goes to both the check and the transcode call; if the check says
        // no transcode is needed, only a toast is shown.
        if(!QiniuVideoHelper.needTranscode( src ,2000)){
            Toast.makeText(this, "not necessary to transcode", Toast.LENGTH_SHORT).show();
        }
        else {
            QiniuVideoHelper.transcodeVideo( this  ,src,mHandler,2000 ,null);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if (requestCode == 1001) {
            // A cancelled pick clears the previous selection and its info, so a later transcode
            // tap returns early.
            if (resultCode != RESULT_OK)
            {
                video_url = null;
                tv_info.setText("");
            } else {
                String selectedFilepath = GetPathFromUri.getPath(this, data.getData());
                Log.i("transcode", "Select file: " + selectedFilepath);
                // If the Uri cannot be resolved to a non-empty file path, the earlier video_url
                // and info text stay as they were.
                if(selectedFilepath!=null && selectedFilepath.length()!=0){


                    video_url = selectedFilepath;
                    String info = QiniuVideoHelper.getVideoInfo(video_url);
                    tv_info.setText(info);

                }


            }
        }
        else if(requestCode == 1002){
            // A cancelled recording leaves the current selection unchanged; a successful one
            // replaces it with the recorded file's path.
            if(resultCode == RESULT_OK){

                String video_path = data.getStringExtra("video_path");
                String info = QiniuVideoHelper.getVideoInfo(video_path);
                video_url = video_path;
                tv_info.setText( info  );
            }
        }

    }
}
