/*
 * Overlay layout that shows a loading GIF and a message over another view. bindView must run
 * first: it copies the target's position and size and adds this layout to the target's parent. It
 * also sizes the image and text from the screen width and starts the GIF, leaving the overlay
 * hidden. showView then makes the overlay visible and picks which children show.
 */
package com.valvivo.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valvivo.core.R;
import com.valvivo.core.util.AppUtil;

public class MyLoadingLayout extends RelativeLayout{
    private TextView tvMessage;
    private ImageView imageView;
    /**
     * Read once in the constructor and used to size the image and text in bindView.
     */
    private final int screenWidth;

    /**
     * Equals TYPE_SHOW_LOADING | TYPE_SHOW_MESSAGE (0x01 | 0x02), but showView matches the three
     * values exactly rather than as bits.
     */
    public static final int TYPE_SHOW_ALL = 0x03;
    public static final int TYPE_SHOW_LOADING = 0x01;
    public static final int TYPE_SHOW_MESSAGE = 0x02;

    public MyLoadingLayout(Context context) {
        this(context,null);
    }

    public MyLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.core_loading_view, this, true);
        tvMessage = (TextView) findViewById(R.id.tv_loading);
        imageView = (ImageView) findViewById(R.id.iv_loading);
        screenWidth = AppUtil.getScreenWidth(context);
    }

    /**
     * 自定义layout显示（显示加载，显示消息，两者均显示）
     * @param showType
     * @param msg
     */
    public void showView(int showType,CharSequence msg) {
        this.setVisibility(View.VISIBLE);
        // An unlisted showType still makes the layout visible and sets the text, but leaves both
        // children as they were.
        switch (showType) {
            case TYPE_SHOW_LOADING:
                imageView.setVisibility(View.VISIBLE);
                tvMessage.setVisibility(View.GONE);
                break;
            case TYPE_SHOW_MESSAGE:
                imageView.setVisibility(View.GONE);
                tvMessage.setVisibility(View.VISIBLE);
                break;
            case TYPE_SHOW_ALL:
                imageView.setVisibility(View.VISIBLE);
                tvMessage.setVisibility(View.VISIBLE);
                break;
        }
        tvMessage.setText(msg);
    }

    /**
     * 把自定义的layout布局绑定到view上面
     * @param view
     * @param msg
     */
    public void bindView(View view, String msg) {
        // A null target leaves the overlay unattached and changes nothing.
        if(view != null) {
            int width = view.getWidth();
            int height = view.getHeight();
            setX(view.getX());
            setY(view.getY());
            // The target's parent must be a FrameLayout, or the cast below throws
            // ClassCastException; the size is read at call time, so a target not yet laid out
            // gives 0 by 0.
            this.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            ((FrameLayout)(view.getParent())).addView(this);
            this.setVisibility(View.GONE);//初始设置为隐藏

            //动画图大小、文字大小自适应
            imageView.getLayoutParams().width = (int) (screenWidth * 0.07);
            imageView.getLayoutParams().height = (int) (screenWidth * 0.07);
            tvMessage.setText(msg);
            // Text size in pixels: 1080 * 0.0386 = about 41.7 px on a 1080 px wide screen.
            tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.0386F);

            RequestOptions options = new RequestOptions();
            Glide.with(getContext().getApplicationContext())
                    .asGif()
                    .load(R.drawable.core_icon_loading)
                    .apply(options)
                    .into(imageView);
        }
    }
}
