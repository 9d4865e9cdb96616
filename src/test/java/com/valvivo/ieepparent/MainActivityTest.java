/*
 * Signs in through the stub gateway, starts MainActivity and clicks each bottom tab in turn,
 * checking which fragment is visible after each click. shown scans the support fragment manager
 * for a visible fragment of the given class. Opening the class tab also shows the layout_class
 * container, and the me tab is expected to hide it again.
 */
package com.valvivo.ieepparent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.valvivo.ieepparent.business_modules.course.CourseFragment;
import com.valvivo.ieepparent.business_modules.home.HomeFragment;
import com.valvivo.ieepparent.business_modules.me.MeFragment;
import com.valvivo.ieepparent.business_modules.myclass.fragment.ClassNewsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returns true only when a fragment of the class, or of a subclass, is visible. Fragments that
     * the manager keeps but hides do not count.
     */
    private static boolean shown(MainActivity main, Class<?> fragment) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f) && f.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void tabsShowTheirScreens() {
        TestSupport.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(main, HomeFragment.class));
        main.findViewById(R.id.tv_tab_class).performClick();
        // The 100 ms idle lets the fragment transaction started by the click run on the main
        // looper before visibility is read.
        TestSupport.idle(100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_class).getVisibility());
        assertTrue(shown(main, ClassNewsFragment.class));
        main.findViewById(R.id.tv_tab_course).performClick();
        TestSupport.idle(100);
        assertTrue(shown(main, CourseFragment.class));
        main.findViewById(R.id.tv_tab_me).performClick();
        TestSupport.idle(100);
        assertTrue(shown(main, MeFragment.class));
        assertEquals(View.GONE, main.findViewById(R.id.layout_class).getVisibility());
    }
}
