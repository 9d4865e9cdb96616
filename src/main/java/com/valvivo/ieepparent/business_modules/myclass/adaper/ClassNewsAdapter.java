/*
 * Shows a feed of class posts in a RecyclerView using three row kinds: ordinary posts with an
 * image grid, video posts with a thumbnail plus play and download buttons, and one trailing footer
 * row. getItemViewType picks the kind for each position, onCreateViewHolder inflates the matching
 * layout and holder, and onBindViewHolder fills it from the shared mDatas list. Each holder
 * registers its click handlers once, when it is built, and finds the post it is showing at click
 * time. Likes, comments and deletes change mDatas or a post's nested lists in place and then
 * redraw; server calls go through ClassViewModel, and their results reach the UI thread through
 * AsyncRefreshUIHelper.
 */
package com.valvivo.ieepparent.business_modules.myclass.adaper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvivo.core.log.UtilsLog;
import com.valvivo.core.net.OnAppRequestListener;
import com.valvivo.core.photo.imagescan.ImageScanActivity;
import com.valvivo.core.photo.imagescan.ImageScanHelper;
import com.valvivo.core.util.AppUtil;
import com.valvivo.core.video.videoplayer.PLVideoTextureActivity;
import com.valvivo.core.widget.CustomRecyclerViewAdapter;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.business_modules.myclass.ClassViewModel;
import com.valvivo.ieepparent.business_modules.myclass.activity.ContactInfoActivity;
import com.valvivo.ieepparent.business_modules.myclass.entity.ClassNew;
import com.valvivo.ieepparent.business_modules.myclass.entity.Comment;
import com.valvivo.ieepparent.business_modules.myclass.entity.Liker;
import com.valvivo.ieepparent.business_modules.myclass.entity.VideoDownload;
import com.valvivo.ieepparent.business_modules.myclass.fragment.ClassNewsFragment;
import com.valvivo.ieepparent.common.AppConfig;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.AsyncRefreshUIHelper;
import com.valvivo.ieepparent.common.SharedPreferencesHelper;
import com.valvivo.ieepparent.common.activity.BaseActivity;
import com.valvivo.ieepparent.common.entity.Account;
import com.valvivo.ieepparent.util.GlideUtil;
import com.valvivo.ieepparent.util.GrantHelper;
import com.valvivo.ieepparent.util.StringUtil;
import com.valvivo.ieepparent.util.UMShareHelper;

import java.util.List;

public class ClassNewsAdapter extends CustomRecyclerViewAdapter{
    private static final String TAG = "ClassNewsAdapter";
    /**
     * The list is kept as passed, not copied, so the caller that owns it and this adapter see the
     * same additions and removals, such as a deleted post or a new comment.
     */
    List<ClassNew> mDatas;
    Context context;
    /**
     * Receives the row actions this adapter cannot handle alone: opening the comment editor,
     * showing the choices for a tapped comment, and clearing the editor after a comment is sent.
     */
    ClassNewsFragment fragment;
    
