/*
 * Drives the sign-in screen under Robolectric against the gateway started by TestSupport. A test
 * either types into both fields and clicks the sign-in button, or begins from a session
 * TestSupport has already signed in. It then checks which activity was started next, whether the
 * screen is finishing, the stored current uid, and what SharedPreferences kept. The sign-out case
 * goes the other way: it starts from the main screen's me tab and must end back at sign-in.
 */
package com.valvivo.ieepparent.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.valvivo.ieepparent.MainActivity;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.TestSupport;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.SharedPreferencesHelper;
import com.valvivo.ieepparent.common.entity.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Each call builds a new LoginActivity through setup(), which runs create, start and resume,
     * fills the account and password fields and clicks the button. The activity is returned so the
     * caller can check isFinishing or the toast it showed.
     */
    private static LoginActivity signInWith(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void signInKeepsTheAccountAndItsPagesAndOpensTheMainScreen() {
        GatewayServer gateway = TestSupport.startGateway();
        LoginActivity login = signInWith(TestSupport.ACCOUNT, TestSupport.PASSWORD);
        // A successful sign-in must start MainActivity and leave the sign-in screen finishing;
        // both are asserted right after the click, with no wait.
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
        SharedPreferencesHelper sp = SharedPreferencesHelper.getInstance(AppContext.getInstance());
        assertEquals("3001", AppContext.getInstance().getCurrentUid());
        // Each page address kept in preferences must equal the entry under the same key in the
        // gateway state's dict_urls.
        assertEquals(gateway.state().dict_urls.get("p_course_plan_url"), sp.getString("p_course_plan_url", null));
        assertEquals(gateway.state().dict_urls.get("message_board_url"), sp.getString("message_board_url", null));
        assertEquals(gateway.state().dict_urls.get("class_library_url"), sp.getString("class_library_url", null));
        // Account.instance is cleared before getAccount is called, so the values checked below
        // cannot come from that static field.
        Account.instance = null;
        Account kept = SharedPreferencesHelper.getAccount();
        assertEquals("王小明妈妈", kept.getRealname());
        assertEquals("大一班", kept.getCname());
        // The gateway's login reply puts "0" under is_mc in dict_urls when the user has no value
        // of their own, and the kept account must still carry it.
        assertEquals("0", kept.dict_urls.get("is_mc"));
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        GatewayServer gateway = TestSupport.startGateway();
        // The empty account is tried first and then the empty password. Each attempt builds its
        // own activity, so the second toast replaces the first as the latest one.
        signInWith("", TestSupport.PASSWORD);
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        signInWith(TestSupport.ACCOUNT, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // After TestSupport.idle(500) the gateway's request list must still be empty, so neither
        // refused attempt may have reached it.
        TestSupport.idle(500);
        assertTrue(gateway.state().requests.isEmpty());
    }

    @Test
    public void aWrongPasswordShowsTheGatewaysMessage() {
        TestSupport.startGateway();
        LoginActivity login = signInWith(TestSupport.ACCOUNT, "wrong");
        // The toast carries the message from the gateway's failed login reply, so the test polls
        // for it instead of asserting at once. The screen must stay open and the current uid stay
        // "0".
        TestSupport.waitFor("the answer", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("0", AppContext.getInstance().getCurrentUid());
    }

    @Test
    public void aSignedInParentGoesStraightToTheMainScreen() {
        // With a session already set up by TestSupport.signIn, just creating LoginActivity must
        // start MainActivity and finish itself, with no click.
        TestSupport.signIn();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void signOutFromTheMeTabEndsTheSessionAndShowsSignIn() {
        GatewayServer gateway = TestSupport.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The me tab is opened and the looper given 100 ms before the logout button is looked up
        // and clicked.
        main.findViewById(R.id.tv_tab_me).performClick();
        TestSupport.idle(100);
        main.findViewById(R.id.btn_logout).performClick();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("0", AppContext.getInstance().getCurrentUid());
        // The gateway's logout sets the user's online flag to false. The test polls for that,
        // whereas the screen change and the uid reset above are checked right away.
        TestSupport.waitFor("the gateway's sign-out", () -> !gateway.state().user("3001").online);
    }
}
