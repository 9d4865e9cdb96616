/*
 * Full-screen text editor. It fills an EditText from the caller's SRC_TEXT extra. The right
 * navigation button returns the edited text under DST_TEXT with RESULT_OK. The left navigation
 * button and the back key both open a confirm-before-discarding dialog instead of closing at once.
 */
package com.valvivo.core.tool.editor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.core.BaseActivity;
import com.valvivo.core.R;

public class EditorActivity extends BaseActivity {
    private TextView tvTitle;
    private TextView tvLeft;
    private ImageView ivLeft;
    private TextView tvRight;
    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        init();
    }

    private void init() {
        tvTitle = (TextView) findViewById(R.id.navigation_title);
        tvLeft = (TextView) findViewById(R.id.navigation_left_tv);
        ivLeft = (ImageView) findViewById(R.id.navigation_left_iv);
        tvRight = (TextView) findViewById(R.id.navigation_right_tv);
        etContent = (EditText) findViewById(R.id.et_content);

        // The left navigation slot shows a text label instead of its icon. Tapping it goes through
        // onBackPressed, so cancel and back share the same confirmation.
        ivLeft.setVisibility(View.GONE);
        tvLeft.setVisibility(View.VISIBLE);
        tvLeft.setText("取消");
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("完成");
        tvTitle.setText("编辑内容");

        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The text is read when the button is tapped and is always returned as a String,
                // possibly empty.
                intent.putExtra(TextEditorHelper.DST_TEXT, etContent.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        String srcText = getIntent().getStringExtra(TextEditorHelper.SRC_TEXT);
        // Without the extra, the field keeps whatever content the layout gives it.
        if(srcText != null){
            etContent.setText(srcText);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back is consumed here, so it never reaches the default handling, which would finish
        // without asking.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // Only the first button's listener finishes, and it does so without calling setResult, so
        // the caller gets the default RESULT_CANCELED; null is passed for the second button.
        showDialog("是否要取消此次编辑吗？", "是", "否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                },
                null
        );
    }
}
