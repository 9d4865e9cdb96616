/*
 * Tests the password change screen. The first test reaches it from AccountSafeActivity, changes
 * the password, and then signs in with the old and new passwords to show that only the new one
 * works. The second test shows that empty fields and a mismatched repeat are refused without any
 * updatePassword request, that a wrong old password gets its own message, and that no password
 * change is recorded. The submit helper returns the toast text each attempt produces.
 */
package com.valvivo.ieepparent.business_modules.me.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.TestSupport;
import com.valvivo.ieepparent.login.LoginViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class UpdatePasswordActivityTest {

    /** Types the three fields, taps the button and waits for the answer shown. */
    private static String submit(Activity activity, String old, String fresh, String repeat) {
        // Resetting toasts makes the wait below see only this submission's answer; a toast left
        // from an earlier submit would end it at once.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.et_password_old)).setText(old);
        ((EditText) activity.findViewById(R.id.et_password_new)).setText(fresh);
        ((EditText) activity.findViewById(R.id.et_password_repeat)).setText(repeat);
        activity.findViewById(R.id.btn_password_update).performClick();
        TestSupport.waitFor("an answer", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static int signIn(String password) {
        // Integer.MIN_VALUE marks "no answer yet" because both 0 and 1 are real result codes.
        int[] code = {Integer.MIN_VALUE};
        LoginViewModel.getInstance().login(TestSupport.ACCOUNT, password, (c, message, obj) -> code[0] = c);
        TestSupport.waitFor("sign-in", () -> code[0] != Integer.MIN_VALUE);
        return code[0];
    }

    @Test
    public void accountSafetyChangesThePasswordThatTheNextSignInNeeds() {
        TestSupport.signIn();
        Activity safe = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
        safe.findViewById(R.id.layout_idsafe_updatepw).performClick();
        Intent next = TestSupport.nextStarted();
        assertEquals(UpdatePasswordActivity.class.getName(), next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(UpdatePasswordActivity.class, next).setup().get();
        assertEquals("密码修改成功", submit(activity, TestSupport.PASSWORD, "spring2025", "spring2025"));
        // A successful change closes the screen.
        assertTrue(activity.isFinishing());
        // After the change, the old password gets code 1 and the new one gets 0.
        assertEquals(1, signIn(TestSupport.PASSWORD));
        assertEquals(0, signIn("spring2025"));
    }

    @Test
    public void emptyFieldsADifferentRepeatAndAWrongOldPasswordAreRefused() {
        GatewayServer gateway = TestSupport.signIn();
        Activity activity = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        assertEquals("请输入原密码", submit(activity, "", "a1", "a1"));
        assertEquals("请输入新密码", submit(activity, TestSupport.PASSWORD, "", ""));
        assertEquals("两次输入的新密码不一致", submit(activity, TestSupport.PASSWORD, "a1", "a2"));
        List<String> requests = gateway.state().requests;
        // The local checks stop before any request, so the gateway log has no entry ending in
        // main/updatePassword; the log is passed as the message so a failure shows it.
        assertTrue(requests.toString(), requests.stream().noneMatch(r -> r.endsWith("main/updatePassword")));
        assertEquals("原密码错误", submit(activity, "wrong", "a1", "a1"));
        // The wrong old password is refused with its own message, and the gateway records no
        // password change.
        assertTrue(gateway.state().changedPasswords.isEmpty());
    }
}
