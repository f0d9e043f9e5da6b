/*
 * Shows the shop's message senders as a pull-to-refresh list, first filling it from the local
 * ChartBoxListDB and then merging pages fetched from the server. Server replies arrive in
 * OnDataFromServerFinish and are posted to the activity handler. dispatchHandler then saves each
 * sender to the database, merges it into mListInfo and re-sorts the set. The adapter reads
 * mListInfo directly, so each change to the set is followed by notifyDataSetChanged. Tapping a row
 * opens ChattingActivity for a result, and the returned last message is written back into that
 * same sender object and into the database.
 */
package com.galrotix.home.chart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.galrotix.actionbar.BaseNoTitleBarActivity;
import com.galrotix.bean.AppUserInfo;
import com.galrotix.bean.CharSenderInfo;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;
import com.galrotix.util.DataConvert;
import com.galrotix.util.DataFromServer;
import com.galrotix.util.RetStatus;
import com.galrotix.widget.pullableview.PullableListView;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CharBoxListActivity extends BaseNoTitleBarActivity implements DataFromServer.OnDataFromServerFinishListener {

	private ChartBoxListAdapter mAdapter;
	private PullableListView mListView;
	/**
	 * Shared by reference with the adapter; a LinkedHashSet keeps insertion order and drops any
	 * entry equal to one already present, going by CharSenderInfo's equals and hashCode.
	 */
	private Set<CharSenderInfo> mListInfo = new LinkedHashSet<CharSenderInfo>();
	/**
	 * The sender last opened from the list. It is the same instance held in mListInfo, so updating
	 * it in onActivityResult changes the row without a lookup.
	 */
	private CharSenderInfo openChartInfo;
	/**
	 * Static so one open database is shared across instances; it is created lazily in onCreate and
	 * released only by closeMessageDB.
	 */
	private static ChartBoxListDB msgDB = null;

	public static ChartBoxListDB getMessageDB() {
		return msgDB;
	}

	public static void closeMessageDB() {
		if (msgDB != null) {
			msgDB.close();
			msgDB = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Opened here because getAllHistroyMsg, called later in onCreate, reads from it through
		// getMessageDB.
		if (msgDB == null) {
			msgDB = new ChartBoxListDB(this);
		}
		setContentView(R.layout.activity_home_yanquan);
		initCustomBar();
		hideUnusedViews();
		initAnimLoading();
		initRefreshLayout();

		setTitle("\u6d88\u606f\u76d2\u5b50");

		// initView must run before getAllHistroyMsg, because that method notifies mAdapter, which
		// initView creates.
		initView();
		getAllHistroyMsg();
		getDataFromServer();
	}

	private void getAllHistroyMsg() {
		// Cached rows come back ordered by stored time, descending, each with an unread count of
		// "0".
		List<CharSenderInfo> listRet = getMessageDB().find(AppUserInfo.getInstance().getShopID());
		mListInfo.addAll(listRet);

		mAdapter.notifyDataSetChanged();
	}

	private void hideUnusedViews() {
		View layout_top = findViewById(R.id.layout_top);
		layout_top.setVisibility(View.GONE);

		View layout_header = findViewById(R.id.layout_header);
		layout_header.setVisibility(View.GONE);

	}

	private void getDataFromServer() {
		DataFromServer.getShopSenderList(getHandler(), this, getCurrentPage(), this);
	}

	private void initView() {
		mListView = (PullableListView) findViewById(R.id.lv_customer);
		mAdapter = new ChartBoxListAdapter(mListInfo, CharBoxListActivity.this);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openChartInfo = mAdapter.getItem(position);
				Intent intent = new Intent(CharBoxListActivity.this, ChattingActivity.class);

				intent.putExtra("CharSenderInfo", openChartInfo);
				startActivityForResult(intent, 1);

				// Reset after the intent is built; the adapter hides the badge whenever the parsed
				// count is zero or less.
				openChartInfo.setCountZero();
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the one used in onItemClick; both extras must be present or the
		// row stays unchanged.
		if (requestCode == 1 && data != null && resultCode == RESULT_OK && openChartInfo != null) {
			if (data.hasExtra("msg") && data.hasExtra("msgTime")) {
				openChartInfo.setContent(data.getStringExtra("msg"));
				openChartInfo.setTime(data.getStringExtra("msgTime"));
				// The stored row with the same customer ID is replaced, so the cached list shows
				// the new last message next time.
				getMessageDB().add(AppUserInfo.getInstance().getShopID(), openChartInfo);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onMySaveInstanceState(Bundle outState) {

	}

	@Override
	public void dispatchHandler(Message msg) {
		switch (msg.what) {
		case RetStatus.SUCC:
			String strJson = msg.getData().getString("ret");
			List<CharSenderInfo> listRet = DataConvert.getChartSenderList(strJson);
			// A page shorter than 10 is taken as the last one: for example 7 senders hide
			// load-more, while exactly 10 keep it shown.
			if (listRet.size() < 10) {
				getRefreshLayout().hideMore(true);
			} else {
				getRefreshLayout().hideMore(false);
			}
			// Each server sender is saved, replacing any cached row with the same ID.
			for (CharSenderInfo info : listRet) {
				getMessageDB().add(AppUserInfo.getInstance().getShopID(), info);
			}
			mListInfo.addAll(listRet);
			// Re-sorting goes through a TreeSet, which orders by CharSenderInfo's natural ordering
			// and drops elements that compare as equal. The cleared LinkedHashSet then keeps that
			// order.
			TreeSet<CharSenderInfo> ts = new TreeSet<CharSenderInfo>(mListInfo);
			ts.comparator();
			mListInfo.clear();
			mListInfo.addAll(ts);
			mAdapter.notifyDataSetChanged();
			// The empty-state message appears only when neither the cache nor any page produced a
			// sender.
			if (mListInfo.size() == 0) {
				getRefreshLayout().showNoResult(true, "\u6682\u65e0\u6d88\u606f");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onUserNeedLogout() {

	}

	@Override
	public void onMyRefresh() {
		// Refresh and load-more issue the same request; which page is fetched comes from
		// getCurrentPage in the base class.
		getDataFromServer();
	}

	@Override
	public void onMyLoadMore() {
		getDataFromServer();
	}

	@Override
	public void OnDataFromServerFinish(int nReqCode, String strRet) {
		// Results are handed to the handler so list changes happen in dispatchHandler; only its
		// SUCC case acts, so ERROR messages leave the list as it is.
		if (DataConvert.getSucessFlag(strRet)) {
			Common.sendMessage(getHandler(), DataConvert.getResultJson(strRet), RetStatus.SUCC);
		} else {
			Common.sendMessage(getHandler(), DataConvert.getErrorJson(strRet), RetStatus.ERROR);
		}
	}

	@Override
	public void dispatchBeforeFinish() {
	}

	@Override
	public void netErrorReLoad() {
	}
}
