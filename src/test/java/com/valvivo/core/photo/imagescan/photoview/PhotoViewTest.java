/*
 * Opens an image preview with one picture and checks two things. Double taps toggle the scale
 * between 1 and 2. setRotationBy adds up modulo 360 without changing the scale.
 */
package com.valvivo.core.photo.imagescan.photoview;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.MotionEvent;

import com.valvivo.core.R;
import com.valvivo.core.photo.imagescan.ImageScanActivity;
import com.valvivo.ieepparent.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {

    @Test
    public void previewZoomsOnDoubleTapAndRotatesByQuarterTurns() {
        Intent intent = new Intent().putExtra("type", 1)
                .putExtra("imagelist", new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg")));
        ImageScanActivity preview = Robolectric.buildActivity(ImageScanActivity.class, intent).setup().get();
        PhotoView photo = preview.findViewById(R.id.photoview);
        TestSupport.idle(100);
        // The first double tap zooms to 2; the second starts 1000 ms later so its events are not
        // joined with the first gesture, and it zooms back to 1.
        doubleTap(photo, 0);
        assertEquals(2f, photo.getScale(), 0.001f);
        photo.setRotationBy(90);
        photo.setRotationBy(90);
        assertEquals(180f, photo.getImageRotation(), 0.001f);
        assertEquals(2f, photo.getScale(), 0.001f);
        doubleTap(photo, 1000);
        assertEquals(1f, photo.getScale(), 0.001f);
        // 180 plus 270 is 450, which reads back as 90.
        photo.setRotationBy(270);
        assertEquals(90f, photo.getImageRotation(), 0.001f);
    }

    private static void doubleTap(PhotoView view, long start) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Down, up, down, up at the view's centre, 60 ms apart, well within a double-tap window;
        // the 400 ms idle lets queued tap handling and any scale animation finish before the scale
        // is read.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 60, actions[i], x, y, 0));
        }
        TestSupport.idle(400);
    }
}
