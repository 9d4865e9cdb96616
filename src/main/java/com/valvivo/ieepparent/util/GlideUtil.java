/*
 * Static wrappers around Glide that load a URL, a drawable resource or a GIF into an ImageView,
 * each with its own RequestOptions. Every request is bound to the application context from
 * AppContext, so loads follow the application lifecycle rather than any single activity's.
 */
package com.valvivo.ieepparent.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.valvivo.ieepparent.common.AppContext;

public class GlideUtil {

    public final static void loadImage(String url, ImageView imageView){
        // dontAnimate turns off Glide's cross-fade, so the image replaces the previous content at
        // once.
        RequestOptions opt = new RequestOptions().dontAnimate();
        Glide.with(AppContext.getInstance()).load(url).apply(opt).into(imageView);
    }

    public final static void loadCircleImage(String url, ImageView imageView){
        RoundedCorners roundedCorners = new RoundedCorners(4);
        // The image is decoded at 300x300 and then cropped to a circle, whatever the source size.
        RequestOptions requestOptions = RequestOptions.bitmapTransform(roundedCorners).override(300, 300).circleCrop();
        Glide.with(AppContext.getInstance()).load(url).apply(requestOptions).into(imageView);
    }

    public final static void loadRoundCornerImage(String url, ImageView imageView){
        // Uses a 10-pixel corner radius on a 300x300 decode, so the rounding looks the same across
        // image sizes.
        RoundedCorners roundedCorners = new RoundedCorners(10);
        RequestOptions requestOptions = RequestOptions.bitmapTransform(roundedCorners).override(300, 300);
        Glide.with(AppContext.getInstance()).load(url).apply(requestOptions).into(imageView);
    }

    public final static void loadImageNoCache(String url, ImageView imageView){
    }

    public final static void loadAutoFitImage(String url, ImageView imageView, double ratio){
    }

    public final static void loadAutoFitRoundCornerImage(String url, ImageView imageView, double ratio){
    }

    public final static void loadResImage(int resId, ImageView imageView){
        // skipMemoryCache keeps local resource images out of Glide's memory cache; the disk cache
        // settings are left unchanged.
        RequestOptions opt = new RequestOptions().skipMemoryCache(true).dontAnimate();
        Glide.with(AppContext.getInstance()).load(resId).apply(opt).into(imageView);
    }

    public final static void loadGif(String url, ImageView imageView){
        // RESOURCE stores the decoded GIF on disk rather than the original download, so later
        // loads skip decoding again.
        RequestOptions opt = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(AppContext.getInstance()).asGif().load(url).apply(opt).into(imageView);
    }
}
