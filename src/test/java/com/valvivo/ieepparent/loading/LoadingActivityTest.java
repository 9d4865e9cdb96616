/*
 * Robolectric tests of the launcher screen's startup path: it asks the stub gateway for the latest
 * version and then either moves on to sign-in, offers an optional update dialog, or opens the
 * forced update screen. Each test starts a gateway, shapes its version, force flag and unreachable
 * hosts, calls launch(), and checks the next started activity, any dialog and toast, and saved
 * preferences. Updates download an apk and hand it to the system installer; a download failure
 * falls back to sign-in.
 */
package com.valvivo.ieepparent.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.TestSupport;
import com.valvivo.ieepparent.appupdate.ForceUpdateActiviy;
import com.valvivo.ieepparent.common.AppConfig;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.SharedPreferencesHelper;
import com.valvivo.ieepparent.login.LoginActivity;
import com.valvivo.ieepparent.widget.UpdateInfoDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stub.gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    private static LoadingActivity launch() {
        // Going through the package's launch intent also checks that the manifest makes this
        // screen the launcher.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoadingActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
    }

    private static UpdateInfoDialog waitForUpdateDialog() {
        TestSupport.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateInfoDialog);
        return (UpdateInfoDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void launcherGoesOnToSignInWhenTheGatewayDoesNotAnswer() {
        // An unreachable gateway does not block startup; the app still moves on to sign-in.
        TestSupport.startGateway().state().downHosts.add("gateway.example");
        launch();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void noNewerVersionGoesOnToSignIn() {
        GatewayServer gateway = TestSupport.startGateway();
        launch();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertTrue(gateway.state().requests.contains("gateway.example/pub/getVersionInfoParent"));
        // With no newer version, no dialog is ever shown.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anIgnoredVersionIsNotOfferedAgain() {
        TestSupport.startGateway().state().app.version = "1.0.1";
        launch();
        Dialog dialog = waitForUpdateDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_version)).getText().toString().contains("1.0.1"));
        assertTrue(((TextView) dialog.findViewById(R.id.tv_content)).getText().toString().contains("优化班级动态"));
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertEquals("1.0.1", SharedPreferencesHelper.getInstance(AppContext.getInstance()).getString("pass_update_version", "0"));

        // Dialogs are cleared so the assertion after the relaunch sees only what that second
        // launch shows.
        ShadowDialog.reset();
        launch();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void versionsCompareNumberByNumber() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.0.9";
        // Compared as text, 1.0.10 would sort below 1.0.9; the dialog appears only because each
        // dot-separated part is compared as a number, 10 against 9.
        TestSupport.startGateway().state().app.version = "1.0.10";
        launch();
        assertTrue(((TextView) waitForUpdateDialog().findViewById(R.id.tv_version)).getText().toString().contains("1.0.10"));
    }

    @Test
    public void updateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        GatewayServer gateway = TestSupport.startGateway();
        gateway.state().app.version = "1.0.1";
        launch();
        waitForUpdateDialog().findViewById(R.id.tv_update).performClick();
        Intent install = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent opens the downloaded apk from its save path with the package-archive
        // type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(AppConfig.APK_SAVE_PATH);
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        // The saved apk must match the file the gateway served byte for byte.
        assertEquals(gateway.state().files.get("ieepparent.apk"), new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void aFailedDownloadClosesTheDialogAndGoesOnToSignIn() {
        GatewayServer gateway = TestSupport.startGateway();
        gateway.state().app.version = "1.0.1";
        // Only the download host is unreachable; the version check still succeeds and offers the
        // update.
        gateway.state().downHosts.add("download.example");
        launch();
        Dialog dialog = waitForUpdateDialog();
        dialog.findViewById(R.id.tv_update).performClick();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertEquals("下载失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aForcedUpdateShowsTheUpdateScreenWhoseBackClosesTheApp() {
        GatewayServer gateway = TestSupport.startGateway();
        gateway.state().app.version = "2.0.0";
        // force 1 skips the dialog and goes straight to the forced update screen.
        gateway.state().app.force = 1;
        LoadingActivity loading = launch();
        Intent intent = TestSupport.nextStarted();
        assertEquals(ForceUpdateActiviy.class.getName(), intent.getComponent().getClassName());
        ForceUpdateActiviy force = Robolectric.buildActivity(ForceUpdateActiviy.class, intent).setup().get();
        String info = ((TextView) force.findViewById(R.id.tv_force_update_info)).getText().toString();
        assertTrue(info.contains("2.0.0") && info.contains("修复已知问题"));
        // The launcher stays alive behind the forced update screen until back is pressed there.
        assertFalse(loading.isFinishing());
        force.onBackPressed();
        assertTrue(force.isFinishing());
        assertTrue(loading.isFinishing());
        // Backing out closes both screens and starts nothing else, so the app exits without
        // signing in.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
