/*
 * Robolectric tests of the class tab's teacher list, which comes from the stub gateway, is stored
 * in the local database, and opens the message board for the tapped teacher in the in-app browser.
 * teachers() signs in and navigates to the list, waiting for its two entries; markOf builds a
 * fresh row so it reflects the board setting at that moment. The board url comes from the
 * message_board_url preference, which the second test rewrites to check placeholder handling and
 * its absence.
 */
package com.valvivo.ieepparent.business_modules.myclass.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.valvivo.ieepparent.MainActivity;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.TestSupport;
import com.valvivo.ieepparent.business_modules.myclass.entity.Teacher;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.DbHelper;
import com.valvivo.ieepparent.common.SharedPreferencesHelper;
import com.valvivo.ieepparent.common.activity.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClassTeachersFragmentTest {

    /** The class tab's teachers, signed in, as a parent reaches them. */
    private static ListView teachers() {
        TestSupport.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_class).performClick();
        main.findViewById(R.id.tv_class_teachers).performClick();
        TestSupport.idle(100);
        ListView teachers = (ListView) main.findViewById(R.id.listView);
        // Both teachers must be loaded before a test reads rows or taps them.
        TestSupport.waitFor("the teachers", () -> teachers.getAdapter().getCount() == 2);
        return teachers;
    }

    private static int markOf(ListView list, int position) {
        // A null convertView makes the adapter build a new row, so the visibility reflects the
        // current preference rather than a recycled view.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.tv_message).getVisibility();
    }

    @Test
    public void teachersAreListedSavedAndOpenTheBoardOfTheTappedOne() throws Exception {
        ListView list = teachers();
        // Position 1 is the second teacher, id 4002 in the board url below.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("刘老师", ((TextView) row.findViewById(R.id.tv_teachers_name)).getText().toString());
        assertEquals("配班老师", ((TextView) row.findViewById(R.id.tv_teachers_job)).getText().toString());
        assertEquals(View.VISIBLE, markOf(list, 1));
        // The loaded teachers are also saved to the local database, two rows here.
        List<Teacher> saved = DbHelper.getDB(AppContext.getInstance()).findAll(Selector.from(Teacher.class));
        assertEquals(2, saved.size());

        shadowOf(list).performItemClick(1);
        Intent intent = TestSupport.nextStarted();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        // The board url carries the user's id, the tapped teacher's id and a secret.
        assertTrue(intent.getStringExtra("url"), intent.getStringExtra("url").startsWith("http://web.example/board?uid=3001&touserid=4002&ieep_secret="));
    }

    @Test
    public void boardUrlWithoutPlaceholderGetsTheTeacherAddedAndNoBoardMeansNoMark() {
        ListView list = teachers();
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(AppContext.getInstance());
        // Only {uid} is in this url, so touserid must be appended after it rather than
        // substituted.
        prefs.setString("message_board_url", "http://web.example/board?uid={uid}");
        shadowOf(list).performItemClick(0);
        assertTrue(TestSupport.nextStarted().getStringExtra("url").startsWith("http://web.example/board?uid=3001&touserid=4001&ieep_secret="));

        prefs.setString("message_board_url", "");
        // With the board setting cleared the mark is hidden and a tap opens nothing.
        assertEquals(View.INVISIBLE, markOf(list, 0));
        shadowOf(list).performItemClick(0);
        TestSupport.idle(200);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
