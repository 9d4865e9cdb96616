/*
 * ImageView that paints its image inside a rounded rectangle, where attributes can keep any corner
 * square. The setImage overrides turn whatever is set into mBitmap and call setup. Through mReady
 * and mSetupPending, setup waits until the constructor has read the attributes, then invalidates.
 * onDraw works in an offscreen layer: it paints an opaque rounded mask and squares off disabled
 * corners with DST_ATOP. It then draws mBitmap with SRC_IN, so only pixels inside the mask
 * survive.
 */
package com.valvivo.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.valvivo.core.R;

public class MyRoundCornerImageView extends ImageView {
    private static final String TAG = "MyImageView";
    private static final int COLORDRAWABLE_DIMENSION = 1;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    private Paint mBitmapPaint;
    private Bitmap mBitmap;
    private PorterDuffXfermode mXfermode_srcIn;
    private PorterDuffXfermode mXfermode_dstAtop;

    private RectF mRect;
    private RectF mCornerRect;
    private boolean mReady;
    private boolean mSetupPending;
    private int mBitmapWidth;
    private int mBitmapHeight;

    private boolean leftTop;
    private boolean leftBottom;
    private boolean rightTop;
    private boolean rightBottom;
    private float corner;


    public MyRoundCornerImageView(Context context) {
        this(context, null);
    }

    public MyRoundCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

        TypedArray mTypeArray = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);
        // All four corners are rounded unless an attribute says otherwise; getDimension returns
        // pixels, with 10 px when corner is unset.
        leftTop =  mTypeArray.getBoolean(R.styleable.RoundCornerImageView_leftTop,true);
        leftBottom =  mTypeArray.getBoolean(R.styleable.RoundCornerImageView_leftBottom,true);
        rightBottom =  mTypeArray.getBoolean(R.styleable.RoundCornerImageView_rightBottom,true);
        rightTop =  mTypeArray.getBoolean(R.styleable.RoundCornerImageView_rightTop,true);
        corner = mTypeArray.getDimension(R.styleable.RoundCornerImageView_corner,10f);

        mTypeArray.recycle();

        mReady = true;

        // setup() calls made by the super constructor were deferred
        if (mSetupPending) {
            setup();
            mSetupPending = false;
        }
    }
    private void init(){
        Log.e(TAG, "init");
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        // Under SRC_IN only the mask's alpha shapes the bitmap, but with no bitmap set, this light
        // gray shape is what the view shows.
        mBitmapPaint.setColor(Color.LTGRAY);
        mBitmapPaint.setStyle(Paint.Style.FILL);

        mRect = new RectF();
        mCornerRect = new RectF();
        mXfermode_srcIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        mXfermode_dstAtop = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.e(TAG, "onDraw");
        // The separate layer makes the transfer modes blend with this view's own mask rather than
        // with whatever the parent already drew; restoreToCount(sc) composites the result back.
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRect, corner, corner, mBitmapPaint);

        if(!leftTop) {
            mCornerRect.set(0, 0, corner, corner);
            // DST_ATOP keeps the mask's color where the mask exists and fills the cut-away corner
            // with the paint, so the corner square becomes fully opaque.
            mBitmapPaint.setXfermode(mXfermode_dstAtop);
            canvas.drawRect(mCornerRect, mBitmapPaint);
        }

        if(!leftBottom) {
            // For a 200 by 100 view with corner 10, this square runs from (0, 90) to (10, 100).
            mCornerRect.set(0, getHeight() - corner, corner, getHeight());
            mBitmapPaint.setXfermode(mXfermode_dstAtop);
            canvas.drawRect(mCornerRect, mBitmapPaint);
        }

        if(!rightTop) {
            mCornerRect.set(getWidth() - corner, 0, getWidth(), corner);
            mBitmapPaint.setXfermode(mXfermode_dstAtop);
            canvas.drawRect(mCornerRect, mBitmapPaint);
        }

        if(!rightBottom) {
            mCornerRect.set(getWidth() - corner, getHeight() - corner, getWidth(), getHeight());
            mBitmapPaint.setXfermode(mXfermode_dstAtop);
            canvas.drawRect(mCornerRect, mBitmapPaint);
        }

        // SRC_IN keeps bitmap pixels only where the mask is opaque.
        mBitmapPaint.setXfermode(mXfermode_srcIn);

        if (mBitmap != null) {
            // The bitmap is placed at its own pixel size from the top-left corner; scale type and
            // image matrix do not apply to this draw.
            canvas.drawBitmap(mBitmap, 0f, 0f, mBitmapPaint);
        }

        // The paint is reused, so clearing the mode here lets the next frame's mask draw normally.
        mBitmapPaint.setXfermode(null);
        canvas.restoreToCount(sc);
    }

    private void setup() {
        Log.e(TAG, "setup");
        // Calls made before the constructor finishes only mark setup as pending.
        if (!mReady) {
            mSetupPending = true;
            return;
        }
        if (mBitmap == null) {
            return;
        }
        mBitmapPaint.setAntiAlias(true);
        mBitmapHeight = mBitmap.getHeight();
        mBitmapWidth = mBitmap.getWidth();
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        Log.e(TAG, "setImageBitmap");
        super.setImageBitmap(bm);
        mBitmap = bm;
        setup();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Log.e(TAG, "setImageDrawable");
        super.setImageDrawable(drawable);
        mBitmap = getBitmapFromDrawable(drawable);
        setup();
    }

    @Override
    public void setImageResource(int resId) {
        Log.e(TAG, "setImageResource");
        super.setImageResource(resId);
        // Reads back the drawable that super just resolved from the resource id.
        mBitmap = getBitmapFromDrawable(getDrawable());
        setup();
    }

    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        // A BitmapDrawable already holds a bitmap, which is returned as is.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                // A ColorDrawable, like a shape without a set size, reports an intrinsic size of -1,
                // so a fixed 1×1 bitmap is used instead.
                bitmap = Bitmap.createBitmap(COLORDRAWABLE_DIMENSION, COLORDRAWABLE_DIMENSION, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            // The bounds cover the whole bitmap, so the drawable fills it.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }



}
