/*
 * One list row. The content view is child 0 and is laid out at the row's full measured width; the
 * menu LinearLayout sits just past its right edge. Opening the menu is scrolling: scrollX going
 * from 0 to mMenuWidth slides the content left and the menu in, so offset, isOpen and menuIndexAt
 * all read getScrollX. setMenu builds the buttons from the SwipeMenuItems and totals their widths,
 * and setPosition records the adapter position.
 */
package com.galrotix.widget.swipelistview;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of a SwipeMenuListView: the adapter's item view, with the menu buttons laid out just past
 * its right edge. Scrolling the row to the left by up to the menu width brings the menu in.
 */
class SwipeMenuLayout extends ViewGroup {

	private View mContentView;
	private LinearLayout mMenuView;
	private SwipeMenu mMenu;
	/**
	 * Sum of the item widths; zero means no menu, and it also caps setOffset.
	 */
	private int mMenuWidth = 0;
	private int mPosition;

	SwipeMenuLayout(Context context, View contentView) {
		super(context);
		setContentView(contentView);
	}

	View getContentView() {
		return mContentView;
	}

	void setContentView(View contentView) {
		// Getting the same view back (the wrapped adapter reused its convertView) leaves the row
		// as it is.
		if (contentView == mContentView) {
			return;
		}
		if (mContentView != null) {
			removeView(mContentView);
		}
		mContentView = contentView;
		// A view can have only one parent, and addView would fail while it still belongs to
		// another.
		if (contentView.getParent() instanceof ViewGroup) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		// Index 0 keeps the content ahead of the menu view among the children.
		addView(contentView, 0);
	}

	SwipeMenu getMenu() {
		return mMenu;
	}

	void setMenu(SwipeMenu menu) {
		mMenu = menu;
		// Every call builds and adds a new LinearLayout; SwipeMenuAdapter calls this only while
		// getMenu() is null.
		mMenuView = new LinearLayout(getContext());
		mMenuView.setOrientation(LinearLayout.HORIZONTAL);
		mMenuWidth = 0;
		for (SwipeMenuItem item : menu.getMenuItems()) {
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setText(item.getTitle());
			if (item.getTitleSize() > 0) {
				// A title size of zero or less keeps the TextView's default size.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			}
			tv.setTextColor(item.getTitleColor());
			ViewCompat.setBackground(tv, item.getBackground());
			mMenuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
			mMenuWidth += item.getWidth();
		}
		addView(mMenuView);
	}

	boolean hasMenu() {
		return mMenuWidth > 0;
	}

	int getMenuWidth() {
		return mMenuWidth;
	}

	int getPosition() {
		return mPosition;
	}

	void setPosition(int position) {
		mPosition = position;
	}

	/** how far the menu is pulled in, 0 (closed) .. menu width (open) */
	int getOffset() {
		return getScrollX();
	}

	void setOffset(int offset) {
		// Clamps the offset to 0..mMenuWidth; with a 200 px menu, 250 gives 200 and -30 gives 0.
		scrollTo(Math.max(0, Math.min(offset, mMenuWidth)), 0);
	}

	boolean isOpen() {
		// The menu counts as open only when fully scrolled out, not part of the way.
		return hasMenu() && getScrollX() == mMenuWidth;
	}

	void openMenu() {
		setOffset(mMenuWidth);
	}

	void closeMenu() {
		// Jumps straight back to 0 with no animation.
		scrollTo(0, 0);
	}

	/**
	 * @param x in this row's own coordinates (unscrolled)
	 * @return index of the menu button under x, or -1
	 */
	int menuIndexAt(float x) {
		if (mMenuView == null) {
			return -1;
		}
		// Converts x into menu coordinates. For a 500 px row with an open 200 px menu (scroll
		// 200), x 350 gives 350+200-500 = 50, which falls in a first button 100 px wide.
		float xMenu = x + getScrollX() - mMenuView.getLeft();
		for (int i = 0; i < mMenuView.getChildCount(); i++) {
			View v = mMenuView.getChildAt(i);
			if (xMenu >= v.getLeft() && xMenu < v.getRight()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		LayoutParams lp = mContentView.getLayoutParams();
		// The height follows the content's layout params, or wrap content when it has none.
		int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height);
		// An unspecified width (such as inside a horizontally scrolling parent) lets the content
		// pick its width; otherwise the content fills the exact width given.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			mContentView.measure(widthMeasureSpec, childHeightSpec);
			width = mContentView.getMeasuredWidth();
		} else {
			mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
		}
		// The row is as tall as its content; the menu is forced to that height and to mMenuWidth,
		// and it does not add to the row's measured width.
		int height = mContentView.getMeasuredHeight();
		if (mMenuView != null) {
			mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		mContentView.layout(0, 0, w, h);
		if (mMenuView != null) {
			// The menu lies outside the row's bounds until scrolling brings it in.
			mMenuView.layout(w, 0, w + mMenuWidth, h);
		}
	}
}