    /**
     * View types for data rows; the footer row uses Integer.MIN_VALUE, so it cannot clash with
     * these.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_VIDEO = 1;

    /**
     * The context must be an Activity, and for deletes and comment errors a BaseActivity, because
     * later code casts it to those types.
     */
    public ClassNewsAdapter(Context context, List<ClassNew> mDatas, ClassNewsFragment fragment) {
        this.context = context;
        this.mDatas = mDatas;
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if(viewType==TYPE_ITEM){
            View  view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_news,null);
            // Inflating with no parent drops the layout params, so full width and wrap-content
            // height are set here by hand.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new MyViewHolder(view);
        }else if(viewType==TYPE_VIDEO){
            View  view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_news_video,null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            MyVideoViewHolder vh = new MyVideoViewHolder(view);
            holder = vh;
            // Video holders start activities and show toasts through this Activity reference. The
            // cast fails if the adapter was built with a context that is not an Activity.
            vh.context = (Activity) context;
        }else
        if(viewType==Integer.MIN_VALUE){
            // The footer is kept in the inherited footerView field so showFooterView and
            // hideFooterView can toggle it later. Until a footer row has been created, those calls
            // do nothing.
            footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_footerview,null);
            footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new FooterViewHolder(footerView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof MyViewHolder){
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            ClassNew classNew = mDatas.get(position);
            String uid = AppContext.getInstance().getCurrentUid();
            myViewHolder.tvName.setText(classNew.getRealname());
            myViewHolder.tvDate.setText(classNew.getDate());
            myViewHolder.tvContent.setText(classNew.getContent());
            // The comment counter is the size of the post's comment list, so it changes as soon as
            // sendComment appends a comment and the list is redrawn.
            myViewHolder.tvComment.setText(""+classNew.getComments().size());
            GlideUtil.loadCircleImage(classNew.getAvatar(), myViewHolder.ivAvatar);
            boolean haveLiked = false;
            List<Liker> likers = classNew.getLikers();
            // The like button's own text is the like count, shown even when the count is zero.
            myViewHolder.tvGoodIcon.setText(""+likers.size());
            if(likers.size()>0){
                myViewHolder.layoutGoods.setVisibility(View.VISIBLE);
                // Joins the likers' names with "、" after eight leading spaces; likers named A, B
                // and C give "        A、B、C". The same loop checks whether the current user is one
                // of them.
                StringBuilder stringBuilder = new StringBuilder("        ");
                for(int i=0;i<likers.size();i++){
                    stringBuilder.append(likers.get(i).getRealname());
                    if(i!=likers.size()-1)
                        stringBuilder.append("、");
                    if(uid.equals(likers.get(i).getUid())){
                        haveLiked = true;
                    }
                }
                myViewHolder.tvGoods.setText(stringBuilder);
            }else{
                myViewHolder.layoutGoods.setVisibility(View.GONE);
            }
            // Both states are set because holders are reused, and a row that was highlighted for
            // one post must not stay highlighted for the next.
            if(haveLiked){
                myViewHolder.tvGoodIcon.setSelected(true);
            }else{
                myViewHolder.tvGoodIcon.setSelected(false);
            }

            String ftype = classNew.getFtype();
            List<String> imgList = StringUtil.getStringList(classNew.getImgs());
            // The grid is hidden only when ftype is not "1" and the post has no images. For
            // example, ftype "2" with no images hides it, while ftype "1" with no images shows an
            // empty grid.
            if (!"1".equals(ftype) && imgList.size() == 0) {
                myViewHolder.gvImages.setVisibility(View.GONE);
            } else {
                myViewHolder.gvImages.setVisibility(View.VISIBLE);
                // A new grid adapter is built on every bind, so the grid always shows the images
                // of the post now bound to this row.
                GridImageAdapter adapter = new GridImageAdapter(context, imgList);
                myViewHolder.gvImages.setAdapter(adapter);
            }

            List<Comment> commentList = classNew.getComments();
            if (commentList.size() == 0) {
                myViewHolder.lvComments.setVisibility(View.GONE);
            } else {
                myViewHolder.lvComments.setVisibility(View.VISIBLE);
                // As with the grid, the comment list gets a new adapter on every bind.
                CommentsAdapter commentsAdapter = new CommentsAdapter(context, commentList);
                myViewHolder.lvComments.setAdapter(commentsAdapter);
            }

            //不是自己发布的，则不显示删除按钮
            if(classNew.getUid().equals(uid)){
                myViewHolder.ivDelete.setVisibility(View.VISIBLE);
            }else{
                myViewHolder.ivDelete.setVisibility(View.GONE);
            }
            // Every click handler in MyViewHolder reads the post back from this tag, so it must be
            // set on every bind or clicks would act on the previous post.
            myViewHolder.recyclerItem.setTag(classNew);
            // The last data row hides its divider, because the next row is the footer. For
            // example, with 5 posts the row at position 4 has no divider.
            if(position==mDatas.size()-1){
                myViewHolder.layoutDivider.setVisibility(View.GONE);
            }else{
                myViewHolder.layoutDivider.setVisibility(View.VISIBLE);
            }
        }else if( holder instanceof MyVideoViewHolder){
            MyVideoViewHolder myHolder = (MyVideoViewHolder) holder;
            // Video holders find their post by this stored index into mDatas, not through a tag,
            // so it must be refreshed on every bind.
            myHolder.positon = position;
            ClassNew classNew = mDatas.get(position);
            String uid = AppContext.getInstance().getCurrentUid();
            myHolder.tvName.setText(classNew.getRealname());
            myHolder.tvDate.setText(classNew.getDate());
            myHolder.tvContent.setText(classNew.getContent());
            myHolder.tvComment.setText(""+classNew.getComments().size());
            GlideUtil.loadCircleImage(classNew.getAvatar(), myHolder.ivAvatar);
            boolean haveLiked = false;
            List<Liker> likers = classNew.getLikers();
            myHolder.tvGoodIcon.setText(""+likers.size());
            if(likers.size()>0){
                myHolder.layoutGoods.setVisibility(View.VISIBLE);
                StringBuilder stringBuilder = new StringBuilder("        ");
                for(int i=0;i<likers.size();i++){
                    stringBuilder.append(likers.get(i).getRealname());
                    if(i!=likers.size()-1)
                        stringBuilder.append("、");
                    if(uid.equals(likers.get(i).getUid())){
                        haveLiked = true;
                    }
                }
                myHolder.tvGoods.setText(stringBuilder);
            }else{
                myHolder.layoutGoods.setVisibility(View.GONE);
            }
            if(haveLiked){
                myHolder.tvGoodIcon.setSelected(true);
            }else{
                myHolder.tvGoodIcon.setSelected(false);
            }

            List<Comment> commentList = classNew.getComments();
            if (commentList.size() == 0) {
                myHolder.lvComments.setVisibility(View.GONE);
            } else {
                myHolder.lvComments.setVisibility(View.VISIBLE);
                CommentsAdapter commentsAdapter = new CommentsAdapter(context, commentList);
                myHolder.lvComments.setAdapter(commentsAdapter);
            }

            //不是自己发布的，则不显示删除按钮
            if(classNew.getUid().equals(uid)){
                myHolder.ivDelete.setVisibility(View.VISIBLE);
            }else{
                myHolder.ivDelete.setVisibility(View.GONE);
            }
            // The thumbnail is loaded from the video address with a fixed query suffix appended,
            // and is drawn with rounded corners.
            GlideUtil.loadRoundCornerImage(classNew.getVideoid()+"?vframe/jpg/offset/1",myHolder.ivThumb);
            if(position==mDatas.size()-1){
                myHolder.layoutDivider.setVisibility(View.GONE);
            }else{
                myHolder.layoutDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty list gives no rows at all, not even a footer. Otherwise there is one extra row
        // for the footer, so 5 posts give 6 rows.
        return mDatas.size()==0?0:mDatas.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer; with 6 rows, position 5 is the footer and
        // positions 0 to 4 are posts. A post with ftype "3" is shown as a video, and every other
        // ftype as an ordinary post.
        if(position+1==getItemCount()){
            return Integer.MIN_VALUE;
        }else{
            String type = mDatas.get(position).getFtype();
            if("3".equals(type)){
                return TYPE_VIDEO;
            }
            return TYPE_ITEM;
        }
    }

    /**
     * Holder for the footer row; there is nothing to bind.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Looks up its views once and registers listeners that read the current post from the row
     * view's tag at click time. A reused holder therefore acts on whichever post was bound to it
     * last.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{

        private View recyclerItem;
        private TextView tvName;
        private TextView tvDate;
        private TextView tvContent;
        private TextView tvGoodIcon;
        private TextView tvComment;
        private ImageView ivAvatar;
        private ImageView ivDelete;
        private GridView gvImages;
        private final View layoutGoods;
        private final TextView tvGoods;
        private final ListView lvComments;
        private final LinearLayout layoutDivider;
        View iv_share;

        public MyViewHolder(View view) {
            super(view);
            recyclerItem = view;
            tvName = (TextView) view.findViewById(R.id.tv_class_news_name);
            tvDate = (TextView) view.findViewById(R.id.tv_class_news_date);
            tvContent = (TextView) view.findViewById(R.id.tv_class_news_content);
            tvGoodIcon = (TextView) view.findViewById(R.id.tv_class_news_good);
            tvComment = (TextView) view.findViewById(R.id.tv_class_news_comment);
            ivAvatar = (ImageView) view.findViewById(R.id.iv_class_news_avatar);
            ivDelete = (ImageView) view.findViewById(R.id.iv_class_news_delete);
            gvImages = (GridView) view.findViewById(R.id.gv_class_news_images);
            layoutGoods = view.findViewById(R.id.rlayout_classnews_goods);
            tvGoods = (TextView) view.findViewById(R.id.tv_classnews_goods);
            lvComments = (ListView) view.findViewById(R.id.lv_class_comments);
            layoutDivider = (LinearLayout)view.findViewById(R.id.divider);
            iv_share = view.findViewById(R.id.iv_share);

            // Opens the image viewer with the post's full image list and the index of the tapped
            // image; tapping the third image passes position 2.
            gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    ClassNew item = (ClassNew) recyclerItem.getTag();
                    Intent intent= new Intent(context,ImageScanActivity.class);
                    intent.putExtra("type",ImageScanHelper.SCANTYPE_SAVE);
                    intent.putExtra("imagelist", StringUtil.getStringList(item.getImgs()));
                    intent.putExtra("position",position);
                    intent.putExtra("savedir", AppConfig.DIR_IMAGE);
                    context.startActivity(intent);
                }
            });
            // Starts a new comment: the draft gets "-1" as its target uid, the post id, and the
            // current account's uid and name, then goes to the fragment's editor with a hint text.
            // No content is set here; sendComment later reads the content from the comment it is
            // given.
            tvComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClassNew item = (ClassNew) recyclerItem.getTag();
                    Account account = SharedPreferencesHelper.getAccount();
                    Comment comment = new Comment();
                    comment.setTouid("-1");
                    comment.setTwrid(item.getTwrid());
                    comment.setUid(account.getUid());
                    comment.setRealname(account.getRealname());
                    fragment.showEditFrame(comment, item, "写点什么吧");
                }
            });
            // Passes the tapped comment's index and its post to the fragment, which decides what
            // to offer for that comment.
            lvComments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    fragment.showSelector(position, (ClassNew) recyclerItem.getTag());
                }
            });
            // Opens the contact page of the person who wrote the post.
            ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ContactInfoActivity.class);
                    intent.putExtra("uid", ((ClassNew) recyclerItem.getTag()).getUid());
                    context.startActivity(intent);
                }
            });
            // Shares a link built from the post id and a key, with the post text as the
            // description.
            iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClassNew item = (ClassNew) recyclerItem.getTag();

                    String defaultUrl = "http://web.example/share/wx_share_twitter?id=%s&key=%s";

                    // The key is the MD5 of the post id followed by a fixed suffix, and it goes
                    // into the link next to the id.
                    String key = AppUtil.Md5(item.getTwrid()+ "YOUR_SHARE_KEY_SALT");
                    defaultUrl = String.format(defaultUrl, item.getTwrid(), key);
                    String defaultContent = item.getContent();
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.ieep);
                    String defaultTitle = "IEEP家长版";
                    Account account = Account.instance;
                    // With no account instance, the default title is kept. Otherwise the title
                    // joins the account's two name fields with the first 10 characters of the
                    // post, so a 25-character post is cut to 10 characters plus "...".
                    if(account!=null){
                        int len = item.getContent().length();
                        if(len>10){
                            len = 10;
                        }
                        defaultTitle = String.format("【%s】%s %s...",account.getKname(),account.getCname(),item.getContent().substring(0,len));
                    }

                    Log.d("share0",defaultTitle);
                    UMShareHelper.shareUrl(context,defaultTitle,defaultContent,defaultUrl,R.drawable.ieep);
                }
            });
            // Toggles the current user's like locally first. The loop removes the user's entry and
            // stops early, leaving i below size. If no entry is found, i ends equal to size and a
            // new liker is added. For example, with likers [u1, u2] and the current user u2, the
            // entry at i=1 is removed and nothing is added.
            tvGoodIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClassNew item = (ClassNew)recyclerItem.getTag();
                    List<Liker> likerList = item.getLikers();
                    int size = likerList.size();

                    int i=0;
                    //删除
                    for(i=0;i<size;i++){
                        Liker liker = likerList.get(i);
                        if(liker.getUid().equals(AppContext.getInstance().getCurrentUid())){
                            likerList.remove(liker);
                            break;
                        }
                    }
                    //增加
                    if(i==size){
                        Liker liker = new Liker();
                        Account account = SharedPreferencesHelper.getAccount();
                        liker.setRealname(account.getRealname());
                        liker.setUid(account.getUid());
                        liker.setTwrid(item.getTwrid());
                        likerList.add(liker);
                    }
                    // Redraws at once, so the count, the names and the highlight change before the
                    // server answers.
                    notifyDataSetChanged();

                    Account account = SharedPreferencesHelper.getAccount();
                    // The server call gets a null listener, so nothing here reacts to its answer
                    // and the local change stays as it is either way.
                    ClassViewModel.getInstance().likeornot(account.getRealname(),item.getTwrid(), null);
                }
            });
            // Asks for confirmation first; only the positive button sends the delete request.
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity) context).showDialog("确认删除这条动态？", "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ClassNew item = (ClassNew)recyclerItem.getTag();
                            ClassViewModel.getInstance().delTwitter(item.getTwrid(), new OnAppRequestListener() {
                                @Override
                                public void onAppRequest(final int code, final String message, final Object obj) {
                                    // The request's callback is moved to the UI thread before the
                                    // list is changed or a toast is shown. The server's message is
                                    // shown whether the delete worked or not.
                                    AsyncRefreshUIHelper.asyncRefresh(context, new AsyncRefreshUIHelper.OnRefreshUIListener() {
                                        @Override
                                        public void onRefresh(Context context) {
                                            if(code==0){
                                                UtilsLog.e(TAG,"动态删除成功");
                                                // Removes the post object captured when the delete
                                                // was confirmed, not a position, so other rows added
                                                // or removed in the meantime do not change which
                                                // post goes.
                                                mDatas.remove(item);
                                                notifyDataSetChanged();
                                            }else{
                                                UtilsLog.e(TAG,"动态删除失败");
                                            }
                                            ((BaseActivity)context).showToast(message);
                                        }
                                    });
                                }
                            });
                        }
                    }, null);

                }
            });
        }
    }

    /**
     * Same duties as MyViewHolder for video posts, but every handler finds its post through
     * positon, which onBindViewHolder sets on each bind.
     */
    class MyVideoViewHolder extends RecyclerView.ViewHolder{
        public Activity context;
        int positon;
        private TextView tvName;
        private TextView tvDate;
        private TextView tvContent;
        private TextView tvGoodIcon;
        private TextView tvComment;
        private ImageView ivAvatar;
        private ImageView ivDelete;
        private final View layoutGoods;
        private final TextView tvGoods;
        private final ListView lvComments;
        private final ImageView ivThumb;
        private final ImageView ivPlay;
        private final LinearLayout layoutDivider;
        View iv_share;
        View v_download;
        public MyVideoViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_class_news_name);
            tvDate = (TextView) view.findViewById(R.id.tv_class_news_date);
            tvContent = (TextView) view.findViewById(R.id.tv_class_news_content);
            tvGoodIcon = (TextView) view.findViewById(R.id.tv_class_news_good);
            tvComment = (TextView) view.findViewById(R.id.tv_class_news_comment);
            ivAvatar = (ImageView) view.findViewById(R.id.iv_class_news_avatar);
            ivDelete = (ImageView) view.findViewById(R.id.iv_class_news_delete);
            layoutGoods = view.findViewById(R.id.rlayout_classnews_goods);
            tvGoods = (TextView) view.findViewById(R.id.tv_classnews_goods);
            lvComments = (ListView) view.findViewById(R.id.lv_class_comments);
            ivThumb = (ImageView) view.findViewById(R.id.iv_video_thumbnail);
            ivPlay = (ImageView) view.findViewById(R.id.iv_video_play);
            layoutDivider = (LinearLayout)view.findViewById(R.id.divider);
            iv_share = view.findViewById(R.id.iv_share);
            v_download = view.findViewById(R.id.iv_download);
            // INVISIBLE hides the comment button but keeps its space in the layout, and no click
            // listener is set for it, so comments cannot be started from a video row.
            tvComment.setVisibility(View.INVISIBLE);
            // Opens the video player with the post's video id as the path and 0 for both the
            // mediaCodec and liveStreaming extras.
            ivPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClassNew classNew = mDatas.get(positon);
                    Intent intent = new Intent(context, PLVideoTextureActivity.class);
                    intent.putExtra("videoPath", classNew.getVideoid());
                    intent.putExtra("mediaCodec", 0);
                    intent.putExtra("liveStreaming", 0);
                    context.startActivity(intent);
                }
            });

            lvComments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    fragment.showSelector(position, mDatas.get(positon));
                }
            });
            ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ContactInfoActivity.class);
                    intent.putExtra("uid", mDatas.get(positon).getUid());
                    context.startActivity(intent);
                }
            });
            // Only one download may run at a time; while VideoDownload reports one in progress, a
            // toast is shown and nothing starts.
            v_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClassNew classNew = mDatas.get(positon);
                    if(VideoDownload.instance.isDownloading()){
                        Toast.makeText(context,"同一时间只能下载一个视频",Toast.LENGTH_SHORT).show();
                    }else{
                        // The download starts only when checkStorage returns true. It is called
                        // with request code 1001 and a reason label; on false, nothing starts
                        // here.
                        if(GrantHelper.checkStorage(1001, context, "下载视频")){
                            VideoDownload.instance.downloadUrl(classNew.getVideoid());
                            Toast.makeText(context,"开始下载",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // Builds the same link, key and title as the share handler of ordinary posts, but
            // takes the post from mDatas by the stored index.
            iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClassNew item = mDatas.get(positon);

                    String defaultUrl = "http://web.example/share/wx_share_twitter?id=%s&key=%s";
                    String key = AppUtil.Md5(item.getTwrid()+ "YOUR_SHARE_KEY_SALT");
                    defaultUrl = String.format(defaultUrl, item.getTwrid(), key);

                    String defaultContent = item.getContent();
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.ieep);
                    String defaultTitle = "IEEP家长版";
                    Account account = Account.instance;
                    if(account!=null){
                        int len = item.getContent().length();
                        if(len>10){
                            len = 10;
                        }
                        defaultTitle = String.format("【%s】%s %s...",account.getKname(),account.getCname(),item.getContent().substring(0,len));
                    }

                    Log.d("share0",defaultTitle);
                    UMShareHelper.shareUrl(context,defaultTitle,defaultContent,defaultUrl,R.drawable.ieep);
                }
            });
            // Same local like toggle and redraw as in ordinary rows, followed by a server call
            // whose answer is ignored.
            tvGoodIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClassNew item = mDatas.get(positon);
                    List<Liker> likerList = item.getLikers();
                    int size = likerList.size();

                    int i=0;
                    //删除
                    for(i=0;i<size;i++){
                        Liker liker = likerList.get(i);
                        if(liker.getUid().equals(AppContext.getInstance().getCurrentUid())){
                            likerList.remove(liker);
                            break;
                        }
                    }
                    //增加
                    if(i==size){
                        Liker liker = new Liker();
                        Account account = SharedPreferencesHelper.getAccount();
                        liker.setRealname(account.getRealname());
                        liker.setUid(account.getUid());
                        liker.setTwrid(item.getTwrid());
                        likerList.add(liker);
                    }
                    notifyDataSetChanged();

                    Account account = SharedPreferencesHelper.getAccount();
                    ClassViewModel.getInstance().likeornot(account.getRealname(),item.getTwrid(), null);
                }
            });
            // Same confirm, delete, then remove-and-redraw flow as in ordinary rows. The post is
            // read by index when the user confirms.
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity)context).showDialog("确认删除这条动态？", "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ClassNew item = mDatas.get(positon);
                            ClassViewModel.getInstance().delTwitter(item.getTwrid(), new OnAppRequestListener() {
                                @Override
                                public void onAppRequest(final int code, final String message, final Object obj) {
                                    AsyncRefreshUIHelper.asyncRefresh(context, new AsyncRefreshUIHelper.OnRefreshUIListener() {
                                        @Override
                                        public void onRefresh(Context context) {
                                            if(code==0){
                                                UtilsLog.e(TAG,"动态删除成功");
                                                mDatas.remove(item);
                                                notifyDataSetChanged();
                                            }else{
                                                UtilsLog.e(TAG,"动态删除失败");
                                            }
                                            ((BaseActivity)context).showToast(message);
                                        }
                                    });
                                }
                            });
                        }
                    }, null);

                }
            });
        }
    }
    /**
     * Unlike likes, a comment is added to the list only after the server accepts it. On code 0,
     * the returned object is cast to Comment and appended to the post's comments, the list is
     * redrawn and the editor is cleared. On failure, the editor keeps its text and the server's
     * message is shown.
     */
    public void sendComment(final Comment comment, final ClassNew classNew){

        ClassViewModel.getInstance().sendComment(comment.getTouid(), comment.getTwrid(), comment.getContent(), new OnAppRequestListener() {
            @Override
            public void onAppRequest(final int code, final String message, final Object obj) {
                // Runs the result handling on the UI thread, because it changes the adapter's data
                // and views.
                AsyncRefreshUIHelper.asyncRefresh(context, new AsyncRefreshUIHelper.OnRefreshUIListener() {
                    @Override
                    public void onRefresh(Context context) {
                        if(code==0){
                            UtilsLog.e(TAG,"评论成功");
                            Comment newComment = (Comment) obj;
                            classNew.getComments().add(newComment);
                            notifyDataSetChanged();
                            fragment.clearEditText();
                        }else{
                            UtilsLog.e(TAG,"评论失败");
                            ((BaseActivity)context).showToast(message);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void showFooterView() {
        if(footerView!=null)
            footerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFooterView() {
        if(footerView!=null)
            footerView.setVisibility(View.GONE);
    }
}
