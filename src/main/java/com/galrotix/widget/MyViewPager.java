/*
 * ViewPager whose touch handling hangs on one flag. After setPagingEnabled(false), both
 * intercepting and handling touches return false, so swipes go to the children while
 * setCurrentItem still changes pages.
 */
package com.galrotix.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swipe paging can be switched off; setCurrentItem still works.
 */
public class MyViewPager extends ViewPager {

	private boolean bPagingEnabled = true;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		bPagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Because of the short-circuit, the super method and its drag tracking do not run while
		// paging is off.
		return bPagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return bPagingEnabled && super.onTouchEvent(ev);
	}
}
