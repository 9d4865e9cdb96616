/*
 * Exercises the app's custom widgets inside Robolectric activities, using native graphics so that
 * pixels can be read back. One test drives a loading view, a footer row from a recycler adapter
 * and a loading overlay, and checks which child views end up visible or gone and which drawable
 * each image load delivers. The other test draws a round-corner image view into a bitmap and
 * samples its corner and centre pixels, then loads a circle-cropped avatar from a cache file.
 * Image loads finish asynchronously, so each drawable check goes through TestSupport.waitFor
 * rather than a direct assertion.
 */
package com.valvivo.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.TestSupport;
import com.valvivo.ieepparent.util.GlideUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * NATIVE graphics mode gives real Bitmap, Canvas and getPixel behaviour, which the pixel
 * assertions in the second test depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    @Test
    public void loadingViewsAndListFooterShowWhatTheyAreGiven() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        // The list gets a fixed 300x200 size so that, once idled, it lays out the adapter's single
        // footer row.
        root.addView(list, new FrameLayout.LayoutParams(300, 200));
        LoadingControlView loading = new LoadingControlView(activity);
        root.addView(loading);
        activity.setContentView(root);

        ImageView picture = loading.findViewById(R.id.iv_loading_control);
        TextView text = loading.findViewById(R.id.tv_loading_control);
        // The gif resource arrives asynchronously, so the test polls for a GifDrawable instead of
        // asserting right after setData.
        loading.setData("努力加载中...", R.drawable.common_loading_anim);
        TestSupport.waitFor("the animation", () -> picture.getDrawable() instanceof GifDrawable);
        assertEquals("努力加载中...", text.getText().toString());
        loading.setData("暂无班级动态", R.drawable.class_icon_news_nocontent, LoadingControlView.TYPE_IMAGE);
        TestSupport.waitFor("the picture", () -> picture.getDrawable() instanceof BitmapDrawable);
        // A blank message with resource 0 is expected to hide both the text and the picture.
        loading.setData(" ", 0);
        assertEquals(View.GONE, text.getVisibility());
        assertEquals(View.GONE, picture.getVisibility());

        // The only item is of the footer type, so child 0 of the list is the footer row.
        CustomRecyclerViewAdapter adapter = new CustomRecyclerViewAdapter() {
            public int getItemViewType(int position) { return TYPE_FOOTER; }
            public int getItemCount() { return 1; }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
        };
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // Running the looper lets the RecyclerView measure and lay out its child before
        // getChildAt(0) reads it.
        TestSupport.idle(100);
        View footer = list.getChildAt(0);
        assertEquals(View.GONE, footer.getVisibility());
        // showFooterView is expected to make the already bound footer view visible without another
        // layout pass.
        adapter.showFooterView();
        assertEquals(View.VISIBLE, footer.getVisibility());

        MyLoadingLayout overlay = new MyLoadingLayout(activity);
        // bindView is expected to attach the overlay to the list's parent, root, and to keep it
        // hidden until showView is called.
        overlay.bindView(list, "加载中");
        assertSame(root, overlay.getParent());
        assertEquals(View.GONE, overlay.getVisibility());
        ImageView spinner = overlay.findViewById(R.id.iv_loading);
        TestSupport.waitFor("the overlay's animation", () -> spinner.getDrawable() instanceof GifDrawable);
        // TYPE_SHOW_MESSAGE is expected to show the text and hide the spinner.
        overlay.showView(MyLoadingLayout.TYPE_SHOW_MESSAGE, "没有数据");
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals("没有数据", ((TextView) overlay.findViewById(R.id.tv_loading)).getText().toString());
    }

    @Test
    public void roundPicturesLeaveTheirCornersOut() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View item = LayoutInflater.from(activity).inflate(R.layout.item_class_news_video, null);
        MyRoundCornerImageView thumb = item.findViewById(R.id.iv_video_thumbnail);
        // A 400x300 red source is drawn into a 200x150 view, so the image is scaled to half size.
        Bitmap red = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        thumb.setImageBitmap(red);
        thumb.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        thumb.layout(0, 0, 200, 150);
        Bitmap shown = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        thumb.draw(new Canvas(shown));
        // The centre pixel (100, 75) keeps the image colour. The corner pixel (0, 0) is expected
        // to take the dark_bg colour outside the rounded corner, and (6, 0), a little way along
        // the top edge, is already inside the image.
        assertEquals(Color.RED, shown.getPixel(100, 75));
        assertEquals(activity.getResources().getColor(R.color.dark_bg), shown.getPixel(0, 0));
        assertEquals(Color.RED, shown.getPixel(6, 0));
        // a shape without a size of its own is taken too
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.BLUE);
        // A GradientDrawable with no size set reports -1 for its intrinsic width and height, and
        // the view must still accept it and keep the same instance.
        thumb.setImageDrawable(shape);
        assertSame(shape, thumb.getDrawable());

        // The bitmap is written to a PNG file so that GlideUtil loads it from a path.
        File file = new File(activity.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView avatar = new ImageView(activity);
        // Attaching the avatar at 300x300 gives the loader a target size.
        activity.setContentView(avatar, new ViewGroup.LayoutParams(300, 300));
        GlideUtil.loadCircleImage(file.getPath(), avatar);
        TestSupport.waitFor("the avatar", () -> avatar.getDrawable() instanceof BitmapDrawable);
        Bitmap circle = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // The circle crop leaves the (0, 0) corner transparent while the centre keeps the source
        // red.
        assertEquals(Color.TRANSPARENT, circle.getPixel(0, 0));
        assertEquals(Color.RED, circle.getPixel(circle.getWidth() / 2, circle.getHeight() / 2));
    }
}
