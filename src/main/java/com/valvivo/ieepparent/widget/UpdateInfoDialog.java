/*
 * Non-cancelable update prompt whose version, notes and button listeners must be set with
 * initData, and whose ignore option must be hidden with hideCheckbox, before the dialog is first
 * shown, because onCreate reads those fields once. When the dialog is cancelled with the checkbox
 * ticked, the version is saved under pass_update_version in shared preferences.
 */
package com.valvivo.ieepparent.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valvivo.core.log.UtilsLog;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.SharedPreferencesHelper;

public class UpdateInfoDialog extends AlertDialog {
    private static final String TAG = "UpdateInfoDialog";
    private String version;
    private String content;
    private View.OnClickListener updateListener;
    private View.OnClickListener cancelListener;

    public UpdateInfoDialog(Context context) {
        super(context);
        // With cancelable false the back key and outside touches do not dismiss it, so the cancel
        // listener below fires only through an explicit cancel call.
        setCancelable(false);
    }

    private TextView tvVersion;
    private TextView tvContent;
    private CheckBox checkbox;
    private TextView tvPass;
    private TextView tvCancel;
    private TextView tvUpdate;
    private boolean hidePass = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_info);

        this.tvVersion = (TextView) findViewById(R.id.tv_version);
        this.tvContent = (TextView) findViewById(R.id.tv_content);
        this.checkbox = (CheckBox) findViewById(R.id.checkbox);
        this.tvPass = (TextView) findViewById(R.id.tv_pass);
        this.tvCancel = (TextView) findViewById(R.id.tv_cancel);
        this.tvUpdate = (TextView) findViewById(R.id.tv_update);

        // append adds to whatever text the layout gives these views, so the version and notes
        // follow any label already there.
        tvVersion.append(version);
        tvContent.append(content);
        // Update and cancel clicks go straight to the caller's listeners; the dialog adds no
        // dismiss of its own, so those listeners must close it if needed.
        tvUpdate.setOnClickListener(updateListener);

        tvCancel.setOnClickListener(cancelListener);
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (checkbox.isChecked()) {
                    UtilsLog.e(TAG, "忽略版本：" + version);
                    SharedPreferencesHelper sprHelper = SharedPreferencesHelper.getInstance(AppContext.getInstance());
                    sprHelper.setString("pass_update_version", version);
                }
            }
        });
        //是否隐藏“忽略版本”选项
        if (hidePass) {
            checkbox.setVisibility(View.GONE);
            tvPass.setVisibility(View.GONE);
        }
    }

    public void initData(String version, String content, View.OnClickListener updateListener, View.OnClickListener cancelListener) {
        this.version = version;
        this.content = content;
        this.updateListener = updateListener;
        this.cancelListener = cancelListener;
    }

    public void hideCheckbox() {
        this.hidePass = true;
    }
}
