/*
 * Holder for one menu button. SwipeMenuLayout.setMenu reads each getter to build a TextView, adds
 * the widths into the menu width, and applies the title size only when it is above zero.
 */
package com.galrotix.widget.swipelistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * One button of a SwipeMenu: title, title size (sp) and colour, background and width (px).
 */
public class SwipeMenuItem {

	/**
	 * Used only to resolve the resource in setBackground.
	 */
	private Context mContext;
	private String title;
	private int titleSize;
	private int titleColor;
	private Drawable background;
	/**
	 * Width in px; the default of zero gives a button that takes no space.
	 */
	private int width;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public Drawable getBackground() {
		return background;
	}

	/**
	 * @param resId a drawable or colour resource
	 */
	public void setBackground(int resId) {
		// The resource is resolved right away, so resId must be valid at the time of this call.
		this.background = ContextCompat.getDrawable(mContext, resId);
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
