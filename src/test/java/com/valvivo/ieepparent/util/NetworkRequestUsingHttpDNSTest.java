/*
 * Checks that gateway calls go to the address HttpDNS resolved for the gateway host. getHttpDnsUrl
 * must return null while no address is known, and a rewritten URL once one is. The second test
 * replaces AppContext's private httpdns field by reflection with a service whose answers it
 * controls. It also checks detectIfProxyExist before and after the http.proxyPort system property
 * is cleared.
 */
package com.valvivo.ieepparent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.valvivo.ieepparent.MainActivity;
import com.valvivo.ieepparent.TestSupport;
import com.valvivo.ieepparent.common.AppConfig;
import com.valvivo.ieepparent.common.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import stub.gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkRequestUsingHttpDNSTest {

    @Test
    public void gatewayCallsGoToTheAddressHttpDnsResolved() {
        GatewayServer gateway = TestSupport.signIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        HttpDnsService httpdns = AppContext.getInstance().getHttpdns();
        // Polls until the app's HttpDNS service has an address for the gateway host.
        TestSupport.waitFor("the gateway resolved", () -> httpdns.getIpByHostAsync("gateway.example") != null);
        List<String> requests = gateway.state().requests;
        // Clearing the stored client id lets the wait tell when onUpdateClientId's request has
        // landed. The last request recorded must then carry the resolved address, not the host
        // name.
        gateway.state().user("3001").clientid = null;
        MainActivity.onUpdateClientId();
        TestSupport.waitFor("the client id reported", () -> gateway.state().user("3001").clientid != null);
        assertEquals("127.0.0.1/main/updateClientId", requests.get(requests.size() - 1));
    }

    @Test
    public void theHostIsSwappedOnlyForAKnownAddress() throws Exception {
        TestSupport.startGateway();
        String[] ip = {null};
        boolean[] expired = {false};
        Field field = AppContext.class.getDeclaredField("httpdns");
        field.setAccessible(true);
        // The replacement answers only for the gateway host, with whatever ip[0] holds, and
        // records the flag passed to setExpiredIPEnabled.
        field.set(AppContext.getInstance(), new HttpDnsService() {
            @Override
            public String getIpByHostAsync(String host) {
                return "gateway.example".equals(host) ? ip[0] : null;
            }

            @Override
            public void setExpiredIPEnabled(boolean enabled) {
                expired[0] = enabled;
            }
        });
        String url = AppConfig.MAIN_GATEWAY + "main/login";
        // With no address known, null is returned, and the call must have enabled expired
        // addresses on the service.
        assertNull(NetworkRequestUsingHttpDNS.getHttpDnsUrl(url, AppContext.getInstance()));
        assertTrue(expired[0]);
        ip[0] = "127.0.0.1";
        // Once an address is known, only the host is replaced and the main/login path is kept.
        assertEquals("http://127.0.0.1/main/login", NetworkRequestUsingHttpDNS.getHttpDnsUrl(url, AppContext.getInstance()));

        // A proxy must be detected with the JVM's properties as the test finds them. After
        // http.proxyPort is cleared, none is detected.
        assertTrue(NetworkRequestUsingHttpDNS.detectIfProxyExist(AppContext.getInstance()));
        System.clearProperty("http.proxyPort");
        assertFalse(NetworkRequestUsingHttpDNS.detectIfProxyExist(AppContext.getInstance()));
    }
}
