/*
 * Shared base for search result list fragments. onCreateView restores the saved keyword, builds
 * the list and its adapter, wires the action-bar search box, then starts the first request through
 * the subclass. Server replies reach OnDataFromServerFinish and go on to dispatchDataFromServer,
 * and subclasses decide how to parse and show them, calling noResult when nothing matched.
 * SearchActivity sets strKeyWord before each search, and the keyword is saved and restored when
 * the fragment is recreated.
 */
package com.galrotix.search;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.galrotix.actionbar.BaseFragment;
import com.galrotix.doctor.R;
import com.galrotix.util.DataFromServer;
import com.galrotix.widget.pullableview.PullableListView;

public abstract class BaseListFragment extends BaseFragment implements DataFromServer.OnDataFromServerFinishListener {
	public View			view;
	public PullableListView		mListView;
	public int					nDividerHeight	= 2;
	public String				strKeyWord;
	public View layout_history;
	public View layout_showResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The keyword is restored first because getDataFromServer at the end of this method
		// searches with it.
		if (savedInstanceState != null) {
			strKeyWord = savedInstanceState.getString("strKeyWord");
		}
		view = inflater.inflate(R.layout.activity_product_type, container, false);

		initAnimLoading(view);
		initHandler();
		// initView must run before getDataFromServer, since initAdapter inside it creates the
		// adapter that a subclass's request path uses.
		initView(view);	
		initSearchEditEvent();
		
		getDataFromServer();
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("strKeyWord", strKeyWord);
		Log.d("testxx", "BaseListFragment onSaveInstanceState strKeyWord=" + strKeyWord);
	}

	public void initSearchEditEvent(){
		// The edit box lives in the action bar's custom view, so nothing is wired when there is no
		// activity or action bar.
		if(getActivity() != null && getActivity().getActionBar() != null){
		EditText editSearch = (EditText) getActivity().getActionBar().getCustomView().findViewById(R.id.auto_edit);
		if(editSearch != null){
			// Focusing or clicking the box switches from the result panel back to the history
			// panel.
			editSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						layout_showResult.setVisibility(View.GONE);
						layout_history.setVisibility(View.VISIBLE);
					}
				}
			});

			editSearch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					layout_showResult.setVisibility(View.GONE);
					layout_history.setVisibility(View.VISIBLE);
				}
			});
			// The listeners read these two fields only when they fire, so looking the views up
			// after setting the listeners is enough.
			layout_showResult = getActivity().findViewById(R.id.layout_showResult);
			layout_history = getActivity().findViewById(R.id.layout_history);
		}
		}
	}
	
	public void initView(View v) {
		mListView = (PullableListView) v.findViewById(R.id.lv_main);
		mListView.bCanPullDown = false;
		mListView.setDividerHeight(nDividerHeight);
		// initAdapter runs once mListView has been found, so the subclass can attach its adapter
		// to it.
		initAdapter(v);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onMyItemClick(view, position);
			}
		});
		initRefreshLayout(v);
	}

	@Override
	public void OnDataFromServerFinish(int nReqCode, String strRet) {
		dispatchDataFromServer(strRet);
	}

	/**
	 * Empty hook that subclasses may override; CustomerResultListFragment calls it before each new
	 * search.
	 */
	public void restView() {
	}

	public void noResult() {
		if (getRefreshLayout() != null) {
			// The keyword fills the format argument of search_no_result. Reading resources through
			// view needs onCreateView to have run, and nothing happens without a refresh layout.
			getRefreshLayout().showNoResult(true, String.format(view.getResources().getString(R.string.search_no_result), strKeyWord));
		}
	}

	public void noResult(String strText) {
		if (getRefreshLayout() != null) {
			getRefreshLayout().showNoResult(true, strText);
		}
	}

	public abstract void initAdapter(View v);

	/**
	 * Called at the end of onCreateView, and again by SearchActivity.switchContent for a fragment
	 * that is already attached.
	 */
	public abstract void getDataFromServer();

	public abstract void dispatchDataFromServer(String strRet);

	@Override
	public abstract void onMyRefresh();

	@Override
	public abstract void onMyLoadMore();

	public abstract void onMyItemClick(View v, int position);
}
