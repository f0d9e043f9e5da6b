/*
 * Abstract base for fragments that show a pullable list with an optional swipe-to-delete menu.
 * Subclasses supply data loading, parsing, the adapter and item actions. onCreateView restores the
 * search keyword, inflates the layout and runs the setup steps in a fixed order: initView must
 * find the list before initSwipeMenu attaches the menu to it, and getDataFromServer runs last,
 * once everything is wired. Server replies arrive through OnDataFromServerFinish and go straight
 * to dispatchDataFromServer; swipe-menu taps reach onDelItem and row taps reach onMyItemClick. The
 * action-bar search box switches from the result panel to the history panel.
 */
package com.galrotix.home.yuyue;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.galrotix.actionbar.BaseFragment;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;
import com.galrotix.util.DataFromServer;
import com.galrotix.widget.pullableview.PullableSwipeMenuListView;
import com.galrotix.widget.swipelistview.SwipeMenu;
import com.galrotix.widget.swipelistview.SwipeMenuCreator;
import com.galrotix.widget.swipelistview.SwipeMenuItem;
import com.galrotix.widget.swipelistview.SwipeMenuListView;

public abstract class BaseSwipeMenuListFragment extends BaseFragment implements DataFromServer.OnDataFromServerFinishListener {

	public PullableSwipeMenuListView mListView;
	/**
	 * Saved under "strKeyWord" in onSaveInstanceState and read back in onCreateView, so the
	 * keyword survives recreation of the fragment.
	 */
	public  String strKeyWord; //搜索keyword
	public  View view ;

	/**
	 * Applied to the list in initView, so a subclass must set it before onCreateView runs for the
	 * change to take effect.
	 */
	public int nDividerHeight = 2;
	/**
	 * Read once in initSwipeMenu; setting it false before onCreateView leaves the list with no
	 * swipe menu at all.
	 */
	public  boolean mCanDel = true;  //是否需要支持左滑删除
	public View layout_showResult,layout_history;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if( savedInstanceState!=null ){
			strKeyWord = savedInstanceState.getString("strKeyWord");
		}
		view = inflater.inflate(R.layout.activity_swippullable_listview, container, false);
		initAnimLoading(view);
		initHandler();
		initView(view);
		initSearchEditEvent();
		// Must follow initView, which assigns the mListView that this step configures.
		initSwipeMenu();
		getDataFromServer();
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("strKeyWord", strKeyWord);
	}
	
	public abstract void onSavedInstanceState(Bundle outState);
	
	

	//初始化删除按钮
	private void initSwipeMenu() {
		if( mCanDel ){
		    // create creator
		    SwipeMenuCreator creator = new SwipeMenuCreator() {
	
		        @Override
		        public void create(SwipeMenu menu) {
		            	// Each row's menu gets a single red item, 50dp wide, titled for delete;
		            	// being the only item, it arrives as index 0 in the click listener below.
		            	SwipeMenuItem deleteItem = new SwipeMenuItem(
			                    view.getContext().getApplicationContext());
			            // set item background
			            deleteItem.setBackground(R.color.red);
			            // set item width
			            deleteItem.setWidth(Common.dip2px(menu.getContext(), 50.0f));
			            // set item title
			            deleteItem.setTitle("删除");
			            // set item title fontsize
			            deleteItem.setTitleSize(16);
			            // set item title font color
			            deleteItem.setTitleColor(Color.WHITE);
			            // add to menu
			            menu.addMenuItem(deleteItem);
		        }
		    };
		    // set creator
		    mListView.setMenuCreator(creator);
	
		    // set OnMenuItemClickListener
		    mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
		        @Override
		        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		            // Index is the menu item's position within the row menu; only index 0, the
		            // delete item, is handled, and position is the list row passed on to
		            // onDelItem.
		            switch (index) {
		                case 0:
		                	onDelItem(position);
		                	break;
		            }
		        }
		    });
		}

	}	
	
	
	
	private void initSearchEditEvent() {
		// Returns without wiring anything when the host has no action bar or its custom view lacks
		// the search field; the panels are then never switched by the search box.
		if (getActivity().getActionBar() == null)
			return;
		
		EditText editSearch = (EditText) getActivity().getActionBar().getCustomView().findViewById(R.id.auto_edit);
		if( editSearch== null )
			return;
		
		editSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if( hasFocus){
					layout_showResult.setVisibility(View.GONE);
					layout_history.setVisibility(View.VISIBLE);
				}
			}
		});
		
		
		editSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				layout_showResult.setVisibility(View.GONE);
				layout_history.setVisibility(View.VISIBLE);
			}
		});
		// The panels are looked up in the activity, not in this fragment's view. The listeners
		// above read these fields only when they fire, so assigning them after registration works.
		layout_showResult = getActivity().findViewById(R.id.layout_showResult);
		layout_history = getActivity().findViewById(R.id.layout_history);
	}

	private void initView(View v) {
		mListView = (PullableSwipeMenuListView) v.findViewById(R.id.lv_main);
		// Pull-down is switched off for this list.
		mListView.bCanPullDown = false;
		mListView.setDividerHeight(nDividerHeight);
		initAdapter(v);
		
		// 列表点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onMyItemClick(view, position);
				
			}
		});
		
		initRefreshLayout(v);
	}

	/**
	 * 过滤获取数据后的原生字符串
	 * 
	 * @param strRet
	 */
	public abstract void dispatchDataFromServer(String strRet);

	/**
	 * 通知解析数据线程
	 * 
	 * @param nReqCode
	 * @param strRet
	 */
	@Override
	public void OnDataFromServerFinish(int nReqCode, String strRet) {
		// The request code is ignored; every reply is handed to the subclass as the raw string.
		dispatchDataFromServer(strRet);
	}


	@Override
	public abstract void dispatchHandler(Message msg);
	
	/**
	 * 为ListView 填充适配器
	 */
	public  abstract void initAdapter(View v);
	
	

	/**
	 * 从服务器获取数据
	 */
	public abstract void getDataFromServer();

	public void restView() {
		//do nothing
	}

	public void noResult(String strText) {
		// Does nothing while initRefreshLayout has not produced a refresh layout.
		if( getRefreshLayout()!=null)
			getRefreshLayout().showNoResult(true, strText);
	}

	public abstract void onMyItemClick(View view, int position) ;
	

	
	public abstract void onDelItem(int position);
	
	
}
