package com.galrotix.widget.pullableview;

import android.content.Context;
import android.util.AttributeSet;

import com.galrotix.widget.swipelistview.SwipeMenuListView;

/**
 * SwipeMenuListView for PullToRefreshLayout; bCanPullDown / bCanPullUp switch each pull off.
 */
public class PullableSwipeMenuListView extends SwipeMenuListView implements Pullable {

	public boolean bCanPullDown = true;
	public boolean bCanPullUp = true;

	public PullableSwipeMenuListView(Context context) {
		super(context);
	}

	public PullableSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		if (!bCanPullDown) {
			return false;
		}
		return getCount() == 0 || (getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean canPullUp() {
		if (!bCanPullUp || getCount() == 0) {
			return false;
		}
		return getLastVisiblePosition() == getCount() - 1 && getChildCount() > 0
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight();
	}
}
