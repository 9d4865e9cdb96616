/*
 * Reply bar view that inflates its own input and send button, checks the trimmed text on send and
 * hands non-empty text to an OnReplyListener, while the keyboard helpers show or hide the soft
 * input through the hosting activity. Every activity call casts the context to BaseActivity, so
 * the view must be hosted by one.
 */
package com.valvivo.ieepparent.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.common.activity.BaseActivity;

public class MyReplyLayout extends RelativeLayout {
    /**
     * Bound to the looper of the thread that builds the view.
     */
    private Handler handler = new Handler();
    private final EditText etComment;
    private final Button btnSend;

    public MyReplyLayout(Context context) {
        this(context, null);
    }

    public MyReplyLayout(Context context, AttributeSet attrs) {
        // 必须调用父类的构造
        super(context, attrs);
        // attachToRoot true adds the inflated views as children of this layout, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.fragment_reply, this, true);
        etComment = (EditText) findViewById(R.id.et_reply_comment);
        btnSend = (Button) findViewById(R.id.btn_reply_send);
        btnSend.setOnClickListener(onSendListener);
    }

    private OnClickListener onSendListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The text is not cleared on send; blank or whitespace-only input shows a toast and
            // never reaches the listener, and with no listener set a valid reply is dropped.
            String content = etComment.getText().toString().trim();
            if ("".equals(content)) {
                ((BaseActivity) getContext()).showToast("内容不能为空");
                return;
            }
            if (null != mOnReplyListener) {
                mOnReplyListener.onReply(content);
            }
        }
    };

    public void showKeyboard(String hint) {
        etComment.requestFocus();
        etComment.setHint(hint);
        // Posting runs the keyboard call on a later turn of the looper, after the current call and
        // its focus request have finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 显示键盘
                ((BaseActivity) getContext()).showSoftInput(etComment);
            }
        });
    }

    /**
     * Unlike hideKeyboard, this also clears the typed text.
     */
    public void resetKeyboard() {
        etComment.setText("");
        ((BaseActivity) getContext()).hideSoftInput(etComment);
    }

    public void hideKeyboard() {
        ((BaseActivity) getContext()).hideSoftInput(etComment);
    }

    private OnReplyListener mOnReplyListener;

    public void setOnReplyListener(OnReplyListener onReplyListener) {
        this.mOnReplyListener = onReplyListener;
    }

    public interface OnReplyListener {
        public void onReply(String content);
    }

}
