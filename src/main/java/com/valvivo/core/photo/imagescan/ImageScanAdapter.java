/*
 * ViewPager adapter that makes one page per string in the list, inflating a layout that holds a
 * PhotoView and a progress overlay, then loading the string into the PhotoView with Glide. The
 * list is used by reference, so getCount follows changes the caller makes to it. Each created
 * PhotoView is stored by position for getPhotoView. The overlay is shown when a load starts and
 * hidden by the Glide listener on success or failure, and a failed load is replaced by an error
 * drawable.
 */
package com.valvivo.core.photo.imagescan;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.valvivo.core.photo.imagescan.photoview.PhotoView;

import java.util.List;

public class ImageScanAdapter extends PagerAdapter {

    /**
     * Held by reference, not copied; its size sets getCount.
     */
    private List<String> sDrawables;
    private Context context;
    /**
     * Sized once from the list's initial size; an entry stays null until its page is instantiated
     * and is overwritten when that page is created again.
     */
    private PhotoView[] photoViews;
    private static final int GLIDELOADER = 1;
    private static final int IMAGELOADER = 2;
    private View.OnLongClickListener onLongClickListener;

    public ImageScanAdapter(List<String> sDrawables, Context context) {
        this.sDrawables = sDrawables;
        this.context = context;
        photoViews = new PhotoView[sDrawables.size()];
    }

    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    /**
     * Returns null for a position whose page has not been instantiated yet.
     */
    public PhotoView getPhotoView(int position) {
        return photoViews[position];
    }

    @Override
    public int getCount() {
        return sDrawables.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(context, com.valvivo.core.R.layout.photo_block_image_scan_with_progressbar, null);
        final View pbLayout = view.findViewById(com.valvivo.core.R.id.layout_progress_loading);
        final PhotoView photoView = (PhotoView) view.findViewById(com.valvivo.core.R.id.photoview);
        // Read when the page is built, so a listener set later through setOnLongClickListener
        // reaches only pages created after that.
        photoView.setOnLongClickListener(onLongClickListener);
        photoViews[position] = photoView;
        final String imgUrl = sDrawables.get(position);
        ImageScanActivity activity = (ImageScanActivity) context;
        // Starts a 5-second count from 0 to 50% in the overlay; the count is timed and does not
        // follow the real download.
        showLoadingDialog(pbLayout, 50, GLIDELOADER);
        Glide.with(context.getApplicationContext()).load(imgUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        cancelLoadingDialog(pbLayout);
                        // The error image skips the memory cache and fade so it replaces the
                        // failed load immediately. It is posted: Glide refuses a new load from
                        // inside its own callback.
                        RequestOptions options = new RequestOptions().skipMemoryCache(true).dontAnimate();
                        photoView.post(new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(context.getApplicationContext()).load(com.valvivo.core.R.drawable.core_icon_imageview_error).apply(options).into(photoView);
                            }
                        });
                        // Returning false leaves Glide's own failure handling in place.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        cancelLoadingDialog(pbLayout);
                        // Returning false lets Glide put the drawable into the PhotoView as usual.
                        return false;
                    }
                }).into(photoView);
        // MATCH_PARENT for width and height, so the page fills the pager.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their root view, because instantiateItem returns the view itself.
        return view == object;
    }

    /**
     * A progress of -1 hides the percentage text. Otherwise GLIDELOADER animates the text from 0
     * up to progress over 5000 ms, and IMAGELOADER shows progress as given, so 30 shows 30%. Any
     * other loadType only makes the overlay visible.
     */
    public void showLoadingDialog(final View pbLayout, int progress, int loadType) {
        final TextView tvProgress = (TextView) pbLayout.findViewById(com.valvivo.core.R.id.tv_progress_loading);
        pbLayout.setVisibility(View.VISIBLE);
        if (progress == -1) {
            tvProgress.setVisibility(View.GONE);
        } else {
            switch (loadType) {
                case GLIDELOADER:
                    ValueAnimator animation = ValueAnimator.ofInt(0, progress);
                    animation.setDuration(5000);
                    animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            tvProgress.setText(animation.getAnimatedValue().toString() + "%");
                        }
                    });
                    animation.start();
                    break;
                case IMAGELOADER:
                    tvProgress.setText(progress + "%");
                    break;
            }
        }
    }

    public void cancelLoadingDialog(View pbLayout) {
        pbLayout.setVisibility(View.GONE);
    }
}
