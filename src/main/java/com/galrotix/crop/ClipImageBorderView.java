/*
 * Draws the crop overlay for ClipZoomImageView. The square's side is the view width minus twice
 * the horizontal padding, and the square is centred vertically. The padding must equal the one
 * given to ClipZoomImageView, because that view cuts out the square by the same arithmetic.
 */
package com.galrotix.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

/**
 * 裁剪框: a white square frame, left and right inset by the horizontal padding and centred
 * vertically, with the area outside it dimmed.
 */
public class ClipImageBorderView extends View {

	/**
	 * 裁剪框左右的边距(px)
	 */
	private int mHorizontalPadding = 20;
	/**
	 * 边框宽度(px)
	 */
	private int mBorderWidth;
	private Paint mPaint = new Paint();

	public ClipImageBorderView(Context context) {
		super(context);
		// The border is 1dp converted to pixels for the screen density.
		mBorderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics());
		mPaint.setAntiAlias(true);
	}

	public void setHorizontalPadding(int mHorizontalPadding) {
		this.mHorizontalPadding = mHorizontalPadding;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// Example: width 720 and padding 20 give size 680; with height 1280, top is 300, so the
		// square spans y 300 to 980.
		int size = width - 2 * mHorizontalPadding;
		int top = (height - size) / 2;

		// 框外的半透明阴影
		mPaint.setColor(Color.parseColor("#aa000000"));
		mPaint.setStyle(Paint.Style.FILL);
		// Four rectangles cover the areas above, below, left and right of the square, leaving the
		// square itself undimmed.
		canvas.drawRect(0, 0, width, top, mPaint);
		canvas.drawRect(0, top + size, width, height, mPaint);
		canvas.drawRect(0, top, mHorizontalPadding, top + size, mPaint);
		canvas.drawRect(width - mHorizontalPadding, top, width, top + size, mPaint);

		// 白色边框
		mPaint.setColor(Color.WHITE);
		// The stroke is centred on the square's edges, so half of it falls inside the cut area.
		mPaint.setStrokeWidth(mBorderWidth);
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(mHorizontalPadding, top, width - mHorizontalPadding, top + size, mPaint);
	}
}
