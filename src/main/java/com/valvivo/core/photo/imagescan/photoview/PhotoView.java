/*
 * Image view that draws its drawable through a matrix built from two parts. baseMatrix fits the
 * drawable centred inside the view, and suppMatrix collects the user's zoom, pan and rotation.
 * applyMatrix multiplies base then supp into drawMatrix and installs it, and every gesture and
 * size change ends with that call. Base is recomputed when the drawable or size changes while supp
 * is kept, so zoom and rotation carry over to a new image.
 */
package com.valvivo.core.photo.imagescan.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放、拖动、旋转的图片控件：双指缩放，双击放大/还原，单指拖动
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private float rotation;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The matrix scale type is needed for setImageMatrix to take effect.
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float scale = getScale();
				// Clamps the step so the result stays between 1 and MAX_SCALE. For example, at
				// scale 3 a factor of 1.5 becomes 4/3, ending exactly at 4.
				if (scale * factor > MAX_SCALE) {
					factor = MAX_SCALE / scale;
				} else if (scale * factor < 1f) {
					factor = 1f / scale;
				}
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// When zoomed in, resets to fit but re-applies the stored rotation about the view
				// centre, so a reset keeps the rotation. Otherwise it zooms twice about the tapped
				// point.
				if (getScale() > 1f) {
					suppMatrix.reset();
					suppMatrix.postRotate(rotation, getWidth() / 2f, getHeight() / 2f);
				} else {
					suppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				applyMatrix();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Panning works only when zoomed in. The distances are old minus new positions,
				// hence the negation.
				if (getScale() > 1f) {
					suppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				// onTouchEvent consumes every event, so long-press listeners are reached only
				// through this call.
				performLongClick();
			}
		});
	}

	/**
	 * 当前相对于适应屏幕大小的缩放倍数
	 */
	public float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		// The length of the matrix's first column equals the scale at any rotation. For example,
		// scale 2 rotated 90 degrees gives 0 and 2, and sqrt(0 + 4) is 2.
		return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
	}

	/**
	 * 在当前角度上再旋转degrees度
	 */
	public void setRotationBy(float degrees) {
		// Java's % keeps the sign, so rotating by -30 from 0 stores -30 rather than 330.
		rotation = (rotation + degrees) % 360;
		suppMatrix.postRotate(degrees, getWidth() / 2f, getHeight() / 2f);
		applyMatrix();
	}

	public float getImageRotation() {
		return rotation;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Both detectors see every event, and returning true keeps the later events of a gesture
		// arriving.
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	/**
	 * 基础矩阵让图片居中适应控件大小
	 */
	private void updateBaseMatrix() {
		Drawable drawable = getDrawable();
		baseMatrix.reset();
		// Without a drawable, a laid-out view or an intrinsic size, base stays identity. For
		// example, a 2000x1000 image in a 1000x1000 view is scaled by 0.5 and moved down 250 to
		// centre it.
		if (drawable != null && getWidth() > 0 && getHeight() > 0
				&& drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, getWidth(), getHeight());
			baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private void applyMatrix() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		setImageMatrix(drawMatrix);
	}
}
