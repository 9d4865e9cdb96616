/*
 * Checks LoginViewModel's sign-in across its list of login servers by marking hosts down in the
 * gateway state. With one host down, the sign-in must move on to the next address and remember the
 * one that answered in LoginIpList.last_succ_url. It must also fetch the gateway's address list
 * and keep it in a file under the app's files folder. With every host down, the callback must
 * receive AppServer.CODE_NETWORK_ERROR.
 */
package com.valvivo.ieepparent.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valvivo.core.net.AppServer;
import com.valvivo.core.net.LoginIpList;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stub.gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class LoginViewModelTest {

    private static int login() {
        // Integer.MIN_VALUE marks that no answer has come yet. The one-element array lets the
        // callback lambda store the code that waitFor polls.
        int[] code = {Integer.MIN_VALUE};
        LoginViewModel.getInstance().login(TestSupport.ACCOUNT, TestSupport.PASSWORD, (c, message, obj) -> code[0] = c);
        TestSupport.waitFor("the sign-in answer", () -> code[0] != Integer.MIN_VALUE);
        return code[0];
    }

    /** The sign-in requests the gateway saw (calls still in flight from an earlier test may land too). */
    private static List<String> logins(GatewayServer gateway) {
        return gateway.state().requests.stream().filter(r -> r.endsWith("/main/login")).collect(Collectors.toList());
    }

    @Test
    public void signInFailsOverToTheNextServerThenKeepsTheGatewaysList() {
        GatewayServer gateway = TestSupport.startGateway();
        // Only the first login host is down, so its request fails and the second host answers with
        // code 0.
        gateway.state().downHosts.add("203.0.113.10");
        assertEquals(0, login());
        assertEquals("http://203.0.113.11:805/", LoginIpList.last_succ_url);
        List<String> requests = gateway.state().requests;
        assertEquals(Arrays.asList("203.0.113.10/main/login", "203.0.113.11/main/login"), logins(gateway));
        TestSupport.waitFor("the list from the gateway", () -> requests.contains("203.0.113.11/pub/ieepMainUrlGetlist"));
        // The address list is requested only after the sign-in answer, so the test waits until a
        // fresh LoginIpList reports the list's first entry.
        TestSupport.waitFor("the list file", () -> "http://login-one.example/".equals(new LoginIpList().getFirstUrl()));
        assertEquals(Arrays.asList("http://login-one.example/", "http://login-two.example/"), new LoginIpList().list_ips);
        // kept where only the app can write it
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(new File(app.getFilesDir(), app.getString(R.string.app_name) + "/tmp/login_ips").isFile());
    }

    @Test
    public void noServerAnsweringReportsTheNetworkError() {
        GatewayServer gateway = TestSupport.startGateway();
        gateway.state().downHosts.addAll(Arrays.asList("203.0.113.10", "203.0.113.11", "login-one.example", "login-two.example"));
        assertEquals(AppServer.CODE_NETWORK_ERROR, login());
        // All four hosts are down, so each is expected to be tried once, in order, ending with the
        // second host from the list.
        assertEquals(4, logins(gateway).size());
        assertTrue(logins(gateway).get(3).startsWith("login-two.example"));
    }
}
