/*
 * ListView content for PullToRefreshLayout. Each check ANDs a public flag with a position test in
 * atTop or atBottom; PullableGridView and PullableSwipeMenuListView share these static tests.
 */
package com.galrotix.widget.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView for PullToRefreshLayout; bCanPullDown / bCanPullUp switch each pull off.
 */
public class PullableListView extends ListView implements Pullable {

	/**
	 * Plain public fields read on every check, so a change applies to the next pull.
	 */
	public boolean bCanPullDown = true;
	public boolean bCanPullUp = true;

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		return bCanPullDown && atTop(this);
	}

	@Override
	public boolean canPullUp() {
		return bCanPullUp && atBottom(this);
	}

	/** 没有数据或已滑到顶部 */
	static boolean atTop(AbsListView list) {
		// An empty list counts as at the top so an empty screen can still refresh; otherwise the
		// first row must be position 0 with its top not scrolled above the list.
		return list.getCount() == 0 || (list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0
				&& list.getChildAt(0).getTop() >= 0);
	}

	/** 有数据且已滑到底部 */
	static boolean atBottom(AbsListView list) {
		// An empty list never counts as at the bottom, so it never loads more; otherwise the last
		// row must be the final item and end within the list, e.g. count 20, last visible 19,
		// bottom 600 in a list 600 high passes.
		return list.getCount() > 0 && list.getLastVisiblePosition() == list.getCount() - 1 && list.getChildCount() > 0
				&& list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight();
	}
}
