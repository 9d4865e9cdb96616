/*
 * Drives the audio recording screen, the segmented recorder and the timer under Robolectric. speak
 * fills the textAudio segment files in CoreConfig.AUDIO_RECORD so that their text can be traced
 * into the returned or merged file. The tests check the three-second minimum, discarding a take,
 * merging segments and the timer's rounding and formatting.
 */
package com.valvivo.core.audio.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valvivo.core.CoreConfig;
import com.valvivo.core.R;
import com.valvivo.ieepparent.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordActivityTest {

    /** Stands for the microphone: MediaRecorder's shadow writes nothing into the segment it records. */
    private static void speak(String words) throws Exception {
        // Only empty files are written, so text already given to an earlier segment is kept and
        // each call marks just the newest segment.
        for (File f : new File(CoreConfig.AUDIO_RECORD).listFiles((d, n) -> n.startsWith("textAudio"))) {
            if (f.length() == 0) {
                Files.writeString(f.toPath(), words);
            }
        }
    }

    @Test
    public void recordsAtLeastThreeSecondsReRecordsAndReturnsOnlyTheNewTake() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        caller.startActivityForResult(new Intent(caller, AudioRecordActivity.class), 5);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        AudioRecordActivity screen = Robolectric.buildActivity(AudioRecordActivity.class, started).setup().get();
        View record = screen.findViewById(R.id.iv_audiorecord_record);
        TextView recordText = screen.findViewById(R.id.tv_audiorecord_record);
        TextView duration = screen.findViewById(R.id.tv_audiorecord_duration);

        // The first tap starts recording. A second tap at one second is refused with a toast
        // because fewer than three seconds have passed, and the counter keeps running to three.
        record.performClick();
        assertEquals("点击完成", recordText.getText().toString());
        TestSupport.waitFor("a second", () -> "1秒".equals(duration.getText().toString()));
        record.performClick();
        assertEquals("至少录制3秒", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor("three seconds", () -> "3秒".equals(duration.getText().toString()));
        speak("first take");
        record.performClick();
        assertEquals("录制完成", recordText.getText().toString());
        TestSupport.idle(100);

        // The left button discards the take: the segment files are deleted, the screen shows its
        // idle text again and the duration is hidden.
        screen.findViewById(R.id.iv_audiorecord_left).performClick();
        assertEquals(0, new File(CoreConfig.AUDIO_RECORD).list((d, n) -> n.startsWith("textAudio")).length);
        assertEquals("点击录制", recordText.getText().toString());
        assertEquals(View.INVISIBLE, duration.getVisibility());
        record.performClick();
        TestSupport.idle(50);
        assertEquals("0秒", duration.getText().toString());
        TestSupport.waitFor("three seconds", () -> "3秒".equals(duration.getText().toString()));
        speak("second take");
        record.performClick();
        // The right button confirms, finishing with RESULT_OK, the duration text and a path whose
        // content is only the second take's text.
        screen.findViewById(R.id.iv_audiorecord_right).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("3秒", result.getStringExtra(AudioRecordHelper.AUDIO_DURATION));
        assertEquals("second take", Files.readString(new File(result.getStringExtra(AudioRecordHelper.AUDIO_PATH)).toPath()));
    }

    @Test
    public void segmentsMergeIntoOneStream() throws Exception {
        // Two recordAudio/stopRecord rounds create two segments; getAudioMerged joins them in
        // order, "first" then "second", and no segment files remain after the merge.
        AudioRecordUtil util = AudioRecordUtil.getInstance();
        util.recordAudio();
        speak("first");
        util.stopRecord();
        util.recordAudio();
        speak("second");
        util.stopRecord();
        assertEquals("firstsecond", Files.readString(new File(util.getAudioMerged()).toPath()));
        assertEquals(0, new File(CoreConfig.AUDIO_RECORD).list((d, n) -> n.startsWith("textAudio")).length);
        util.exitRecord();
    }

    @Test
    public void timerCountsWholeSecondsAndIsSafeFromThree() {
        // After 2999 ms the timer is below three seconds and shows 2秒, so whole seconds are
        // floored. Adding 458 gives 3457 ms, which getTimer reports as 345 hundredths and which
        // meets the three-second minimum. getFormatDuration shows seconds and two-digit
        // hundredths, so 12050 gives 12 ' 05.
        TimerUtil.reset();
        TimerUtil.timerPlus(2999);
        assertFalse(TimerUtil.isSafe());
        assertEquals("2秒", TimerUtil.getDuration());
        TimerUtil.timerPlus(458);
        assertTrue(TimerUtil.isSafe());
        assertEquals(345, TimerUtil.getTimer());
        assertEquals("3秒", TimerUtil.getDuration());
        assertEquals("3 ' 19", TimerUtil.getFormatDuration(3190));
        assertEquals("12 ' 05", TimerUtil.getFormatDuration(12050));
        TimerUtil.reset();
    }
}
