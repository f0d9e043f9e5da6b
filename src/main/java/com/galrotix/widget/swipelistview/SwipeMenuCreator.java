package com.galrotix.widget.swipelistview;

/**
 * Fills the menu of one row; called once for every row view the list creates.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
