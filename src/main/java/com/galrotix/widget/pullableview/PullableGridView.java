/*
 * GridView usable as PullToRefreshLayout content. Both checks reuse PullableListView's static
 * atTop and atBottom, so the grid can be pulled down when empty or at its top, and pulled up only
 * when it has items and its last one is fully shown.
 */
package com.galrotix.widget.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView for PullToRefreshLayout.
 */
public class PullableGridView extends GridView implements Pullable {

	public PullableGridView(Context context) {
		super(context);
	}

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		return PullableListView.atTop(this);
	}

	@Override
	public boolean canPullUp() {
		return PullableListView.atBottom(this);
	}
}
