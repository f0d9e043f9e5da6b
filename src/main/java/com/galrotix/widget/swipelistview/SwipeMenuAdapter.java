/*
 * Adapter wrapper. getView puts each wrapped item view into a SwipeMenuLayout and attaches a menu
 * built by the list's SwipeMenuCreator. A recycled layout is reused by passing its inner view to
 * the wrapped adapter as convertView. Every other call, data observers included, goes straight to
 * the wrapped adapter, so notifying that adapter refreshes the list.
 */
package com.galrotix.widget.swipelistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps the list's adapter so that every item view sits in a SwipeMenuLayout with its menu.
 */
class SwipeMenuAdapter implements WrapperListAdapter {

	private ListAdapter mAdapter;
	private SwipeMenuListView mListView;

	SwipeMenuAdapter(ListAdapter adapter, SwipeMenuListView listView) {
		mAdapter = adapter;
		mListView = listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwipeMenuLayout layout;
		if (convertView instanceof SwipeMenuLayout) {
			layout = (SwipeMenuLayout) convertView;
			// A recycled layout is closed so a row scrolled back into view does not show a menu
			// left open at another position.
			layout.closeMenu();
			// The wrapped adapter gets the inner view as convertView, so its own view recycling
			// keeps working.
			layout.setContentView(mAdapter.getView(position, layout.getContentView(), parent));
		} else {
			layout = new SwipeMenuLayout(parent.getContext(), mAdapter.getView(position, null, parent));
		}
		// the creator may be set after the adapter
		if (layout.getMenu() == null && mListView.getMenuCreator() != null) {
			// Each layout gets its menu once; a reused layout keeps its menu, so a creator change
			// reaches only layouts that still have none.
			SwipeMenu menu = new SwipeMenu(parent.getContext());
			mListView.getMenuCreator().create(menu);
			layout.setMenu(menu);
		}
		// The position is set on every call because recycled layouts move between rows.
		layout.setPosition(position);
		return layout;
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return mAdapter;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mAdapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return mAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mAdapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		// View types pass through unchanged, so a recycled layout comes from a row of the same
		// type and its inner view suits the wrapped adapter.
		return mAdapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return mAdapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return mAdapter.isEmpty();
	}
}
