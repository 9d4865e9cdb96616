/*
 * Shows a post's comments as plain TextViews, one per comment, built and styled in code rather
 * than inflated. getView creates the TextView and its ViewHolder only when no recycled view is
 * passed in, then lets the holder render the comment. The sender name is colored, and for replies
 * so is the target name, followed by the comment content.
 */
package com.valvivo.ieepparent.business_modules.myclass.adaper;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.business_modules.myclass.entity.Comment;
import com.valvivo.ieepparent.util.ScreenSizeHolder;

import java.util.List;

/**
 * 功能：班级动态的评论列表
 * 评论列表采用的是TextView
 */
public class CommentsAdapter extends BaseAdapter {

    private static final String TAG = "CommentsAdapter";
    /**
     * 上下文环境
     */
    Context context;
    /**
     * 数据源
     */
    List<Comment> mDatas;

    public CommentsAdapter(Context context, List<Comment> mDatas) {
        this.context = context;
        this.mDatas = mDatas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            TextView textView = new TextView(context);
            textView.setTextColor(context.getResources().getColor(R.color.common_text2));
            // Text size is in raw pixels scaled to screen width; a 1080 px wide screen gives 1080
            // × 0.0386 ≈ 41.7 px.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (ScreenSizeHolder.screenWidth * 0.0386));
            view = textView;
            // The holder is stored as the tag, so recycled views skip creation and go straight to
            // setData.
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Comment comment = mDatas.get(position);
        viewHolder.setData(comment);
        return view;
    }

    /**
     * 转成TextView
     */
    class ViewHolder {
        private TextView tvComment;

        public ViewHolder(View view) {
            this.tvComment = (TextView) view;
        }

        public void setData(Comment comment) {
            String name = comment.getRealname();
            String toName = comment.getTorealname();
            String touid = comment.getTouid();
            // A comment counts as a reply only when touid is not "-1" and the target name is not
            // blank; toName must be non-null here because trim is called on it.
            if (!"-1".equals(touid) && !"".equals(toName.trim())) {
                String fullComment = name + "回复" + toName + "：" + comment.getContent();
                SpannableStringBuilder ssb = new SpannableStringBuilder(fullComment);
                // The sender span runs from 0 to name.length(); exclusive at both ends, so text
                // inserted at its edges is not colored.
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#284767")), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The target name is located right after the sender name and "回复". For
                // example, "A回复B：hi" highlights 0..1 for A and 3..4 for B.
                int start = name.length() + "回复".length();
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#284767")), start, start+toName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvComment.setText(ssb);
            } else {
                // Non-reply form is "name：content", for example "A：hi", with only indices 0..1
                // colored.
                String fullComment = name+ "：" + comment.getContent();
                SpannableStringBuilder ssb = new SpannableStringBuilder(fullComment);
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#284767")), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvComment.setText(ssb);
            }
        }
    }
}
