/*
 * Runs FfmpegUtils transcodes on real videos made with the ffmpeg command-line tool, and checks
 * both ways of reporting: a Handler on the main looper and a VideoTranscodeListener. Both
 * reporters append strings to one shared events list. run clears that list, starts a transcode and
 * polls until the last entry is an end event. Callers strip the "success " prefix to get the
 * output path and measure that file with ffprobe. The tests cover plain transcodes, scaling with
 * rotation metadata, refusals and failures, and cancelling a transcode that is blocked on a named
 * pipe. ffmpeg, ffprobe and mkfifo are started by bare name, so they must be on the PATH.
 */
package com.valvivo.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valvivo.ieepparent.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class FfmpegUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /** "progress 40", "success /path", "fail text" or "cancel", as the handler or listener heard them. */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Codes are indexed by their offset from TRANSCODE_PROGRESS, so this table assumes
            // progress, success, cancel and fail are consecutive codes in that order. For example,
            // what = TRANSCODE_PROGRESS + 1 yields "success " followed by the path in obj.
            String[] names = {"progress " + msg.arg1, "success " + msg.obj, "cancel", "fail " + msg.obj};
            events.add(names[msg.what - FfmpegUtils.TRANSCODE_PROGRESS]);
        }
    };
    private final VideoTranscodeListener listener = new VideoTranscodeListener() {
        public void onSuccess(String output) { events.add("success " + output); }
        public void onCancel() { events.add("cancel"); }
        public void onFail(String error) { events.add("fail " + error); }
        public void onProgress(int progress) { events.add("progress " + progress); }
    };

    /** A one-second video of ffmpeg's test picture, with the given output options. */
    public static String video(File dir, String name, String size, String... options) throws Exception {
        // The lavfi testsrc input has the given size, runs at 25 fps and lasts one second. -y
        // overwrites an existing output and -v error keeps the log quiet. Any extra options come
        // before the output path, which is always the last element.
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=size=" + size + ":rate=25:duration=1"));
        command.addAll(List.of(options));
        command.add(new File(dir, name).getPath());
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return command.get(command.size() - 1);
    }

    public static String probeSize(String path) throws Exception {
        // The csv writer with separator x and no section prefix prints the first video stream as
        // "WxH", for example "64x64".
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height", "-of", "csv=s=x:p=0", path).start();
        return new String(p.getInputStream().readAllBytes()).trim();
    }

    private String last() {
        // An empty string before any event arrives means the regex in run simply fails to match
        // and the wait goes on.
        return events.isEmpty() ? "" : events.get(events.size() - 1);
    }

    /** Starts a transcode and returns what it ended with. */
    private String run(Runnable start) {
        events.clear();
        start.run();
        // Only an end event stops the wait, so progress entries are passed over. A transcode that
        // never ends fails the test at TestSupport's 15-second limit.
        TestSupport.waitFor("the transcode to end", () -> last().matches("(success|fail|cancel).*"));
        return last();
    }

    @Test
    public void transcodesWithHandlerAndWithListener() throws Exception {
        String input = video(tmp.getRoot(), "in.mp4", "64x64");
        // substring(8) drops the eight characters of "success " and leaves the output path.
        String output = run(() -> FfmpegUtils.transcodeA(handler, input, 64, 64, "video/mp4")).substring(8);
        assertTrue(events.toString(), events.get(0).startsWith("progress") && events.contains("progress 100"));
        assertEquals("64x64", probeSize(output));

        // The file is deleted so that the listener run has to write it again. That run is expected
        // to report the same output path.
        new File(output).delete();
        assertEquals("success " + output, run(() -> FfmpegUtils.transcodeB(listener, input, 64, 64, "video/mp4")));
        assertTrue(events.toString(), events.contains("progress 100"));
    }

    @Test
    public void bigVideosAreHalvedAndTurnedByTheirRotation() throws Exception {
        String input = video(tmp.getRoot(), "big.mp4", "64x64");
        // The rotation is set on Robolectric's shadow retriever for this path, because the
        // generated file carries none.
        ShadowMediaMetadataRetriever.addMetadata(input, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        // A size of 1600x800 at rotation 0 is expected to come out halved, as 800x400.
        String output = run(() -> FfmpegUtils.transcodeB(listener, input, 1600, 800, "video/mp4")).substring(8);
        assertEquals("800x400", probeSize(output));

        new File(output).delete();
        ShadowMediaMetadataRetriever.addMetadata(input, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        // At rotation 90, 640x1280 is turned to 1280x640 and then halved, so 640x320 is expected.
        assertEquals("success " + output, run(() -> FfmpegUtils.transcodeB(listener, input, 640, 1280, "video/mp4")));
        assertEquals("640x320", probeSize(output));
    }

    @Test
    public void refusalsAndFailuresReachTheCaller() throws Exception {
        String spaced = tmp.getRoot() + "/a b.mp4";
        // A path containing a space is refused with a fail event.
        assertEquals("fail 视频路径不能包含空格符", run(() -> FfmpegUtils.transcodeA(handler, spaced, 64, 64, "video/mp4")));
        File text = tmp.newFile("text.mp4");
        Files.writeString(text.toPath(), "not a video");
        // A text file named .mp4 is expected to make the transcode fail.
        assertEquals("fail 转码失败", run(() -> FfmpegUtils.transcodeA(handler, text.getPath(), 64, 64, "video/mp4")));
        // run cleared events first, so a size of 1 means the fail arrived with no progress event
        // before it.
        assertEquals(1, events.size());
    }

    @Test
    public void cancelStopsTheRunningFfmpeg() throws Exception {
        File fifo = new File(tmp.getRoot(), "live.mp4");
        // A FIFO makes ffmpeg block, because opening it for reading waits until a writer opens it.
        assertEquals(0, new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor());
        FfmpegUtils.transcodeB(listener, fifo.getPath(), 64, 64, "video/mp4");
        // ffmpeg opens its input once it runs, then waits for data that never comes
        OutputStream[] writer = new OutputStream[1];
        // Opening the FIFO for writing blocks until ffmpeg opens it for reading, so writer[0]
        // being set means ffmpeg is running.
        new Thread(() -> {
            try {
                writer[0] = new FileOutputStream(fifo);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).start();
        TestSupport.waitFor("ffmpeg to open its input", () -> writer[0] != null);
        // run clears events before it calls cancellTranscode, so any progress entries from the
        // blocked transcode are dropped.
        assertEquals("cancel", run(FfmpegUtils::cancellTranscode));
        writer[0].close();
        // The idle after closing the pipe gives any late callback time to arrive. The list must
        // still hold only the single cancel.
        TestSupport.idle(300);
        assertEquals("[cancel]", events.toString());
    }
}
