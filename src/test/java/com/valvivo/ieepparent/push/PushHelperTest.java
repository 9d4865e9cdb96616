/*
 * Checks which push service MainActivity registers with, depending on the device brand set through
 * ShadowBuild before the activity is built. The client id and push mode must reach the gateway's
 * updateClientId. A posted notification is then counted again after the main screen pauses and
 * resumes, to see whether resuming cleared it. PushHelper keeps its choice in static fields, so
 * each test resets them first.
 */
package com.valvivo.ieepparent.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.valvivo.ieepparent.MainActivity;
import com.valvivo.ieepparent.TestSupport;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.SharedPreferencesHelper;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import stub.gateway.GatewayServer;
import stub.gateway.GatewayState;

@RunWith(RobolectricTestRunner.class)
public class PushHelperTest {

    /** PushHelper's state as a new process has it. */
    @Before
    public void freshProcess() {
        // These static values are what each test starts from. A brand or client chosen by an
        // earlier test could otherwise remain in them.
        PushHelper.brand = "xiaomi";
        PushHelper.push_mode = "xiaomi";
        PushHelper.tag = "_push";
        PushHelper.huawei_client = null;
    }

    /** Posts a notification through the MiPush stand-in, resumes the main screen; how many are left. */
    private static int leftAfterResume(ActivityController<MainActivity> main) {
        // The broadcast is addressed to the app's own package with the notification-arrived type
        // and a MiPushMessage payload.
        main.get().sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(main.get().getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_NOTIFICATION_ARRIVED)
                .putExtra(PushMessageReceiver.EXTRA_PAYLOAD, new MiPushMessage("m1", "通知", "新任务", "{}")));
        TestSupport.idle(0);
        NotificationManager manager = (NotificationManager) AppContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be showing before the resume, so the count returned after
        // pause and resume tells whether resuming cleared it.
        assertEquals(1, shadowOf(manager).size());
        main.pause().resume();
        return shadowOf(manager).size();
    }

    @Test
    public void mainScreenRegistersWithMiPushAndReportsTheClientId() {
        ShadowBuild.setBrand("Xiaomi");
        GatewayServer gateway = TestSupport.signIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        GatewayState.User me = gateway.state().user("3001");
        TestSupport.waitFor("the client id reported", () -> me.clientid != null);
        // The reported client id must be the same one saved in preferences under "clientid".
        assertEquals(SharedPreferencesHelper.getInstance(AppContext.getInstance()).getString("clientid", ""), me.clientid);
        assertEquals("xiaomi", me.pushmode);
        // With MiPush, the notification is gone once the main screen resumes.
        assertEquals(0, leftAfterResume(main));
    }

    @Test
    public void theBrandChoosesThePushService() {
        GatewayServer gateway = TestSupport.signIn();
        GatewayState.User me = gateway.state().user("3001");
        for (String brand : new String[]{"vivo", "OPPO"}) {
            ShadowBuild.setBrand(brand);
            // Clearing the reported id each round lets the wait below detect this activity's
            // report rather than the one from the previous round.
            me.clientid = null;
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            TestSupport.waitFor(brand + " client id", () -> me.clientid != null);
            // The push mode sent is the brand in lower case, so "OPPO" gives "oppo". For vivo and
            // OPPO the one notification is still there after the resume.
            assertEquals(brand.toLowerCase(), me.pushmode);
            assertEquals(1, leftAfterResume(main));
        }
        // For the Huawei brand, only the reported HMS token and the push mode are checked.
        ShadowBuild.setBrand("HUAWEI");
        me.clientid = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor("the HMS token reported", () -> me.clientid != null);
        assertEquals(SharedPreferencesHelper.getInstance(AppContext.getInstance()).getString("clientid", ""), me.clientid);
        assertEquals("huawei", me.pushmode);
    }
}
