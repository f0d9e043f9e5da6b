/*
 * Search screen where the user types a keyword in the action bar box. doSearch runs the keyword in
 * a result fragment and records it in a per-tab history kept in SharedPreferences. The layout has
 * a history panel and a result panel, and every path that starts or clears a search switches which
 * one is visible. Tab text views, divider views and pager pages are matched by index, and
 * switchContent keeps one result fragment per container in resFragment, hiding the previous one
 * when another is shown. The tab index and the visible panel are saved in onMySaveInstanceState
 * and reapplied in onCreate.
 */
package com.galrotix.search;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrotix.actionbar.BaseActionBarActivity;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;
import com.galrotix.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchActivity extends BaseActionBarActivity {
	/**
	 * SEARCH_HISTORY is both the SharedPreferences file name and the key inside it, and
	 * saveSearchHistory points it at SEARCH_HISTORY1 to SEARCH_HISTORY4 by tab index. Because it
	 * is static, the chosen value is shared by every instance.
	 */
	public static String					SEARCH_HISTORY	= "0";
	public static String					SEARCH_HISTORY1	= "1";
	public static String					SEARCH_HISTORY2	= "2";
	public static String					SEARCH_HISTORY3	= "3";
	public static String					SEARCH_HISTORY4	= "4";
	public View								mSearchButtoon;
	SharedPreferences						sp;

	private List<TextView>					listTextView	= new ArrayList<TextView>();
	private List<View>						listSplitView	= new ArrayList<View>();
	private View							currentSelView;
	private View img_del;
	/**
	 * Cap on stored entries per tab; saveSearchHistory drops the oldest entry to stay within it.
	 */
	private final int						MAX_HISTORY_NUM	= 10;
	EditText								mAutoEdit;
	public ListView							mAutoListView;
	private ViewPager						mPager;
	private ArrayList<SearchResultFragment>	fragmentList;
	/**
	 * The result fragment now shown, so that switchContent knows which one to hide.
	 */
	private BaseListFragment fragmentCurrent;
	/**
	 * Whether the result panel was showing when state was saved; onCreate reads it back.
	 */
	private boolean bShowResult = false;
	private View layout_history;
	private View layout_showResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomerBar(R.layout.actionbar_circle_search_title);
		setContentView(R.layout.search_main);
		
		View linearLayout1= findViewById(R.id.linearLayout1);
		linearLayout1.setVisibility(View.GONE);
		
		layout_history = findViewById(R.id.layout_history);
		layout_showResult = findViewById(R.id.layout_showResult);
		
		// The tabs must exist before the pager, because the page listener looks them up by
		// position, and the pager must exist before the first tab is clicked, because the click
		// moves the pager.
		InitTextView();
		InitViewPager();
		mPager.setCurrentItem(0);
		listTextView.get(0).performClick();
		// A saved tab index overrides the default first tab selected just above.
		if(savedInstanceState != null){
			bShowResult = savedInstanceState.getBoolean("bShowResult");
			int nCurrentIndex = savedInstanceState.getInt("nCurrentIndex");
			mPager.setCurrentItem(nCurrentIndex);
		}
		init();
		initSearchEditEvent();
		// A saved result view is shown again instead of the history panel; otherwise the layout's
		// own visibility stands.
		if(bShowResult){
			layout_showResult.setVisibility(View.VISIBLE);
			layout_history.setVisibility(View.GONE);
		}
	}

	private void initView() {
		img_del = findViewById(R.id.img_del);
		img_del.setVisibility(View.GONE);
		img_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the box returns to the history panel, and the text watcher also hides
				// img_del once the text is empty.
				img_del.setVisibility(View.GONE);
				mAutoEdit.setText("");
				layout_showResult.setVisibility(View.GONE);
				layout_history.setVisibility(View.VISIBLE);
			}
		});
	}

	private void initSearchEditEvent() {
		mAutoEdit = (EditText) findViewById(R.id.auto_edit);
		mAutoEdit.setHint(R.string.search_content_hint);
		mAutoEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean bProcessed = false;
				// IME_NULL covers the enter key and IME_ACTION_SEARCH the soft keyboard's search
				// key; returning true consumes the action.
				if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSearch();
					bProcessed = true;
				}
				return bProcessed;
			}
		});
		// initView must run before the watcher is added, since the watcher shows or hides img_del
		// on each change.
		initView();
		mAutoEdit.addTextChangedListener(mTextWatcher);
	}

	/**
	 * The watcher reads mAutoEdit and img_del only when the text changes, so creating it as a
	 * field before those views are found works.
	 */
	private TextWatcher	mTextWatcher	= new TextWatcher() {
											@Override
											public void onTextChanged(CharSequence s, int start, int before, int count) {
												if (mAutoEdit.getText().toString().equals("")){
													img_del.setVisibility(View.GONE);
												} else {
													img_del.setVisibility(View.VISIBLE);
												}
											}

											@Override
											public void beforeTextChanged(CharSequence s, int start, int count, int after) {
											}

											@Override
											public void afterTextChanged(Editable s) {
											}
										};

	private void init() {
		mSearchButtoon = findViewById(R.id.search_button);
		View btn_finish = findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSearchButtoon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearch();
			}
		});
	}

	public void doSearch() {
		String text = mAutoEdit.getText().toString().trim();
		// An empty or all-space entry only shows the hint as a toast. saveSearchHistory below also
		// skips it, since it trims and checks the length again.
		if (text.length() < 1) {
			ToastUtil.showLongToast(this, mAutoEdit.getHint());
		} else {
			Common.hideInput(this);
			// The search runs in the result fragment for the tab the pager currently shows.
			switchContent(mPager.getCurrentItem(), text);
			layout_showResult.setVisibility(View.VISIBLE);
			layout_history.setVisibility(View.GONE);
		}
		saveSearchHistory();
	}

	/**
	 * One result container per tab index; switchContent uses it both to find an existing fragment
	 * and to add a new one.
	 */
	int[] resFragment = new int[]{R.id.activity_result01_framelayout,R.id.activity_result02_framelayout,R.id.activity_result03_framelayout,R.id.activity_result04_framelayout};
	private Fragment newFragment(int nIndex)
	{
		Fragment frag = null;
		// Only index 0 has a result fragment type, and any other index yields null.
		switch (nIndex) {
		case 0:
			frag = new CustomerResultListFragment();
			break;
		default:
			break;
		}
		return frag;
	}
	public void switchContent(int nIndex,String strKeyWord) {
		FragmentManager mFragmentMan = getSupportFragmentManager();
		//1. 获取到之前已经创建过的Fragment对象
		BaseListFragment frag = (BaseListFragment) mFragmentMan.findFragmentById(resFragment[nIndex]);
		// bAdd ends up true when a fragment is already attached in this container, for example
		// after an earlier search or after the fragment manager restored it.
		boolean bAdd = true;
		if (frag == null) {
			//2. 判断Fragment是否为空，如果为空则需要重新实例化
			frag = (BaseListFragment)newFragment(nIndex);
			bAdd = false;
		}
		if(fragmentCurrent == null){
			fragmentCurrent = frag;
		} else if(fragmentCurrent != frag){
			FragmentTransaction transaction = mFragmentMan.beginTransaction();
			//3. 显示切换的
			transaction.hide(fragmentCurrent).show(frag).commit();
			fragmentCurrent = frag;
		}
		// The keyword is set before any add transaction runs, so the new fragment's onCreateView,
		// which starts its first request, already sees it.
		fragmentCurrent.strKeyWord = strKeyWord;
		if (bAdd) {
			// An attached fragment reruns its search directly, while a new one starts its own
			// search in onCreateView once the add transaction runs.
			fragmentCurrent.getDataFromServer();
		} else {
			mFragmentMan.beginTransaction().add(resFragment[nIndex], frag).show(frag).commit();
		}
	}

	/** Save the current search keyword to history. */
	private void saveSearchHistory() {
		String text = mAutoEdit.getText().toString().trim();
		if (text.length() >= 1) {
			int nIndex = mPager.getCurrentItem();
			switch (nIndex) {
			case 0:
				SEARCH_HISTORY = SEARCH_HISTORY1;
				break;
			case 1:
				SEARCH_HISTORY = SEARCH_HISTORY2;
				break;
			case 2:
				SEARCH_HISTORY = SEARCH_HISTORY3;
				break;
			case 3:
				SEARCH_HISTORY = SEARCH_HISTORY4;
				break;
			default:
				break;
			}
			SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY, 0);
			// History is one comma-joined string with a trailing comma, newest first. For stored
			// "b,a," and text "b": split gives [b, a], the duplicate at index 1 is removed, "b"
			// goes to index 0, and "b,a," is written back.
			String[] tmpHistory = sp.getString(SEARCH_HISTORY, "").split(",");
			ArrayList<String> history = new ArrayList<String>(Arrays.asList(tmpHistory));
			int nDuplicate = history.indexOf(text);
			// A new entry on a full list of 10 first drops the last and oldest entry, so the list
			// is back at 10 after the insert.
			if (history.size() == MAX_HISTORY_NUM && nDuplicate == -1) {
				history.remove(history.size() - 1);
			}
			if (nDuplicate >= 0) {// 如果有重复的则删除替换
				history.remove(nDuplicate);
			}

			history.add(0, text);
			if (history.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < history.size(); i++) {
					sb.append(history.get(i) + ",");
				}
				sp.edit().putString(SEARCH_HISTORY, sb.toString())
						.commit();
			} else {
				sp.edit().putString(SEARCH_HISTORY, text + ",").commit();
			}
			// Asks this tab's history fragment to reload what was just written.
			fragmentList.get(nIndex).updateData();
		}
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentList = new ArrayList<SearchResultFragment>();
		// Only one history page is built here, and it reads the SEARCH_HISTORY1 store used by tab
		// 0.
		SearchResultFragment firstFragment = new SearchResultFragment(SEARCH_HISTORY1);
		fragmentList.add(firstFragment);
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void InitTextView() {
		// The order of these calls sets each tab's index, which must match its pager page and its
		// divider in listSplitView.
		listTextView.add((TextView) findViewById(R.id.text3));
		listTextView.add((TextView) findViewById(R.id.text1));
		listTextView.add((TextView) findViewById(R.id.text2));
		listTextView.add((TextView) findViewById(R.id.text4));
		listSplitView.add(findViewById(R.id.textView1));
		listSplitView.add(findViewById(R.id.textView2));
		listSplitView.add(findViewById(R.id.textView3));
		listSplitView.add(findViewById(R.id.textView4));

		for (int i = 0; i < listTextView.size(); i++) {
			listTextView.get(i).setOnClickListener(new MyOnClickListener(i));
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Swiping to a page clicks its tab, so the tab and divider state follow the pager.
			listTextView.get(position).performClick();
		}
	}

	// 为每个TextView在布局文件中的ID设置一个标记值
	private class MyOnClickListener implements View.OnClickListener {

		private int	index	= 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			// The selected tab is marked by disabling it and the previous one is enabled again; a
			// repeat click on the same tab changes nothing here.
			if (currentSelView == null) {
				currentSelView = v;
				v.setEnabled(false);
			} else if (currentSelView != v) {
				currentSelView.setEnabled(true);
				v.setEnabled(false);
				currentSelView = v;
			}

			// Only the divider at this tab's index is enabled.
			for (int i = 0; i < listSplitView.size(); i++) {
				if (i == index) {
					listSplitView.get(i).setEnabled(true);
				} else {
					listSplitView.get(i).setEnabled(false);
				}
			}
			mPager.setCurrentItem(index);
		}
	}

	public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
		private List<SearchResultFragment>	mListViews;

		public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<SearchResultFragment> fragmentList) {
			super(fm);
			mListViews = fragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			// Pages come straight from the list given at construction, which the activity also
			// holds as fragmentList.
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}
	}

	@Override
	public void dispatchBeforeFinish() {

	}

	@Override
	public void dispatchHandler(Message msg) {

	}

	@Override
	public void netErrorReLoad() {

	}

	@Override
	public void onMyRefresh() {

	}

	@Override
	public void onMyLoadMore() {

	}

	@Override
	public void onUserNeedLogout() {

	}

	@Override
	public void onMySaveInstanceState(Bundle outState) {
		outState.putInt("nCurrentIndex", mPager.getCurrentItem());
		// Records which panel is visible so that onCreate can restore the results instead of the
		// history.
		if(layout_showResult.getVisibility() == View.VISIBLE){
			bShowResult = true;
		}else{
			bShowResult = false;
		}
		outState.putBoolean("bShowResult", bShowResult);
		Log.d("testxx", "saveInstance bShowResult=" + String.valueOf(bShowResult));
	}
}
