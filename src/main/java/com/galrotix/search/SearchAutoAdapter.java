/*
 * Shows the search history stored under one SharedPreferences key as rows of text.
 * initSearchHistory reads the comma-joined string that SearchActivity.saveSearchHistory writes
 * into mOriginalValues, and clear wipes both the stored file and the list. Each change calls
 * notifyDataSetChanged so the attached list redraws.
 */
package com.galrotix.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrotix.doctor.R;

import java.util.ArrayList;

public class SearchAutoAdapter extends BaseAdapter {

	private Context							mContext;
	private ArrayList<SearchAutoData>		mOriginalValues	= new ArrayList<SearchAutoData>();
	String									SEARCH_HISTORY;

	public SearchAutoAdapter(Context context, int maxMatch, String strHistoryKey) {
		mContext = context;
		SEARCH_HISTORY = strHistoryKey;
		initSearchHistory(SEARCH_HISTORY);
	}

	@Override
	public int getCount() {
		return mOriginalValues == null ? 0 : mOriginalValues.size();
	}

	@Override
	public Object getItem(int position) {
		return mOriginalValues == null ? 0 : mOriginalValues.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused: a new row stores its TextView in a holder set as its tag, and a
		// recycled row reads the holder back, so findViewById runs once per row view.
		AutoHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.auto_seach_list_item, parent, false);
			holder = new AutoHolder();
			holder.content = (TextView) convertView.findViewById(R.id.auto_content);
			convertView.setTag(holder);
		} else {
			holder = (AutoHolder) convertView.getTag();
		}
		SearchAutoData data = mOriginalValues.get(position);
		holder.content.setText(data.getContent());
		return convertView;
	}

	/** Update the search auto complete history. */
	public void initSearchHistory(String strHistoryKey) {
		// The key is both the file name and the entry key, matching how saveSearchHistory writes
		// it. Empty entries are skipped, so "b,a," yields rows b then a, newest first, and a
		// missing entry yields no rows.
		SEARCH_HISTORY = strHistoryKey;
		SharedPreferences sp = mContext.getSharedPreferences(SEARCH_HISTORY, 0);
		String[] hisArrays = sp.getString(SEARCH_HISTORY, "").split(",");
		mOriginalValues.clear();
		for (int i = 0; i < hisArrays.length; i++) {
			if (!hisArrays[i].equals("")) {
				mOriginalValues.add(new SearchAutoData().setContent(hisArrays[i]));
			}
		}
		notifyDataSetChanged();
	}

	public void clear() {
		// Editor.clear removes every key in this preferences file, not only the history entry.
		SharedPreferences sp = mContext.getSharedPreferences(SEARCH_HISTORY, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
		sp.edit().clear().commit();
		mOriginalValues.clear();
		notifyDataSetChanged();
	}

	private class AutoHolder {
		TextView	content;
	}

}
