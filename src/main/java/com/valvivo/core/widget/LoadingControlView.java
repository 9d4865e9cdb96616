/*
 * Custom RelativeLayout that shows an optional tip text and an optional animated or still image,
 * inflated from a fixed layout. Both setData methods apply the same text rule. The two-argument
 * form always loads the resource as a GIF, while the three-argument form picks GIF or plain image
 * by type.
 */
package com.valvivo.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.valvivo.core.R;

public class LoadingControlView extends RelativeLayout{
    private TextView tips_loading_msg;
    private ImageView imageView;

    public static final int TYPE_GIF = 0;//gif,使用glide加载
    public static final int TYPE_IMAGE = 1;//png,jpg等

    public LoadingControlView(Context context) {
        this(context,null);
    }

    public LoadingControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.core_block_loading_control, this, true);
        tips_loading_msg = (TextView) findViewById(R.id.tv_loading_control);
        imageView = (ImageView) findViewById(R.id.iv_loading_control);
    }

    /**
     * @param msg 提示文本
     * @param resId 前景图drawable的id
     */
    public void setData(String msg, int resId) {
        // Null, empty or whitespace-only text hides the label; otherwise the text is shown as
        // given, untrimmed.
        if(msg != null && !"".equals(msg.trim())) {
            tips_loading_msg.setVisibility(VISIBLE);
            tips_loading_msg.setText(msg);
        }else{
            tips_loading_msg.setVisibility(GONE);
        }
        // Resource id 0 means no image and hides the image view.
        if(resId != 0){
            imageView.setVisibility(VISIBLE);
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);  //磁盘缓存解码后的资源
            // Loading through the application context ties the request to the app's lifetime
            // rather than to the hosting activity's.
            Glide.with(getContext().getApplicationContext())
                    .asGif()
                    .load(resId)
                    .apply(options)
                    .into(imageView);
        }else{
            imageView.setVisibility(GONE);
        }
    }

    /**
     * @param msg 提示文本
     * @param resId 前景图drawable的id
     * @param type 图片类型
     */
    public void setData(String msg, int resId, int type) {
        if(msg != null && !"".equals(msg.trim())) {
            tips_loading_msg.setVisibility(VISIBLE);
            tips_loading_msg.setText(msg);
        }else{
            tips_loading_msg.setVisibility(GONE);
        }
        if(resId != 0){
            // With a type other than TYPE_GIF or TYPE_IMAGE and a nonzero id, the image view keeps
            // its earlier visibility and content.
            if (type == TYPE_GIF) {
                imageView.setVisibility(VISIBLE);
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE);  //磁盘缓存解码后的资源
                Glide.with(getContext().getApplicationContext())
                        .asGif()
                        .load(resId)
                        .apply(options)
                        .into(imageView);
            } else if (type == TYPE_IMAGE) {
                imageView.setVisibility(VISIBLE);
                // A still image is shown without Glide's transition animation.
                RequestOptions options = new RequestOptions()
                        .dontAnimate();
                Glide.with(getContext().getApplicationContext())
                        .load(resId)
                        .apply(options)
                        .into(imageView);
            }
        }else{
            imageView.setVisibility(GONE);
        }
    }
}
