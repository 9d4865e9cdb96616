/*
 * Starts EditorActivity for a result as a caller would, with SRC_TEXT as the starting text, and
 * checks both exits. Saving returns the edited text as DST_TEXT with RESULT_OK. Cancelling through
 * the left button or the back key asks for confirmation first.
 */
package com.valvivo.core.tool.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.valvivo.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    private static EditorActivity open(Activity caller, String text) {
        Intent intent = new Intent(caller, EditorActivity.class);
        intent.putExtra(TextEditorHelper.SRC_TEXT, text);
        caller.startActivityForResult(intent, 3);
        // The intent is taken from the caller's shadow, so the editor receives exactly what
        // startActivityForResult sent.
        return Robolectric.buildActivity(EditorActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void editsTheTextAndAsksBeforeCancelling() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        EditorActivity editor = open(caller, "小明");
        EditText content = editor.findViewById(R.id.et_content);
        assertEquals("小明", content.getText().toString());
        content.setText("小明同学");
        editor.findViewById(R.id.navigation_right_tv).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("小明同学", shadowOf(editor).getResultIntent().getStringExtra(TextEditorHelper.DST_TEXT));

        editor = open(caller, "小明");
        // The negative button keeps the editor open; the back key then shows the same question,
        // and its positive button closes the editor with RESULT_CANCELED.
        editor.findViewById(R.id.navigation_left_tv).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否要取消此次编辑吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dialog button clicks post their work to the main looper, so it is run before isFinishing
        // is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }
}
