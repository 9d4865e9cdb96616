package com.valvivo.ieepparent.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.valvivo.ieepparent.MainActivity;
import com.valvivo.ieepparent.TestSupport;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import stub.gateway.GatewayServer;
import stub.gateway.GatewayState;

@RunWith(RobolectricTestRunner.class)
public class PushHelperTest {

    /** PushHelper's state as a new process has it. */
    @Before
    public void freshProcess() {
        PushHelper.brand = "xiaomi";
        PushHelper.push_mode = "xiaomi";
        PushHelper.tag = "_push";
        PushHelper.huawei_client = null;
    }

    /** Posts a notification and clears them as the app does; how many are left. */
    private static int leftAfterClear() {
        NotificationManager manager = (NotificationManager) AppContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1, new Notification());
        PushHelper.clearNotification();
        return shadowOf(manager).size();
    }

    @Test
    public void mainScreenRegistersWithMiPushAndReportsTheClientId() {
        ShadowBuild.setBrand("Xiaomi");
        GatewayServer gateway = TestSupport.signIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        GatewayState.User me = gateway.state().user("3001");
        TestSupport.waitFor("the client id reported", () -> me.clientid != null);
        assertEquals(SharedPreferencesHelper.getInstance(AppContext.getInstance()).getString("clientid", ""), me.clientid);
        assertEquals("xiaomi", me.pushmode);
        assertEquals(0, leftAfterClear());
    }

    @Test
    public void theBrandChoosesThePushService() {
        GatewayServer gateway = TestSupport.signIn();
        GatewayState.User me = gateway.state().user("3001");
        for (String brand : new String[]{"vivo", "OPPO"}) {
            ShadowBuild.setBrand(brand);
            me.clientid = null;
            Robolectric.buildActivity(MainActivity.class).setup();
            TestSupport.waitFor(brand + " client id", () -> me.clientid != null);
            assertEquals(brand.toLowerCase(), me.pushmode);
            assertEquals(1, leftAfterClear());
        }
        ShadowBuild.setBrand("HUAWEI");
        me.clientid = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor("HMS connected", () -> PushHelper.huawei_client.isConnected());
        assertEquals("huawei", PushHelper.getPushMode());
    }
}
