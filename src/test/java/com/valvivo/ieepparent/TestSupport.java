package com.valvivo.ieepparent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valvivo.ieepparent.common.DbHelper;
import com.valvivo.ieepparent.common.entity.Account;
import com.valvivo.ieepparent.login.LoginViewModel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.gateway.GatewayServer;

/** What every test needs: a fresh phone and gateway, a signed-in parent, and waiting as the phone would. */
public final class TestSupport {
    public static final String ACCOUNT = "13800000001";
    public static final String PASSWORD = "ieep2024";

    private TestSupport() {
    }

    /**
     * The stub gateway with fresh state behind the app's hosts, and the app's process-wide state
     * cleared as a new process would have it (Robolectric keeps static fields between tests).
     */
    public static GatewayServer startGateway() {
        Account.instance = null;
        DbHelper.closedb();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return GatewayServer.start();
    }

    /** Signs the demo parent in through the app's own sign-in, as the sign-in screen does. */
    public static GatewayServer signIn() {
        GatewayServer gateway = startGateway();
        int[] code = {Integer.MIN_VALUE};
        LoginViewModel.getInstance().login(ACCOUNT, PASSWORD, (c, message, obj) -> code[0] = c);
        waitFor("sign-in", () -> code[0] != Integer.MIN_VALUE);
        assertEquals(0, code[0]);
        return gateway;
    }

    /** Runs the main looper, and lets the app's worker threads run, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle(50);
        }
    }

    /** Runs the main looper for the given time while the worker threads run. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(Math.min(millis, 20));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity the app started, waiting for it. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor("an activity to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
