/*
 * Coupon management screen with seven status tabs above a swipeable pager of CouponFragment pages.
 * Clicking a tab highlights it and moves the pager; swiping the pager calls performClick on the
 * matching tab. Both paths therefore run the same highlight code, which keeps tab and page in
 * step. listTextView, listSplitView and fragmentList are indexed alike from 0 to 6. onCreate
 * builds the tabs and the pager before clicking tab 0, since the click handler uses mPager and the
 * page listener uses the tab list.
 */
package com.galrotix.home.yhq;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrotix.actionbar.BaseActionBarActivity;
import com.galrotix.doctor.R;
import com.galrotix.search.BaseListFragment;
import com.galrotix.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

// 优惠券管理界面
public class YhqMgrActivity extends BaseActionBarActivity {
    private MyViewPager mPager;//页卡内容
    private List<TextView> listTextView = new ArrayList<>();
    private List<View> listSplitView = new ArrayList<>();
    private ArrayList<BaseListFragment> fragmentList;
    private HorizontalScrollView horizontalScrollView;
    private View currentSelView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.home_item7);
        setContentView(R.layout.activity_coupon);
        initTextView();
        initViewPager();

        // A limit of 7 on each side covers all seven pages, so no page's loaded list is dropped
        // while swiping.
        mPager.setOffscreenPageLimit(7); // 7个页面
        mPager.setPagingEnabled(true); // 允许滚动
        mPager.setCurrentItem(0);
        // Clicking tab 0 runs the highlight code, so the first tab starts disabled and blue with
        // its divider enabled, and currentSelView points at it.
        listTextView.get(0).performClick();
    }

    private void initViewPager() {
        mPager = (MyViewPager) findViewById(R.id.vPager);
        fragmentList = new ArrayList<>();

        BaseListFragment fragment0 = newFragment(0);
        BaseListFragment fragment1 = newFragment(1);
        BaseListFragment fragment2 = newFragment(2);
        BaseListFragment fragment3 = newFragment(3);
        BaseListFragment fragment4 = newFragment(4);
        BaseListFragment fragment5 = newFragment(5);
        BaseListFragment fragment6 = newFragment(6);

        fragmentList.add(fragment0);
        fragmentList.add(fragment1);
        fragmentList.add(fragment2);
        fragmentList.add(fragment3);
        fragmentList.add(fragment4);
        fragmentList.add(fragment5);
        fragmentList.add(fragment6);

        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Maps pager position to the status given to CouponFragment: 0 gives -1 for all, and positions
     * 1 to 6 give 2, 3, 4, 1, 0 and 5, so tab order is not status order. Any other index returns
     * null.
     */
    private BaseListFragment newFragment(int nIndex) {
        BaseListFragment frag = null;
        switch (nIndex) {
            case 0:
                frag = new CouponFragment(-1);   // 全部
                break;
            case 1:
                frag = new CouponFragment(2);
                break;

            case 2:
                frag = new CouponFragment(3);
                break;

            case 3:
                frag = new CouponFragment(4);
                break;

            case 4:
                frag = new CouponFragment(1);
                break;

            case 5:
                frag = new CouponFragment(0);
                break;

            case 6:
                frag = new CouponFragment(5);
                break;

            default:
                break;
        }
        return frag;
    }

    private void initTextView() {
        listTextView.add((TextView) findViewById(R.id.tv_all));
        listTextView.add((TextView) findViewById(R.id.tv1));
        listTextView.add((TextView) findViewById(R.id.tv2));
        listTextView.add((TextView) findViewById(R.id.tv3));

        listTextView.add((TextView) findViewById(R.id.tv4));
        listTextView.add((TextView) findViewById(R.id.tv5));
        listTextView.add((TextView) findViewById(R.id.tv6));

        listSplitView.add(findViewById(R.id.textView0));
        listSplitView.add(findViewById(R.id.textView1));
        listSplitView.add(findViewById(R.id.textView2));
        listSplitView.add(findViewById(R.id.textView3));
        listSplitView.add(findViewById(R.id.textView4));
        listSplitView.add(findViewById(R.id.textView5));
        listSplitView.add(findViewById(R.id.textView6));

        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horScrollView);
        // Each tab's listener carries its own index, which picks both the highlighted tab and the
        // pager page.
        for (int i = 0; i < listTextView.size(); i++) {
            listTextView.get(i).setOnClickListener(new MyOnClickListener(i));
        }
    }

    /**
     * Sizes the pager to the natural height of one child. The child is measured with no
     * constraints, and that height is written into the pager's layout params, which must be
     * LinearLayout.LayoutParams or the cast fails. A null child leaves the height unchanged.
     */
    public void resetViewPagerHeight(int position) {
        View child = mPager.getChildAt(position);
        if (null != child) {
            child.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int height = child.getMeasuredHeight();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPager.getLayoutParams();
            params.height = height;
            mPager.setLayoutParams(params);
        }
    }

    /**
     * Serves the prebuilt fragment list by position; the count is the list's size, seven here.
     */
    public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        private List<BaseListFragment> mListViews;

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<BaseListFragment> fragmentList) {
            super(fm);
            mListViews = fragmentList;
        }

        @Override
        public BaseListFragment getItem(int position) {
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }
    }

    private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View view) {
            // The selected tab is marked by being disabled. The first click only disables the
            // clicked view, and a click on the current tab changes nothing here. Any other click
            // re-enables the old tab before disabling the new one.
            if (null == currentSelView) {
                currentSelView = view;
                currentSelView.setEnabled(false);
            } else if (currentSelView == view) {
                // 重复
            } else {
                currentSelView.setEnabled(true);
                view.setEnabled(false);
                currentSelView = view;
            }
            // The loop runs over listSplitView but also indexes listTextView, so both lists need
            // matching sizes. The chosen index gets the enabled divider and c_00b7ee text; every
            // other tab gets c_444444.
            for (int i = 0; i < listSplitView.size(); i++) {
                if (i == index) {
                    listSplitView.get(i).setEnabled(true);
                    listTextView.get(i).setTextColor(view.getResources().getColor(R.color.c_00b7ee));
                } else {
                    listSplitView.get(i).setEnabled(false);
                    listTextView.get(i).setTextColor(view.getResources().getColor(R.color.c_444444));
                }
            }

            // When the click came from a swipe, the pager is already on this index, so this call
            // does not move it again.
            mPager.setCurrentItem(index);
        }
    }

    //-------------------------------------------------------------------------
    //ViewPager的监听器
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            horizontalScrollView.invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            listTextView.get(position).performClick();
            // Scrolls the tab strip 120 pixels per tab, offset by one: position 3 scrolls to x =
            // 240 and position 1 to 0.
            horizontalScrollView.smoothScrollTo((position - 1 ) * 120, 0);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    //-------------------------------------------------------------------------
    @Override
    public void dispatchBeforeFinish() {

    }

    @Override
    public void onMyRefresh() {

    }

    @Override
    public void onMyLoadMore() {

    }

    @Override
    public void onMySaveInstanceState(Bundle outState) {

    }

    @Override
    public void dispatchHandler(Message msg) {

    }

    @Override
    public void onUserNeedLogout() {

    }

    @Override
    public void netErrorReLoad() {

    }
}
