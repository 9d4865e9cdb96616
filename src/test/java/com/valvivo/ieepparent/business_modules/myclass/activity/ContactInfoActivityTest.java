/*
 * Opens ContactInfoActivity for a given uid and reads its rows as name=info pairs, skipping the
 * header row. For teacher 4001 the test checks call and SMS, each chosen from the phone row's menu
 * and confirmed in a second dialog, and the health record link. Teacher 4002 has no phone, so
 * choosing call only toasts. Parent 3002 gets no health record row.
 */
package com.valvivo.ieepparent.business_modules.myclass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.TestSupport;
import com.valvivo.ieepparent.business_modules.me.entity.MeInfoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactInfoActivityTest {

    private static ListView open(String uid) {
        ContactInfoActivity activity = Robolectric.buildActivity(ContactInfoActivity.class,
                new Intent().putExtra("uid", uid)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_contact_info);
        // The contact loads after setup, so the test waits until the list has more than the header
        // row.
        TestSupport.waitFor("the contact", () -> list.getAdapter().getCount() > 1);
        return list;
    }

    /** "name=info" of each row below the header. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Starting at 1 skips the header row at position 0.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            MeInfoItem item = (MeInfoItem) list.getAdapter().getItem(i);
            rows.add(item.getName() + "=" + item.getInfo());
        }
        return rows;
    }

    /** Taps the phone row, picks call (0) or SMS (1) from the chooser. */
    private static void contactBy(ListView list, int which) {
        // Position 4 is the phone row, counting the header at 0 followed by gender, account and
        // birthday.
        shadowOf(list).performItemClick(4);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        // Idling lets the chosen action run and post its dialog or toast before the caller
        // inspects it.
        TestSupport.idle(50);
    }

    @Test
    public void teacherDetailsOfferCallAndSmsWithConfirmationAndTheHealthRecord() {
        TestSupport.signIn();
        ListView list = open("4001");
        assertEquals("张老师", ((TextView) list.getRootView().findViewById(R.id.tv_contact_info_name)).getText().toString());
        assertEquals("[性别=女, 账号=t_zhang, 生日=1992-03-08, 联系电话=13900000001, 健康档案=]", rows(list).toString());

        contactBy(list, 0);
        // Calling goes through a confirmation dialog, and only its positive button starts the call
        // intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent call = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());

        contactBy(list, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent sms = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000001", sms.getDataString());

        // Row 5 is the health record, which opens a web URL with the child's cid 2001 and the
        // teacher's touid 4001.
        shadowOf(list).performItemClick(5);
        String url = TestSupport.nextStarted().getStringExtra("url");
        assertTrue(url, url.startsWith("http://web.example/health/child?cid=2001&touid=4001&ieep_secret="));
    }

    @Test
    public void genderTextNoNumberAndNoHealthRecordForParents() {
        TestSupport.signIn();
        ListView teacher = open("4002");
        assertEquals("[性别=男, 账号=t_liu, 生日=1985-07-21, 联系电话=, 健康档案=]", rows(teacher).toString());
        contactBy(teacher, 0);
        // With an empty phone number, choosing call shows this toast instead of starting a call.
        assertEquals("该用户没有填写手机号码，抱歉", ShadowToast.getTextOfLatestToast());

        // The parent's list stops at the phone row, with no health record row.
        assertEquals("[性别=男, 账号=13800000002, 生日=1988-11-02, 联系电话=13800000002]", rows(open("3002")).toString());
    }
}
