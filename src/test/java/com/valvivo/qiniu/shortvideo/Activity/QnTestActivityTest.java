/*
 * Drives the QnTestActivity demo through its three buttons, which are found by their position
 * inside the status view's parent. Picking a video through the document chooser must show its
 * probed info. Transcoding must report progress and then success, and write a 64x64 file under
 * external storage. Recording must run VideoRecordActivity for a fixed time, and a low-bitrate
 * video must be refused for transcoding. Test videos are generated with FfmpegUtilsTest.
 */
package com.valvivo.qiniu.shortvideo.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvivo.ffmpeg.FfmpegUtilsTest;
import com.valvivo.ieepparent.TestSupport;
import com.valvivo.qiniu.shortvideo.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QnTestActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * JUnit creates a new instance for each test method, so every test gets its own demo activity.
     */
    private final QnTestActivity demo = Robolectric.buildActivity(QnTestActivity.class).setup().get();

    /** Taps the demo's button: 0 record, 1 select, 2 transcode. */
    private void tap(int button) {
        ((ViewGroup) demo.findViewById(R.id.tv_status).getParent()).getChildAt(button).performClick();
    }

    private String info() {
        return ((TextView) demo.findViewById(R.id.tv_info)).getText().toString();
    }

    /** Selects the file in the document picker. */
    private void pick(String video) {
        tap(1);
        // The picker is started for a result wrapped in a chooser, so the open-document intent is
        // read from the chooser's EXTRA_INTENT. The result is then fed back as a file URI.
        IntentForResult chooser = shadowOf(demo).getNextStartedActivityForResult();
        Intent open = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT + " video/*", open.getAction() + " " + open.getType());
        shadowOf(demo).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(video))));
    }

    @Test
    public void picksShowsTheInfoAndTranscodes() throws Exception {
        // uncompressed: 64 x 64 x 24 bits x 25 frames = 2560 kb/s, above the 2000 + 100 asked for
        String video = FfmpegUtilsTest.video(tmp.getRoot(), "raw.avi", "64x64", "-c:v", "rawvideo", "-pix_fmt", "bgr24");
        pick(video);
        // The info text must begin with the picked path and list bitrate, width, height, rotation
        // and frame rate, separated by CRLF.
        assertTrue(info(), info().startsWith(video) && info().contains("bitrate: 2560\r\nw: 64\r\nh: 64\r\nrotation: 0\r\nfps: 25"));

        List<String> shown = new ArrayList<>();
        TextView status = demo.findViewById(R.id.tv_status);
        // The watcher records every status text, so the progress steps shown before the final
        // success can still be checked.
        status.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        tap(2);
        TestSupport.waitFor("the transcode", () -> "转码成功".equals(status.getText().toString()));
        // The first status must be a percentage with one decimal, such as 12.5%, and 100.0% must
        // appear among them.
        assertTrue(shown.toString(), shown.get(0).matches("\\d+\\.\\d%") && shown.contains("100.0%"));
        File output = new File(Environment.getExternalStorageDirectory(), "ShortVideo/trans/trans.mp4");
        assertEquals("64x64", FfmpegUtilsTest.probeSize(output.getPath()));
    }

    @Test
    public void recordsWithTheCameraForTheGivenSeconds() throws Exception {
        tap(0);
        IntentForResult started = shadowOf(demo).getNextStartedActivityForResult();
        // The record button must start its activity for a result with request code 1002.
        assertEquals(1002, started.requestCode);
        VideoRecordActivity recorder = Robolectric.buildActivity(VideoRecordActivity.class, started.intent).setup().get();
        SurfaceView preview = recorder.findViewById(R.id.sv_video_record);
        SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Each callback registered on Robolectric's fake surface holder is told surfaceCreated by
        // hand, so the recorder proceeds as if its preview were ready.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The recorder is still open after 9 s and has finished by 10.1 s.
        TestSupport.idle(9000);
        assertFalse(recorder.isFinishing());
        TestSupport.idle(1100);
        assertTrue(recorder.isFinishing());
        Intent result = shadowOf(recorder).getResultIntent();
        File path = new File(result.getStringExtra("video_path"));
        // A 64x64 video is put at the returned path before the result is handed back, so the demo
        // has a file to probe.
        FfmpegUtilsTest.video(path.getParentFile(), path.getName(), "64x64"); // what the camera saw
        shadowOf(demo).receiveResult(started.intent, shadowOf(recorder).getResultCode(), result);
        assertTrue(info(), info().startsWith(path.getPath()) && info().contains("w: 64\r\nh: 64"));
    }

    @Test
    public void aLowBitRateNeedsNoTranscode() throws Exception {
        // Unlike the raw AVI, this mp4 is expected to fall below the transcode target bitrate, so
        // the demo shows a toast instead of transcoding.
        pick(FfmpegUtilsTest.video(tmp.getRoot(), "small.mp4", "64x64"));
        tap(2);
        assertEquals("not necessary to transcode", ShadowToast.getTextOfLatestToast());
    }
}
