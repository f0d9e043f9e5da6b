/*
 * Shows one drawable through a matrix that the user pans with any number of fingers and pinches to
 * zoom. fitImage sets the starting matrix and the zoom limits whenever the drawable or the view
 * size changes. Each gesture then posts a translate or scale onto mMatrix and runs checkBorder
 * before the matrix is shown. clip() cuts out the square that ClipImageBorderView frames, using
 * the same padding arithmetic. setHorizontalPadding does not refit, so it should be called before
 * the drawable is set and before the first layout.
 */
package com.galrotix.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放、拖动的图片, cut out under the square frame of ClipImageBorderView. The picture always
 * covers the square: it starts fitted to it, zooms between that and 4 times, and cannot be dragged
 * off it.
 */
public class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

	/**
	 * The only source of the image transform; getScale and getMatrixRectF read it back.
	 */
	private final Matrix mMatrix = new Matrix();
	/**
	 * Scratch array reused by getScale so each call allocates nothing.
	 */
	private final float[] mValues = new float[9];
	private ScaleGestureDetector mScaleGestureDetector;
	/**
	 * Defaults are replaced by fitImage: the minimum becomes the fitting scale and the maximum
	 * four times that.
	 */
	private float mMinScale = 1.0f;
	private float mMaxScale = 4.0f;
	/**
	 * Set whenever a refit is due. fitImage clears it only once it has both a view size and a
	 * sized drawable, so a drawable set before layout is fitted later in onSizeChanged.
	 */
	private boolean bNeedFit = true;
	private float mLastX;
	private float mLastY;
	/**
	 * Pointer count of the previous event; a change re-anchors the drag so that adding or lifting
	 * a finger does not make the image jump.
	 */
	private int mLastPointerCount;

	/**
	 * 裁剪框左右的边距(px)
	 */
	private int mHorizontalPadding = 20;

	public ClipZoomImageView(Context context) {
		super(context);
		// MATRIX scale type is needed for setImageMatrix to take effect.
		setScaleType(ScaleType.MATRIX);
		mScaleGestureDetector = new ScaleGestureDetector(context, this);
	}

	public void setHorizontalPadding(int mHorizontalPadding) {
		this.mHorizontalPadding = mHorizontalPadding;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		bNeedFit = true;
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		bNeedFit = true;
		fitImage();
	}

	private int getClipSize() {
		return getWidth() - 2 * mHorizontalPadding;
	}

	private int getVerticalPadding() {
		// Example: view 720x1280 with padding 20 gives clip size 680 and vertical padding 300.
		return (getHeight() - getClipSize()) / 2;
	}

	/**
	 * 图片缩放到刚好盖住裁剪框并居中
	 */
	private void fitImage() {
		Drawable d = getDrawable();
		if (!bNeedFit || d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			return;
		}
		bNeedFit = false;
		int size = getClipSize();
		// Taking the larger ratio makes the shorter side equal the square, so the image covers it.
		// Example: square 680 and image 1000x500 give max(0.68, 1.36) = 1.36, so the image becomes
		// 1360x680.
		float scale = Math.max(size * 1.0f / dw, size * 1.0f / dh);
		mMinScale = scale;
		mMaxScale = scale * 4;
		mMatrix.reset();
		mMatrix.postScale(scale, scale);
		// Centres the scaled image in the view, so it covers the square, which is centred too.
		// Continuing the example in a 720x1280 view: translate by (720-1360)/2 = -320 and
		// (1280-680)/2 = 300.
		mMatrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
		setImageMatrix(mMatrix);
	}

	private float getScale() {
		mMatrix.getValues(mValues);
		// Scaling is always uniform, so the x scale stands for both axes.
		return mValues[Matrix.MSCALE_X];
	}

	private RectF getMatrixRectF() {
		RectF rect = new RectF();
		Drawable d = getDrawable();
		if (d != null) {
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			// Maps the drawable's bounds into view coordinates; with no drawable, an empty
			// rectangle at the origin is returned.
			mMatrix.mapRect(rect);
		}
		return rect;
	}

	/**
	 * 移回图片，使其仍然盖住裁剪框
	 */
	private void checkBorder() {
		RectF rect = getMatrixRectF();
		float left = mHorizontalPadding;
		float right = getWidth() - mHorizontalPadding;
		float top = getVerticalPadding();
		float bottom = getHeight() - getVerticalPadding();
		float dx = 0;
		float dy = 0;
		// Each axis corrects at most one side. That is enough because the minimum scale keeps the
		// image at least as large as the square, so gaps cannot open on both sides at once.
		if (rect.left > left) {
			dx = left - rect.left;
		} else if (rect.right < right) {
			dx = right - rect.right;
		}
		if (rect.top > top) {
			dy = top - rect.top;
		} else if (rect.bottom < bottom) {
			dy = bottom - rect.bottom;
		}
		// Changes only mMatrix; each caller then applies it with setImageMatrix.
		mMatrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		if (getDrawable() == null) {
			return true;
		}
		float scale = getScale();
		float factor = detector.getScaleFactor();
		// 限制在 mMinScale 到 mMaxScale 之间
		if (scale * factor < mMinScale) {
			// Example: at scale 1.36 with minimum 1.36, a factor of 0.9 becomes 1.0, so pinching
			// in further leaves the size unchanged.
			factor = mMinScale / scale;
		}
		if (scale * factor > mMaxScale) {
			factor = mMaxScale / scale;
		}
		// Scales around the pinch centre, so the point between the fingers stays put before
		// checkBorder adjusts.
		mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		checkBorder();
		setImageMatrix(mMatrix);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so during a pinch the image is both scaled there
		// and panned by the fingers' centre below.
		mScaleGestureDetector.onTouchEvent(event);
		if (getDrawable() == null) {
			return true;
		}
		// 多指时取各点的中心来拖动
		float x = 0;
		float y = 0;
		int pointerCount = event.getPointerCount();
		for (int i = 0; i < pointerCount; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x = x / pointerCount;
		y = y / pointerCount;
		// Example: a second finger lands mid-drag, so the centre jumps halfway toward it.
		// Re-anchoring here makes the next MOVE translate only by real movement.
		if (pointerCount != mLastPointerCount) {
			mLastX = x;
			mLastY = y;
			mLastPointerCount = pointerCount;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE:
				mMatrix.postTranslate(x - mLastX, y - mLastY);
				checkBorder();
				setImageMatrix(mMatrix);
				mLastX = x;
				mLastY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Resetting the count makes the next touch start with a fresh anchor.
				mLastPointerCount = 0;
				break;
		}
		return true;
	}

	/**
	 * 剪切图片，返回裁剪框内的正方形
	 */
	public Bitmap clip() {
		// Renders the whole view with its current matrix into a bitmap of the view's size, then
		// crops the square from it. The view must be laid out, since a zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		draw(canvas);
		return Bitmap.createBitmap(bitmap, mHorizontalPadding, getVerticalPadding(), getClipSize(), getClipSize());
	}
}
