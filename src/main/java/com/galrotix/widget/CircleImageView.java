/*
 * Draws the image clipped to a shape. Each onDraw rebuilds a path from the padded content box: a
 * rounded rectangle when mRadius is above zero, otherwise the largest circle centred in that box.
 * It clips the canvas to that path and lets ImageView draw inside it. setRadius changes the shape
 * and asks for a redraw.
 */
package com.galrotix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture clipped to a circle, or to a rounded rectangle once
 * setRadius has given a corner radius (px).
 */
public class CircleImageView extends ImageView {

	/**
	 * Any value not above zero, negatives included, selects the circle in onDraw.
	 */
	private float mRadius = 0; // 0 = 圆形
	/**
	 * The path and rect are reused on every draw so onDraw allocates nothing.
	 */
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRadius(float radius) {
		mRadius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The content box lies inside the padding; a 100x80 view with 10 px padding on all sides
		// gives an 80x60 box, so the circle has radius 30 and is centred at (50,40).
		mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		// With no drawable, or a box of zero width or height, the plain ImageView drawing runs
		// unclipped.
		if (getDrawable() == null || mRect.width() <= 0 || mRect.height() <= 0) {
			super.onDraw(canvas);
			return;
		}
		mPath.reset();
		if (mRadius > 0) {
			mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		} else {
			mPath.addCircle(mRect.centerX(), mRect.centerY(), Math.min(mRect.width(), mRect.height()) / 2, Path.Direction.CW);
		}
		// save/restore confines the clip to this draw, so later drawing on the same canvas is not
		// cut to the shape.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
