/*
 * Opens MainActivity, switches to the Me tab, and reads the signed-in user's name and function
 * menu from the attached MeFragment. It clicks menu rows and reports what each one started: the
 * url extra for web pages, otherwise the component class. The default account expects four
 * entries. The second phone number, signed in through LoginViewModel, expects six; its extra
 * health-exhort and leave entries point to URLs that carry its own uid.
 */
package com.valvivo.ieepparent.business_modules.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valvivo.ieepparent.MainActivity;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.TestSupport;
import com.valvivo.ieepparent.business_modules.me.activity.AboutUsActivity;
import com.valvivo.ieepparent.business_modules.me.activity.AccountSafeActivity;
import com.valvivo.ieepparent.business_modules.me.activity.MeInfoActivity;
import com.valvivo.ieepparent.login.LoginViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The tall screen qualifier matters because menu() reads only laid-out children, so rows that did
 * not fit would be missing from the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class MeFragmentTest {

    /** The Me tab of the main screen, for whoever is signed in. */
    private static View meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_me).performClick();
        // Idling lets the tab switch and its fragment transaction complete before the fragment
        // list is searched.
        TestSupport.idle(100);
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof MeFragment) {
                return tab.getView();
            }
        }
        throw new AssertionError("no Me tab");
    }

    /**
     * Reads the label of each attached child, so the result reflects visible rows, not the
     * adapter's item count.
     */
    private static List<String> menu(RecyclerView menu) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            names.add(((TextView) menu.getChildAt(i).findViewById(R.id.tv_me_functions_item)).getText().toString());
        }
        return names;
    }

    private static String opened(RecyclerView menu, int row) {
        menu.getChildAt(row).performClick();
        android.content.Intent next = TestSupport.nextStarted();
        // Web rows carry a url extra, and screen rows are identified by the class of the component
        // they start.
        return next.hasExtra("url") ? next.getStringExtra("url") : next.getComponent().getClassName();
    }

    @Test
    public void meTabShowsTheNameAndTheMenuThatOpensItsScreens() {
        TestSupport.signIn();
        View tab = meTab();
        assertEquals("王小明妈妈", ((TextView) tab.findViewById(R.id.tv_me_name)).getText().toString());
        RecyclerView menu = (RecyclerView) tab.findViewById(R.id.recyclerView);
        assertEquals("[详细资料, 健康档案, 账号安全, 关于IEEP]", menu(menu).toString());
        assertEquals(MeInfoActivity.class.getName(), opened(menu, 0));
        // The health record URL has uid and kid followed by a secret whose value is not checked,
        // so only the prefix is compared.
        assertTrue(opened(menu, 1).startsWith("http://web.example/health/record?uid=3001&kid=1001&ieep_secret="));
        assertEquals(AccountSafeActivity.class.getName(), opened(menu, 2));
        assertEquals(AboutUsActivity.class.getName(), opened(menu, 3));
    }

    @Test
    public void anIsMcAccountGetsTheExtendedMenuWithItsHealthLinks() {
        TestSupport.startGateway();
        // The one-element array lets the callback lambda write the result code; -1 stands until
        // the callback runs, and 0 is the success code this test waits for.
        int[] code = {-1};
        LoginViewModel.getInstance().login("13800000002", TestSupport.PASSWORD, (c, message, obj) -> code[0] = c);
        TestSupport.waitFor("sign-in", () -> code[0] == 0);
        RecyclerView menu = (RecyclerView) meTab().findViewById(R.id.recyclerView);
        assertEquals("[详细资料, 健康档案, 健康叮嘱, 请假登记, 账号安全, 关于IEEP]", menu(menu).toString());
        assertTrue(opened(menu, 1).startsWith("http://web.example/health/record?uid=3002&kid=1001&ieep_secret="));
        // The exhort and leave links carry only uid, unlike the health record, which also has kid.
        assertTrue(opened(menu, 2).startsWith("http://web.example/health/exhort?uid=3002&ieep_secret="));
        assertTrue(opened(menu, 3).startsWith("http://web.example/leave?uid=3002&ieep_secret="));
    }
}
