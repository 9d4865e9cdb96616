/*
 * Shows the class's posts in a RecyclerView, paged by a cursor. nextId starts at -1, each
 * successful response replaces it with the server's nextid, and 0 means no further page.
 * Pull-to-refresh and notifyNewsDataChanged reset the cursor, so the next successful response
 * clears the list before adding. Scrolling to the end loads the next page unless a request is in
 * flight. showEditFrame and showSelector share one PopupWindow field and lazily build the reply
 * box and the reply/delete selector. Network results are applied to the views through
 * AsyncRefreshUIHelper.
 */
package com.valvivo.ieepparent.business_modules.myclass.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.valvivo.core.log.UtilsLog;
import com.valvivo.core.net.OnAppRequestListener;
import com.valvivo.core.net.OnAppRequestListenerFriend;
import com.valvivo.core.widget.LoadingControlView;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.business_modules.myclass.ClassViewModel;
import com.valvivo.ieepparent.business_modules.myclass.HidingScrollListener;
import com.valvivo.ieepparent.business_modules.myclass.adaper.ClassNewsAdapter;
import com.valvivo.ieepparent.business_modules.myclass.entity.ClassNew;
import com.valvivo.ieepparent.business_modules.myclass.entity.Comment;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.AsyncRefreshUIHelper;
import com.valvivo.ieepparent.common.SharedPreferencesHelper;
import com.valvivo.ieepparent.common.activity.BaseActivity;
import com.valvivo.ieepparent.common.entity.Account;
import com.valvivo.ieepparent.common.fragment.BaseFragment;
import com.valvivo.ieepparent.widget.MyReplyLayout;

import java.util.ArrayList;

/**
 * 功能：班级动态：汇总，分页查询：下拉刷新/上拉加载更多
 */
public class ClassNewsFragment extends BaseFragment {

    private static final String TAG = "ClassNewsFragment";
    /**
     * Cursor sent for the first page; while nextId holds it, a successful response clears the list
     * before appending.
     */
    private static final int NEXTID_BEGIN = -1;
    /**
     * Cursor meaning the last page was reached; onLoadMore then shows a message instead of
     * requesting.
     */
    private static final int NEXTID_END = 0;

    /**
     * 加载控件
     */
    private LoadingControlView loadingControlView;
    /**
     * RecyclerView
     */
    private RecyclerView mRecyclerView;
    /**
     * SwipeRefreshLayout
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * 数据适配器
     */
    private ClassNewsAdapter mAdapter;
    /**
     * 页码
     */
    private int nextId = NEXTID_BEGIN;
    /**
     * 数据源
     */
    private ArrayList<ClassNew> news;
    /**
     * 组件 界面操作栏
     */
    private PopupWindow mPopupWindow;
    /**
     * 组件 快速回复
     */
    private MyReplyLayout layoutReply;
    /**
     * Comment being composed: set by showEditFrame and given its text when the reply box sends.
     */
    private Comment replyComment;
    /**
     * 评论操作选择栏（回复/删除/取消）
     */
    private View layoutSelector;

    private Button btnReply;

    private Button btnDelete;

