/*
 * Signs in and sets the gateway's app version above the installed versionName so that the about
 * screen reports an update. It then works through three rows of its list. The feedback row opens
 * MeOpinionActivity, which refuses empty text and sends trimmed text that the gateway stores with
 * the uid. The share row offers a chooser whose first item sends text ending in the download link,
 * and the update row shows UpdateInfoDialog, whose button opens that link.
 */
package com.valvivo.ieepparent.business_modules.me.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.TestSupport;
import com.valvivo.ieepparent.business_modules.me.entity.MeItem;
import com.valvivo.ieepparent.widget.UpdateInfoDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    /**
     * Clicks a row, takes the intent it started and builds that activity by class name with the
     * same intent, so its extras reach the new screen.
     */
    private static Activity openRow(ListView list, int position) throws Exception {
        shadowOf(list).performItemClick(position);
        Intent next = TestSupport.nextStarted();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    @Test
    public void aboutGivesFeedbackSharesTheAppAndChecksForUpdates() throws Exception {
        GatewayServer gateway = TestSupport.signIn();
        // The two versions differ in text order ("1.0.10" sorts before "1.0.9") but not in numeric
        // order, and the test expects the update notice.
        gateway.state().app.version = "1.0.10";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.0.9";
        Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        ListView list = (ListView) about.findViewById(R.id.lv_about_services);
        // The update state arrives after the screen is set up, so the test polls until row 3's
        // info shows the new-version text.
        TestSupport.waitFor("the update state", () -> "发现新版本".equals(((MeItem) list.getAdapter().getItem(3)).getInfo()));

        Activity opinion = openRow(list, 1);
        assertTrue(opinion instanceof MeOpinionActivity);
        opinion.findViewById(R.id.btn_opinion_submit).performClick();
        // Submitting with no text only toasts a prompt and leaves the screen open.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) opinion.findViewById(R.id.et_opinion)).setText(" 希望多发活动照片 ");
        opinion.findViewById(R.id.btn_opinion_submit).performClick();
        TestSupport.waitFor("the feedback sent", opinion::isFinishing);
        // The gateway stores feedback as uid:text, and the spaces around the typed text are gone.
        assertEquals("[3001:希望多发活动照片]", gateway.state().feedback.toString());

        Activity share = openRow(list, 2);
        share.findViewById(R.id.btn_share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The chooser intent carries the real send intent in EXTRA_INTENT, so the shared text is
        // read from that inner intent.
        Intent sent = TestSupport.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // The actual text is passed as the assertion message so that a failure shows it.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttp://download.example/p"));

        shadowOf(list).performItemClick(3);
        // The dialog appears only after the click is handled, so the test waits until the latest
        // dialog is an UpdateInfoDialog.
        TestSupport.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateInfoDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.tv_update).performClick();
        // The update button starts an intent whose data is the download URL.
        assertEquals("http://download.example/p", TestSupport.nextStarted().getDataString());
    }
}
