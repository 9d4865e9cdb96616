/*
 * Starts MainTestActivity with a set device brand, waits until its client reports a connection,
 * then clicks the first child inside the content view's first child and expects an image-capture
 * intent to be started.
 */
package com.valvivo.ieepparent;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MainTestActivityTest {

    @Test
    public void connectsToHmsAndItsButtonOpensTheCamera() {
        // The brand is set before the activity is built, so any Build.BRAND read during creation
        // sees it.
        ShadowBuild.setBrand("HUAWEI");
        MainTestActivity activity = Robolectric.buildActivity(MainTestActivity.class).setup().get();
        TestSupport.waitFor("HMS connected", () -> activity.client.isConnected());
        ViewGroup content = activity.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
        assertEquals("android.media.action.IMAGE_CAPTURE", TestSupport.nextStarted().getAction());
    }
}
