/*
 * Checks that NetSpeedhelper posts speed reports to a main-looper handler about once a second and
 * posts none after stopNetSpeed.
 */
package com.valvivo.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valvivo.ieepparent.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class NetSpeedhelperTest {

    @Test
    public void reportsTheSpeedEverySecondUntilStopped() throws Exception {
        List<Object> speeds = new CopyOnWriteArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // NETSPEED_CATCH messages add their payload; any other message is added whole, so
                // an unexpected one still shows in the list.
                speeds.add(msg.what == NetSpeedhelper.NETSPEED_CATCH ? msg.obj : msg);
            }
        };
        NetSpeedhelper helper = new NetSpeedhelper();
        helper.catchNetSpeed(RuntimeEnvironment.getApplication(), handler);
        TestSupport.waitFor("two reports", () -> speeds.size() >= 2);
        // The second report's text must be digits followed by kb/s, for example 12kb/s.
        assertTrue(speeds.toString(), speeds.get(1).toString().matches("\\d+kb/s"));
        helper.stopNetSpeed();
        TestSupport.idle(50);
        // Counted after stopping and after pending messages have run; 1.3 s later, longer than one
        // report interval, the count must not have grown.
        int reported = speeds.size();
        Thread.sleep(1300);
        TestSupport.idle(50);
        assertEquals(reported, speeds.size());
    }
}
