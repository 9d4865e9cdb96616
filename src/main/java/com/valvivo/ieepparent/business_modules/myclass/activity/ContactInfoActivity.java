/*
 * Shows one contact's profile. onCreate binds the views and calls init, which sets up the title
 * bar, an adapter over mDatas and a header holding the avatar and name. init then hides the list
 * behind a loading view and asks ClassViewModel for the contact whose id arrives in the "uid"
 * extra. A successful reply builds the rows into mDatas and reveals the list, while a failed one
 * only shows a toast. Tapping the phone row leads through dialogs to a call or SMS intent, and
 * tapping the health-record row opens a web page built from the loaded contactInfo.
 */
package com.valvivo.ieepparent.business_modules.myclass.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvivo.core.log.UtilsLog;
import com.valvivo.core.net.OnAppRequestListener;
import com.valvivo.core.widget.LoadingControlView;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.business_modules.me.adapter.MeInfoAdapter;
import com.valvivo.ieepparent.business_modules.me.entity.MeInfoItem;
import com.valvivo.ieepparent.business_modules.myclass.ClassViewModel;
import com.valvivo.ieepparent.business_modules.myclass.entity.ContactInfo;
import com.valvivo.ieepparent.common.AsyncRefreshUIHelper;
import com.valvivo.ieepparent.common.activity.BaseActivity;
import com.valvivo.ieepparent.util.GlideUtil;
import com.valvivo.ieepparent.util.WebViewUtil;

import java.util.ArrayList;

public class ContactInfoActivity extends BaseActivity {

    private static final String TAG = "ContactInfoActivity";

    private ListView lvContactInfo;
    private ArrayList<MeInfoItem> mDatas;
    private TextView tvTitle;
    private ImageView ivLeft;
    /**
     * Null until viewInfo succeeds; the click listener reads it only for the health-record row,
     * which exists only after that success.
     */
    private ContactInfo contactInfo;
    private LoadingControlView loadingControlView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);
        lvContactInfo = (ListView) findViewById(R.id.lv_contact_info);
        tvTitle = (TextView) findViewById(R.id.navigation_title);
        ivLeft = (ImageView) findViewById(R.id.navigation_left_iv);
        loadingControlView = (LoadingControlView) findViewById(R.id.loadingControlView);
        init();
    }

    private void init() {
        tvTitle.setText("详细资料");
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The adapter keeps this same list, so rows added to mDatas in the reply callback appear
        // once notifyDataSetChanged is called.
        mDatas = new ArrayList<MeInfoItem>();
        //查看详情数据源
        MeInfoAdapter adapter = new MeInfoAdapter(this, mDatas);
        lvContactInfo.setAdapter(adapter);
        lvContactInfo.setOnItemClickListener(onItemClickListener);
        ///添加头部
        View header = View.inflate(this, R.layout.block_contact_info_header, null);
        final ImageView ivAvatar = (ImageView) header.findViewById(R.id.iv_contact_info_header);
        final TextView tvName = (TextView) header.findViewById(R.id.tv_contact_info_name);
        // The header takes ListView position 0, which is why the click listener shifts every
        // position down by one to index mDatas.
        lvContactInfo.addHeaderView(header);

        // The list stays hidden, with the loading view shown instead, until a successful reply
        // makes it visible.
        lvContactInfo.setVisibility(View.GONE);
        loadingControlView.setData("努力加载中...", R.drawable.common_loading_anim);
        String touid = getIntent().getStringExtra("uid");

        ClassViewModel.getInstance().viewInfo(touid, new OnAppRequestListener() {
            @Override
            public void onAppRequest(int code, final String message, final Object obj) {
                AsyncRefreshUIHelper.asyncRefresh(ContactInfoActivity.this, new AsyncRefreshUIHelper.OnRefreshUIListener() {
                    @Override
                    public void onRefresh(Context context) {
                        // Code 0 is treated as success; any other code shows the returned message
                        // and leaves the list hidden.
                        if (code == 0) {
                            contactInfo = (ContactInfo) obj;
                            String gender = contactInfo.getGender();
                            // Gender "3" becomes 男 and "2" becomes 女; any other value, including
                            // null, is shown unchanged.
                            if ("3".equals(gender))
                                gender = "男";
                            else if ("2".equals(gender))
                                gender = "女";
                            mDatas.add(new MeInfoItem("性别", gender, null, false, false, false, true));
                            mDatas.add(new MeInfoItem("账号", contactInfo.getAccount(), null, false, false, false, true));
                            mDatas.add(new MeInfoItem("生日", contactInfo.getBirthday(), null, false, false, false, true));
                            mDatas.add(new MeInfoItem("联系电话", contactInfo.getTelephone(), null, false, true, false, true));
                            // The health-record row is appended only when the role is "2", so when
                            // present it is always the last row.
                            if ("2".equals(contactInfo.getRole()))
                                mDatas.add(new MeInfoItem("健康档案", "", null, false, true, false, false));
                            adapter.notifyDataSetChanged();
                            GlideUtil.loadCircleImage(contactInfo.getAvatar(), ivAvatar);
                            tvName.setText(contactInfo.getRealname());
                            lvContactInfo.setVisibility(View.VISIBLE);
                        } else {
                            showToast(message);
                        }
                        // Runs after both success and failure, so the loading view never stays up
                        // once a reply has been handled.
                        loadingControlView.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Order matters: in the dialog below, index 0 chooses calling and any other index chooses
     * messaging.
     */
    String[] phonedialog = {"打电话", "发短信"};

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UtilsLog.e(TAG, "position = " + position);
            // Position 0 is the header view, which has no entry in mDatas.
            if (position == 0) return;
            // Example: tapping position 4 reads mDatas index 3, which is the phone row (gender,
            // account and birthday come first).
            final MeInfoItem item = mDatas.get(position - 1);
            String name = item.getName();
            // Rows are matched by their label text, so these strings must stay identical to the
            // labels used when mDatas is built.
            if (name.equals("联系电话")) {
                showDialog("请选择联系方式",
                        phonedialog,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The number is checked only after a method is picked, so a
                                // contact without a number still shows the choice dialog before
                                // the toast.
                                if (item.getInfo() == null || item.getInfo().length() == 0) {
                                    showToast("该用户没有填写手机号码，抱歉");
                                } else {

                                    if (which == 0) {
                                        showDialog("打电话",
                                                "确定拨打电话吗？",
                                                "拨打",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // ACTION_CALL places the call directly rather than
                                                        // opening the dialer with the number filled in.
                                                        Uri uri = Uri.parse("tel:" + item.getInfo());
                                                        Intent intent = new Intent(Intent.ACTION_CALL, uri);
                                                        startActivity(intent);
                                                    }
                                                });
                                    } else {

                                        showDialog("发信息",
                                                "确定发送信息吗？",
                                                "发送",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Uri uri = Uri.parse("smsto:" + item.getInfo());
                                                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                                                        startActivity(intent);
                                                    }
                                                }
                                        );
                                    }
                                }

                                // Closes the choice dialog in every branch, including the case
                                // with no number.
                                dialog.dismiss();
                            }
                        },
                        -1);
            } else if (name.equals("健康档案")) {
                // The contact's uid is added to the health URL by plain concatenation with
                // "&touid=", with no encoding or check of the existing URL.
                WebViewUtil.getInstance().openWebBrowser(ContactInfoActivity.this, contactInfo.getChild_health_url() + "&touid=" + contactInfo.getUid(), null);
            }
        }
    };
}
