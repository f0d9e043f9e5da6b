/*
 * Stacks a zoomable image view under a crop border view, both filling the layout, and keeps their
 * horizontal padding the same. Callers set strPath and call loadView, which loads that path into
 * the zoom view through BitmapWorkerTask. clip then returns the cropped bitmap from the zoom view.
 */
package com.galrotix.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galrotix.util.BitmapWorkerTask;

/**
 * 
 * @ClassName: ClipImageLayout
 * @Description: (图片裁剪)
 *
 */
public class ClipImageLayout extends RelativeLayout {

	private ClipZoomImageView mZoomImageView;
	private ClipImageBorderView mClipImageView;
	private final int MAX_SIZE = 200 ;
	public String strPath = "";

	/**
	 * @param context
	 * @param attrs
	 */
	public ClipImageLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		mZoomImageView = new ClipZoomImageView(context);
		mClipImageView = new ClipImageBorderView(context);

		ViewGroup.LayoutParams lp = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.addView(mZoomImageView, lp);
		// Added second so the border draws on top of the image.
		this.addView(mClipImageView, lp);
		// 计算padding的px
		mHorizontalPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mHorizontalPadding, getResources()
						.getDisplayMetrics());
		mZoomImageView.setHorizontalPadding(mHorizontalPadding);
		mClipImageView.setHorizontalPadding(mHorizontalPadding);
	}
	
	public void loadView() {
		// Reads strPath when called, so it must be set first.
		loadBitmap(strPath, mZoomImageView);
	}
	
	public void loadBitmap(String strPath, ImageView imageView) {
		BitmapWorkerTask task = new BitmapWorkerTask(imageView);
		task.execute(strPath);
	}

	/**
	 * 对外公布设置边距的方法
	 * 
	 * @param mHorizontalPadding
	 */
	public void setHorizontalPadding(int mHorizontalPadding)
	{
		// Stores the value as given, with no dp conversion, and hands it to both children.
		this.mHorizontalPadding = mHorizontalPadding;
		mZoomImageView.setHorizontalPadding(mHorizontalPadding);
		mClipImageView.setHorizontalPadding(mHorizontalPadding);
	}

	private int mHorizontalPadding = 20;

	/**
	 * 裁切图片
	 * 
	 * @return
	 */
	public Bitmap clip()
	{
		return mZoomImageView.clip();
	}
}
