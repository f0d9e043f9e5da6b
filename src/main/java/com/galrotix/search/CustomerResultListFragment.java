/*
 * Searches customers by keyword one page at a time and lists them. Requests go through
 * DataFromServer with this fragment as listener. Each reply is posted to the handler as a SUCC or
 * ERROR message, and dispatchHandler parses a success into mListInfo, the list the adapter shows.
 */
package com.galrotix.search;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.galrotix.bean.CustomerInfo;
import com.galrotix.util.Common;
import com.galrotix.util.DataConvert;
import com.galrotix.util.DataFromServer;
import com.galrotix.util.RetStatus;

import java.util.ArrayList;
import java.util.List;

public class CustomerResultListFragment extends BaseListFragment {
	private CustomerResultListAdapter	mAdapter;
	private List<CustomerInfo>			mListInfo	= new ArrayList<CustomerInfo>();

	@Override
	public void getDataFromServer() {
		// A new search starts from an empty list and the first page. Load-more skips this step,
		// so its pages are appended; a refresh's first page replaces the list when it comes.
		mListInfo.clear();
		mAdapter.notifyDataSetChanged();
		resetCurrentPage();
		restView();
		DataFromServer.searchCustomer(getHandler(), view.getContext(), getCurrentPage(), strKeyWord, this);
	}

	@Override
	public void dispatchHandler(Message msg) {
		switch (msg.what) {
		case RetStatus.SUCC: {
			String strRet = msg.getData().getString("ret");
			List<CustomerInfo> listRet = DataConvert.getCustomerList(strRet);
			// Fewer than 10 results means the last page was reached, so the load-more control is
			// hidden. For example, 7 customers hide it and exactly 10 keep it.
			if (listRet.size() < 10) {
				getRefreshLayout().hideMore(true);
			} else {
				getRefreshLayout().hideMore(false);
			}
			// A first-page reply replaces the list instead of appending to it, which a refresh
			// relies on.
			if (getCurrentPage() == PageStartNo) {
				mListInfo.clear();
			}
			mListInfo.addAll(listRet);
			mAdapter.notifyDataSetChanged();
			if (mListInfo.size() == 0) {
				noResult();
			}
			break;
		}
		// Other codes, including RetStatus.ERROR, leave the list as it is.
		default:
			break;
		}
	}

	@Override
	public void dispatchDataFromServer(String strRet) {
		if (DataConvert.getSucessFlag(strRet)) {
			// Posting through the handler moves parsing and list updates into dispatchHandler.
			Common.sendMessage(getHandler(), DataConvert.getResultJson(strRet), RetStatus.SUCC);
		} else {
			Common.sendMessage(getHandler(), DataConvert.getErrorJson(strRet), RetStatus.ERROR);
		}
	}

	@Override
	public void onMyItemClick(View v, int position) {
		// The clicked position is used directly as an index into mListInfo, the same list the
		// adapter shows.
		Common.startCustomerDetailActivity(v.getContext(), mListInfo.get(position).getCustomerId());
	}

	@Override
	public void onMyLoadMore() {
		DataFromServer.searchCustomer(getHandler(), view.getContext(), getCurrentPage(), strKeyWord, this);
	}

	@Override
	public void initAdapter(View v) {
		mAdapter = new CustomerResultListAdapter(mListInfo, v.getContext());
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onMyRefresh() {
		DataFromServer.searchCustomer(getHandler(), view.getContext(), getCurrentPage(), strKeyWord, this);
	}

	@Override
	public void onUserNeedLogout() {

	}

	@Override
	public void netErrorReLoad() {

	}

	@Override
	public void onMySaveInstanceState(Bundle outState) {
	}
}
