/*
 * Checks that each of the three entries in the course tab's list opens BrowserActivity with a url
 * made from the ids the demo parent got at sign-in, followed by an appended ieep_secret parameter.
 */
package com.valvivo.ieepparent.business_modules.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.valvivo.ieepparent.MainActivity;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.TestSupport;
import com.valvivo.ieepparent.common.activity.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CourseFragmentTest {

    @Test
    public void theThreeEntriesOpenTheUrlsKeptAtSignIn() {
        TestSupport.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_course).performClick();
        TestSupport.idle(100);
        RecyclerView entries = null;
        // The CourseFragment is looked up among the manager's fragments so that its own
        // recyclerView is used, not a view with the same id in another tab.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof CourseFragment) {
                entries = (RecyclerView) tab.getView().findViewById(R.id.recyclerView);
            }
        }
        // Only the prefix is compared, so the test pins down the ids and the order of the query
        // parameters but not the secret's value.
        String[] urls = {"http://web.example/course/plan?uid=3001&kid=1001&cid=2001",
                "http://web.example/course/homework?uid=3001&cid=2001", "http://web.example/course/community?uid=3001"};
        for (int i = 0; i < urls.length; i++) {
            entries.getChildAt(i).performClick();
            // nextStarted consumes one started intent each time, so each click is matched with its
            // own intent.
            Intent intent = TestSupport.nextStarted();
            assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
            assertTrue(intent.getStringExtra("url"), intent.getStringExtra("url").startsWith(urls[i] + "&ieep_secret="));
        }
    }
}
