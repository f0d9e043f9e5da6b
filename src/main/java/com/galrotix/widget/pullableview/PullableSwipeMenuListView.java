/*
 * SwipeMenuListView content for PullToRefreshLayout, using the same flags and position tests as
 * PullableListView. Pulling down needs bCanPullDown and a list that is empty or at its top;
 * pulling up needs bCanPullUp and the last item fully shown.
 */
package com.galrotix.widget.pullableview;

import android.content.Context;
import android.util.AttributeSet;

import com.galrotix.widget.swipelistview.SwipeMenuListView;

/**
 * SwipeMenuListView for PullToRefreshLayout; bCanPullDown / bCanPullUp switch each pull off.
 */
public class PullableSwipeMenuListView extends SwipeMenuListView implements Pullable {

	/**
	 * Public fields read fresh on every check, so a change applies to the next pull.
	 */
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
		return bCanPullDown && PullableListView.atTop(this);
	}

	@Override
	public boolean canPullUp() {
		return bCanPullUp && PullableListView.atBottom(this);
	}
}
