/*
 * Checks the coupon management screen, a `MyViewPager` of status tabs, each a `CouponFragment`
 * with its own paged list loaded from the `server` fake. `tabList` reaches through the pager's
 * adapter to a fragment's `mListView`. `swipeLeft` imitates a finger with synthetic touch events.
 * The test pages the first tab from 10 to 13 rows, then moves to later tabs by swiping and by
 * tapping a tab header. The selected header is disabled and the others enabled, which marks the
 * current tab.
 */
package com.galrotix.yhq;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrotix.AppTestBase;
import com.galrotix.doctor.R;
import com.galrotix.home.yhq.CouponFragment;
import com.galrotix.home.yhq.YhqMgrActivity;
import com.galrotix.widget.MyViewPager;

import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 优惠券管理: seven status tabs, each a paged coupon list. */
public class CouponManagerTest extends AppTestBase {

    private static ListView tabList(YhqMgrActivity screen, int tab) {
        MyViewPager pager = (MyViewPager) screen.findViewById(R.id.vPager);
        // The list is read straight from the fragment's `mListView` field that the adapter's
        // `getItem` returns.
        return ((CouponFragment) ((YhqMgrActivity.MyFragmentPagerAdapter) pager.getAdapter()).getItem(tab)).mListView;
    }

    private static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger swipe from right to left across the pager. */
    private static void swipeLeft(View pager) {
        // Every event shares the down time `t`. The x runs from 280 to 20 in 14 steps of 20, and
        // each step's event time is `t + (300 - x)`, so the drag covers 280 px in 300 ms. That is
        // long and fast enough to turn the page.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (int x = 280; x >= 20; x -= 20)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + (300 - x), MotionEvent.ACTION_MOVE, x, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 20, 200, 0));
    }

    @Test
    public void tabsListCouponsByStatusAndPage() {
        login(ADMIN, ADMIN_PASSWORD);
        YhqMgrActivity screen = start(YhqMgrActivity.class);
        ListView all = tabList(screen, 0);
        waitForItems(all, 10);
        assertEquals("买减", rowText(all, 0, R.id.tv_type));
        assertEquals("满200减30", rowText(all, 0, R.id.tv_title));
        assertEquals("2025-03-01至2030-12-31", rowText(all, 0, R.id.tv_time));
        assertEquals("提成5元", rowText(all, 2, R.id.tv_ticheng));
        dragUp(all);
        waitForItems(all, 13);

        MyViewPager pager = (MyViewPager) screen.findViewById(R.id.vPager);
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());    // status 2
        // The header of the selected tab is disabled, while the previously selected header becomes
        // enabled again.
        assertFalse(screen.findViewById(R.id.tv1).isEnabled());
        assertTrue(screen.findViewById(R.id.tv_all).isEnabled());
        waitForItems(tabList(screen, 1), 1);
        assertEquals("新客体验券", rowText(tabList(screen, 1), 0, R.id.tv_title));

        // Tapping the header `tv2` jumps straight to page 2 without a swipe.
        click(screen, R.id.tv2);    // status 3
        assertEquals(2, pager.getCurrentItem());
        assertFalse(screen.findViewById(R.id.tv2).isEnabled());
        assertTrue(screen.findViewById(R.id.tv1).isEnabled());
        waitForItems(tabList(screen, 2), 2);
        assertEquals("夏日清爽护理", rowText(tabList(screen, 2), 0, R.id.tv_title));
    }
}
