package com.galrotix.widget.pullableview;

/**
 * Content of a PullToRefreshLayout: says whether a pull may start now.
 */
public interface Pullable {

	/** true when the content is at its top and may be pulled down (refresh) */
	boolean canPullDown();

	/** true when the content is at its bottom and may be pulled up (load more) */
	boolean canPullUp();
}
