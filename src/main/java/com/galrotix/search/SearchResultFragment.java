/*
 * Shows the search history saved under one key as a list with a header and a clear-history footer,
 * backed by SearchAutoAdapter. The key comes from the fragment arguments and falls back to
 * SEARCH_HISTORY1. Tapping an entry copies it into the host SearchActivity's input and runs
 * doSearch. updateData rereads the history after a new keyword is saved. showClearBtn keeps the
 * footer's enabled state and text in step with the entry count.
 */
package com.galrotix.search;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrotix.doctor.R;

/**
 * 搜索历史页. Lists the keywords saved under one history key; tapping one searches it again.
 */
public class SearchResultFragment extends Fragment {
	private static final int MAX_MATCH = 10;

	private String strHistoryKey = SearchActivity.SEARCH_HISTORY1;
	private SearchAutoAdapter mAdapter;
	private TextView tv_clearHistory;

	public SearchResultFragment() {
	}

	public SearchResultFragment(String historyKey) {
		// Kept in the arguments so the pager can recreate the page with the same key.
		Bundle b = new Bundle();
		b.putString("historyKey", historyKey);
		setArguments(b);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null && getArguments().containsKey("historyKey")) {
			// Read here rather than in the constructor, because a recreated fragment comes back
			// through the no-argument constructor and only the arguments survive.
			strHistoryKey = getArguments().getString("historyKey");
		}
		ListView lv_history = (ListView) inflater.inflate(R.layout.search_history, container, false);
		// SearchAutoAdapter.getItem subtracts one row for this header
		View head = inflater.inflate(R.layout.search_history_head, lv_history, false);
		// The false flag makes the header unselectable, so taps on it never reach the item
		// listener.
		lv_history.addHeaderView(head, null, false);
		tv_clearHistory = (TextView) inflater.inflate(R.layout.search_history_clear, lv_history, false);
		lv_history.addFooterView(tv_clearHistory, null, false);
		tv_clearHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the history through the adapter, then refreshes the footer, which now
				// reads 暂无搜索历史 and is disabled.
				mAdapter.clear();
				showClearBtn();
			}
		});

		mAdapter = new SearchAutoAdapter(inflater.getContext(), MAX_MATCH, strHistoryKey);
		lv_history.setAdapter(mAdapter);
		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position counts the header, as SearchAutoAdapter.getItem expects
				SearchAutoData data = (SearchAutoData) mAdapter.getItem(position);
				// Only a SearchActivity host is handled; in any other activity, a tap does
				// nothing.
				if (getActivity() instanceof SearchActivity) {
					SearchActivity act = (SearchActivity) getActivity();
					act.mAutoEdit.setText(data.getContent());
					act.mAutoEdit.setSelection(act.mAutoEdit.getText().length());
					act.doSearch();
				}
			}
		});
		showClearBtn();
		return lv_history;
	}

	/**
	 * 重新读取搜索历史(保存新关键字后调用)
	 */
	public void updateData() {
		// Guards against calls made before onCreateView has built the adapter.
		if (mAdapter != null) {
			mAdapter.initSearchHistory(strHistoryKey);
			showClearBtn();
		}
	}

	private void showClearBtn() {
		// getCount here is the adapter's own count, with the header and footer not included.
		if (mAdapter.getCount() > 0) {
			tv_clearHistory.setEnabled(true);
			tv_clearHistory.setText("清除搜索历史");
			tv_clearHistory.setTextColor(getResources().getColor(R.color.c_00b7ee));
		} else {
			tv_clearHistory.setEnabled(false);
			tv_clearHistory.setText("暂无搜索历史");
			tv_clearHistory.setTextColor(Color.GRAY);
		}
	}
}
