/*
 * Tests the personal details screen for user 3001, whose record is held in the gateway state. Rows
 * 1 to 4 show name, gender, birthday and phone. Row 1 is changed through the text editor, row 2
 * through a gender dialog, and row 0 through the image chooser. The answer helper feeds each
 * screen a prepared result, and every change is checked both on screen and in the gateway record.
 * Finally the in-memory account is cleared and reloaded from shared preferences to show the edits
 * were also saved on the device.
 */
package com.valvivo.ieepparent.business_modules.me.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ListView;

import com.valvivo.core.photo.imagechooser.ImageChooserHelper;
import com.valvivo.core.photo.imagechooser.imageloader.ImageFolderActivity;
import com.valvivo.core.tool.editor.EditorActivity;
import com.valvivo.core.tool.editor.TextEditorHelper;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.TestSupport;
import com.valvivo.ieepparent.business_modules.me.entity.MeInfoItem;
import com.valvivo.ieepparent.common.SharedPreferencesHelper;
import com.valvivo.ieepparent.common.entity.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import stub.gateway.GatewayServer;
import stub.gateway.GatewayState;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeInfoActivityTest {

    private static String info(ListView list, int row) {
        return ((MeInfoItem) list.getAdapter().getItem(row)).getInfo();
    }

    /** Taps a row and answers the screen it starts with the given result. */
    private static Intent answer(Activity activity, ListView list, int row, Intent result) {
        shadowOf(list).performItemClick(row);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        return started.intent;
    }

    /** A plain picture in the phone's storage. */
    private static String picture() throws Exception {
        // A 40 by 40 red PNG in the app's external files directory, small enough that its width
        // can later be checked on the uploaded bytes.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "avatar.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void detailsAreEditedThroughTheEditorTheGenderChoiceAndTheAvatarUpload() throws Exception {
        GatewayServer gateway = TestSupport.signIn();
        GatewayState.User me = gateway.state().user("3001");
        Activity activity = Robolectric.buildActivity(MeInfoActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_me_info);
        assertEquals("[王小明妈妈, 女, 1990-05-12, 13800000001]",
                "[" + info(list, 1) + ", " + info(list, 2) + ", " + info(list, 3) + ", " + info(list, 4) + "]");

        // The editor receives the current name as SRC_TEXT, and the answer returns the new one as
        // DST_TEXT.
        Intent editor = answer(activity, list, 1, new Intent().putExtra(TextEditorHelper.DST_TEXT, "王妈妈"));
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("王小明妈妈", editor.getStringExtra(TextEditorHelper.SRC_TEXT));
        // The name is saved through the gateway before the row updates, so the test polls until
        // the row reads the new name.
        TestSupport.waitFor("the name saved", () -> "王妈妈".equals(info(list, 1)));
        assertEquals("王妈妈", me.realname);

        shadowOf(list).performItemClick(2);
        // The first dialog item is 男, which the gateway record then stores as gender "3".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestSupport.waitFor("the gender saved", () -> "男".equals(info(list, 2)));
        assertEquals("3", me.gender);
        // The name is checked again to show that saving the gender did not overwrite the earlier
        // edit.
        assertEquals("王妈妈", me.realname);

        Intent chooser = answer(activity, list, 0, new Intent().putExtra(ImageChooserHelper.CHOOSE_IMAGES, picture()));
        assertEquals(ImageFolderActivity.class.getName(), chooser.getComponent().getClassName());
        // The wait ends once row 0 shows the record's avatar and that avatar no longer ends in
        // /avatar/3001.png, meaning a new URL was stored.
        TestSupport.waitFor("the avatar saved", () -> me.avatar.equals(((MeInfoItem) list.getAdapter().getItem(0)).getAvatar())
                && !me.avatar.endsWith("/avatar/3001.png"));
        // Removing the image host prefix leaves the key under which the gateway keeps the uploaded
        // bytes.
        String key = me.avatar.substring("http://ieep-img.example".length());
        byte[] uploaded = gateway.state().uploads.get(key);
        // A decoded width of 40 shows that the upload holds the picture written above.
        assertEquals(40, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());

        // Clearing Account.instance makes getAccount read the stored copy, so the values come from
        // preferences, not memory.
        Account.instance = null;
        Account kept = SharedPreferencesHelper.getAccount();
        assertEquals("王妈妈|3|" + me.avatar, kept.getRealname() + "|" + kept.getGender() + "|" + kept.getAvatar());
    }
}
