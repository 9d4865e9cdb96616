/*
 * A settings fragment that shows the signed-in user's name and a menu list. It also offers a
 * logout button. onCreateView binds the views and calls init, which picks a six-item or four-item
 * menu from the account's dict_urls "is_mc" flag. Item clicks are dispatched by display name,
 * either to activities or to in-app web pages. onResume refreshes the name each time the fragment
 * returns to view. Logout clears session state and opens the login screen.
 */
package com.valvivo.ieepparent.business_modules.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valvivo.core.log.UtilsLog;
import com.valvivo.core.util.AppManager;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.business_modules.me.activity.AboutUsActivity;
import com.valvivo.ieepparent.business_modules.me.activity.AccountSafeActivity;
import com.valvivo.ieepparent.business_modules.me.activity.MeInfoActivity;
import com.valvivo.ieepparent.business_modules.me.adapter.MeAdapter;
import com.valvivo.ieepparent.business_modules.me.entity.MeItem;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.DbHelper;
import com.valvivo.ieepparent.common.RecyclerViewOnItemClickLitener;
import com.valvivo.ieepparent.common.SharedPreferencesHelper;
import com.valvivo.ieepparent.common.activity.BaseActivity;
import com.valvivo.ieepparent.common.entity.Account;
import com.valvivo.ieepparent.common.fragment.BaseFragment;
import com.valvivo.ieepparent.login.LoginActivity;
import com.valvivo.ieepparent.login.LoginViewModel;
import com.valvivo.ieepparent.util.WebViewUtil;

import java.util.ArrayList;
import java.util.List;

public class MeFragment extends BaseFragment {
    public static final String TAG = "MeFragment";

    private TextView tvName;
    private TextView tvTitle;

    private RecyclerView recyclerView;
    private Button btnLogout;

    /**
     * Replaced on every onResume from the stored account rather than kept from creation.
     */
    private Account account;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        UtilsLog.e(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_me, container, false);
        tvName = (TextView) rootView.findViewById(R.id.tv_me_name);
        tvTitle = (TextView) rootView.findViewById(R.id.navigation_title);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        btnLogout = (Button) rootView.findViewById(R.id.btn_logout);

        // Must run after the findViewById calls, because init writes to tvTitle, recyclerView and
        // btnLogout.
        init();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here means a name edited on another screen shows up when the user comes back.
        account = SharedPreferencesHelper.getAccount();
        tvName.setText(account.getRealname());
    }

    private void init() {
        tvTitle.setText("设置");
        // Declared final so the click listener can index it; list positions match adapter rows
        // one-to-one.
        final List<MeItem> choices = new ArrayList<MeItem>();
        // When Account.instance or its dict_urls is null, or is_mc is anything but "1", the list
        // stays empty and the default menu below is used.
        if (Account.instance!=null&&Account.instance.dict_urls != null) {
            // accounts flagged "is_mc" get the extended menu
            String is_mc = Account.instance.dict_urls.get("is_mc");
            if (is_mc != null && is_mc.equals("1")) {
                choices.add(new MeItem(R.drawable.me_icon_detail, "详细资料", null));
                choices.add(new MeItem(R.drawable.health_file, "健康档案", null));
                choices.add(new MeItem(R.drawable.health_notify, "健康叮嘱", null));
                choices.add(new MeItem(R.drawable.log_leave, "请假登记", null));
                choices.add(new MeItem(R.drawable.me_icon_safty, "账号安全", null));
                choices.add(new MeItem(R.drawable.me_icon_about, "关于IEEP", null));
            }
        }
        // The fallback menu has four items, with no health-notice or leave entries, and uses a
        // different health-file icon.
        if(choices.size()==0){
            choices.add(new MeItem(R.drawable.me_icon_detail, "详细资料", null));
            choices.add(new MeItem(R.drawable.me_icon_healthdetail, "健康档案", null));
            choices.add(new MeItem(R.drawable.me_icon_safty, "账号安全", null));
            choices.add(new MeItem(R.drawable.me_icon_about, "关于IEEP", null));
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        final MeAdapter adapter = new MeAdapter(getActivity(), choices);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Dispatch compares against the same literal names used to build the menu, so
                // renaming an item means changing both places.
                MeItem meItem = choices.get(position);
                if (meItem.getName().equals("详细资料")) {
                    ((BaseActivity) getActivity()).openActivity(MeInfoActivity.class);

                } else if (meItem.getName().equals("健康档案")) {
                    // The health page URL comes from the "p_health_url" preference, defaulting to
                    // an empty string when unset.
                    WebViewUtil.getInstance().openWebBrowser(getActivity(),
                            SharedPreferencesHelper.getInstance(AppContext.getInstance()).getString("p_health_url",
                                    ""),
                            null);

                }else if (meItem.getName().equals("健康叮嘱")) {
                    // This item exists only in the extended menu, whose creation required
                    // dict_urls to be non-null. A missing or empty URL makes the tap do nothing.
                    String url = Account.instance.dict_urls.get("health_exhort_url");
                    if (url!=null&&url.length()>0) {
                        WebViewUtil.getInstance().openWebBrowser(getActivity(),
                                url,
                                null);
                    }
                }else if (meItem.getName().equals("请假登记")) {
                    // Same rule as the health-notice item: the tap is ignored unless dict_urls
                    // supplies a non-empty "ask_leave_url".
                    String url = Account.instance.dict_urls.get("ask_leave_url");
                    if (url!=null&&url.length()>0) {
                        WebViewUtil.getInstance().openWebBrowser(getActivity(),
                               url,
                                null);
                    }
                }else if (meItem.getName().equals("账号安全")) {
                    ((BaseActivity) getActivity()).openActivity(AccountSafeActivity.class);

                } else if (meItem.getName().equals("关于IEEP")) {
                    ((BaseActivity) getActivity()).openActivity(AboutUsActivity.class);

                }
            }

            // Long presses are deliberately ignored.
            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes a null listener, so the logout request's result is not observed here.
                LoginViewModel.getInstance().logout(null);
                // Stores "0" as the user id in preferences to mark that nobody is signed in.
                SharedPreferencesHelper.getInstance(AppContext.getInstance()).setString("userid", "0");
                // Closes the database before the activities are torn down.
                DbHelper.closedb();

                // Finishes the tracked activities, then launches the login screen from this
                // fragment's activity.
                AppManager.getAppManager().finishAllActivity();
                ((BaseActivity) getActivity()).openActivity(LoginActivity.class);
            }


        });
    }
}
