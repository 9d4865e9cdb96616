/*
 * Shows a blocking update screen. onCreate reads the new version and changelog from the launching
 * Intent's "appver" and "changelog" extras into one text view. The button opens a fixed download
 * address in whichever app handles the view action, and pressing back also finishes other
 * activities through the AppManager.
 */
package com.valvivo.ieepparent.appupdate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.core.util.AppManager;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.common.activity.BaseActivity;

/**
 * APK升级界面
 */
public class ForceUpdateActiviy extends BaseActivity {

    @ViewInject(R.id.force_upload_bt)
    Button btn_update;
    @ViewInject(R.id.tv_force_update_info)
    TextView tv_info;//显示版本更新说明

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update_activiy);

        // Fields marked with ViewInject stay null until this call. It comes after setContentView
        // so their ids can be found in the inflated layout.
        ViewUtils.inject(this);
        String version = getIntent().getStringExtra("appver");
        String changelog = getIntent().getStringExtra("changelog");
        tv_info.setText("");
        tv_info.append("版本已更新至" + version+"\n");
        tv_info.append("更新日志：\n");
        tv_info.append(changelog);
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri CONTENT_URI_BROWSERS = Uri.parse("http://download.example/p");
                intent.setData(CONTENT_URI_BROWSERS);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling has finished this screen, and calls
        // finishAllActivity on the shared AppManager.
        AppManager.getAppManager().finishAllActivity();
    }
}