    /**
     * True from the start of a request until its response is handled, on success or failure, so
     * scroll-triggered loads do not overlap.
     */
    private boolean mHasRequested;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_news, container, false);
        loadingControlView = (LoadingControlView) view.findViewById(R.id.loadingControlView);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        init();
        return view;
    }

    private void init() {
        //loading
        loadingControlView.setData("努力加载中...", R.drawable.common_loading_anim);
        //RecyclerView
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //动态数据
        news = new ArrayList<>();
        //adapter
        mAdapter = new ClassNewsAdapter(getActivity(), news, this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        //hide footer
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdapter.hideFooterView();
            }
        }, 500);

        //swipeRefreshLayout
        swipeRefreshLayout.setColorScheme(R.color.color1, R.color.color2, R.color.color3, R.color.color4);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                UtilsLog.e(TAG, "onRefresh");
                // Resetting the cursor makes the response replace the list instead of appending a
                // page.
                nextId = NEXTID_BEGIN;
                getData();
            }
        });
        //获取数据
        getData();
    }

    private void getData() {

        mHasRequested = true;
        // The current nextId is sent as the page cursor, and the nextid in the response becomes
        // the following one.
        ClassViewModel.getInstance().getGroupTwitters(nextId, new OnAppRequestListenerFriend() {
            @Override
            public void onAppRequestFriend(final int code, final String message, final Object obj, final int nextid) {
                AsyncRefreshUIHelper.asyncRefresh(getActivity(), new AsyncRefreshUIHelper.OnRefreshUIListener() {
                    @Override
                    public void onRefresh(Context context) {
                        if (code == 0) {
                            // On a first-page response the old items are dropped only after the
                            // request succeeds, so a failed refresh keeps the current list.
                            if (nextId == NEXTID_BEGIN) {
                                news.clear();
                            }
                            ArrayList<ClassNew> classNewList = (ArrayList<ClassNew>) obj;//班级动态列表
                            // An empty page leaves the items already shown; the empty-state view
                            // shows only when the list has no item at all.
                            if (classNewList == null || classNewList.size() == 0) {
                                mAdapter.notifyDataSetChanged();
                                if (news.isEmpty()) {
                                    loadingControlView.setVisibility(View.VISIBLE);
                                    loadingControlView.setData("暂无班级动态，快来发布第一条吧～", R.drawable.class_icon_news_nocontent, LoadingControlView.TYPE_IMAGE);
                                }
                            } else {
                                news.addAll(classNewList);
                                mAdapter.notifyDataSetChanged();
                                loadingControlView.setVisibility(View.GONE);
                            }
                            //更新nextId
                            nextId = nextid;
                        } else {
                            ((BaseActivity) context).showToast(message);
                            loadingControlView.setVisibility(View.GONE);
                        }
                        // These run on success and failure alike: they stop the spinner, unblock
                        // onLoadMore and hide the footer.
                        swipeRefreshLayout.setRefreshing(false);
                        mHasRequested = false;
                        mAdapter.hideFooterView();
                    }
                });
            }
        });
    }

    /**
     * 重新获取一遍本页所有的内容
     */
    public void notifyNewsDataChanged() {
        // Same reset as pull-to-refresh; all items are replaced once the first page arrives.
        nextId = NEXTID_BEGIN;
        getData();
    }

    /**
     * 点击 我要评论 之后
     *
     * @param comment
     * @param hint    软键盘提示 写点什么吧
     */
    public void showEditFrame(final Comment comment, final ClassNew classNew, String hint) {
        // The reply box and its listeners are built on first use and reused; later calls only swap
        // the target post and comment.
        if (layoutReply == null) {
            //需要的时候才创建
            layoutReply = new MyReplyLayout(getActivity());
            View layoutOuter = layoutReply.findViewById(R.id.view_popup_outside);
            layoutOuter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    layoutReply.hideKeyboard();
                    // Dismisses whichever popup mPopupWindow holds at that moment, because the
                    // selector also reassigns this field.
                    mPopupWindow.dismiss();
                }
            });
            layoutReply.setOnReplyListener(new MyReplyLayout.OnReplyListener() {
                @Override
                public void onReply(String msg) {
                    replyComment.setContent(msg);
                    // The listener is created only once, so the comment and the target ClassNew
                    // are read from what the latest call below stored.
                    ClassNew replyClassNew = (ClassNew) layoutReply.getTag();
                    mAdapter.sendComment(replyComment, replyClassNew);
                }
            });
        }
        // Both values must be stored before the popup appears, since onReply reads them when the
        // user sends.
        layoutReply.setTag(classNew);
        replyComment = comment;

        /**
         * 底部弹出键盘
         */
        BaseActivity activity = (BaseActivity) getActivity();
        // A popup is fetched from the activity on every call and given this content; the same
        // field is reused by showSelector.
        mPopupWindow = activity.getPopupWindow(BaseActivity.POPUPWINDOE_WRAP_CONTENT);
        mPopupWindow.setContentView(layoutReply);
        mPopupWindow.showAtLocation(mRecyclerView, Gravity.BOTTOM, 0, 0);
        mPopupWindow.update();

        // clearEditText sets the box GONE, so it is made visible again each time it is shown.
        layoutReply.setVisibility(View.VISIBLE);
        layoutReply.showKeyboard(hint);
    }

    /**
     * Requires that showEditFrame has run at least once; before that, layoutReply is null.
     */
    public void clearEditText() {
        //清空输入框并且隐藏软键盘
        layoutReply.resetKeyboard();
        //隐藏输入框和输入键盘
        layoutReply.setVisibility(View.GONE);
    }

    /**
     * 点击评论后，弹出两个按钮让用户选中，回复还是删除
     */
    public void showSelector(int index, final ClassNew classNew) {
        // index must be a valid position in the post's comment list, or get throws.
        final Comment comment = classNew.getComments().get(index);
        // The selector is inflated once; the cancel listener needs no per-call data, so it is
        // bound only here.
        if (layoutSelector == null) {
            layoutSelector = View.inflate(getActivity(), R.layout.block_class_news_commentclick, null);
            btnReply = (Button) layoutSelector.findViewById(R.id.btn_classnews_comment_reply);
            btnDelete = (Button) layoutSelector.findViewById(R.id.btn_classnews_comment_delete);
            Button btnCancel = (Button) layoutSelector.findViewById(R.id.btn_classnews_comment_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) getActivity()).hidePopWindow();
                }
            });
        }

        // Reply and delete listeners are rebound on every call because they capture this call's
        // comment and post.
        btnReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).hidePopWindow();

                //build a empty comment
                Account account = SharedPreferencesHelper.getAccount();
                // New empty comment addressed to the tapped comment's author, sent as the current
                // account, under the same twrid; its content is set when the user sends.
                Comment tmpComment = new Comment();
                tmpComment.setTouid(comment.getUid());
                tmpComment.setTorealname(comment.getRealname());
                tmpComment.setUid(account.getUid());
                tmpComment.setRealname(account.getRealname());
                tmpComment.setTwrid(comment.getTwrid());
                //show input area
                showEditFrame(tmpComment, classNew, "@" + comment.getRealname());
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletion is requested by the tapped comment's cmtid; the local list changes only
                // after the server answers.
                ClassViewModel.getInstance().delComment(comment.getCmtid(), new OnAppRequestListener() {
                    @Override
                    public void onAppRequest(final int code, final String message, Object obj) {

                        AsyncRefreshUIHelper.asyncRefresh(getActivity(), new AsyncRefreshUIHelper.OnRefreshUIListener() {
                            @Override
                            public void onRefresh(Context context) {
                                // Only on success is the comment removed from the post's list,
                                // matched by equals; the server message is toasted either way.
                                if (code == 0) {//删除成功
                                    classNew.getComments().remove(comment);
                                    // The adapter refresh and popup close are posted to run after
                                    // the current callback returns.
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAdapter.notifyDataSetChanged();
                                            ((BaseActivity) getActivity()).hidePopWindow();
                                        }
                                    });
                                }
                                ((BaseActivity) getActivity()).showToast(message);
                            }
                        });
                    }
                });
            }
        });


        // The user's own comments offer only delete; comments from others offer only reply.
        if (comment.getUid().equals(AppContext.getInstance().getCurrentUid())) {
            //可以删除
            btnReply.setVisibility(View.GONE);
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            //不可以删除
            btnReply.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.GONE);
        }

        BaseActivity activity = (BaseActivity) getActivity();
        mPopupWindow = activity.getPopupWindow(BaseActivity.POPUPWINDOE_WRAP_CONTENT);
        mPopupWindow.setContentView(layoutSelector);
        mPopupWindow.showAtLocation(mRecyclerView, Gravity.BOTTOM, 0, 0);
        mPopupWindow.update();

    }

    /**
     * Drives paging from scrolling: onLoadMore does the work, and the other callbacks only log.
     */
    HidingScrollListener mOnScrollListener = new HidingScrollListener() {
        @Override
        public void onHide() {
            UtilsLog.e(TAG, "onHide");
        }

        @Override
        public void onLoadMore() {
            UtilsLog.e(TAG, "onLoadMore");
            // While a request is in flight, further load-more events are ignored until the
            // response clears the flag.
            if (mHasRequested) return;
            // A cursor of 0 means the server has no further page, so only a message is shown and
            // nothing is requested.
            if (nextId == NEXTID_END) {//不能再加载更多啦！
                ((BaseActivity) getActivity()).showToast("没有更多了");
                mHasRequested = false;
                mAdapter.hideFooterView();
            } else {//继续加载
                // The footer is shown before requesting; the response handler hides it again.
                mAdapter.showFooterView();
                getData();
            }
        }

        @Override
        public void onShow() {
            UtilsLog.e(TAG, "onShow");
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            UtilsLog.e(TAG, "onScrollStateChanged");
            super.onScrollStateChanged(recyclerView, newState);
        }
    };
}
