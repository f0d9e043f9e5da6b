/*
 * Ad carousel. setADInfoList copies ads into mListAD, which the adapter reads for the page count
 * and content. startPlay sets bPlaying and posts mNextTask on the Handler after the current ad's
 * show time. The task moves to the next page, and the page listener then schedules again, which
 * makes the loop. stopPlay and detaching drop the pending task; attaching resumes it while
 * bPlaying is true.
 */
package com.galrotix.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galrotix.advertisement.advertisementUrl;
import com.galrotix.bean.ADInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页广告轮播. Each ad stays ADInfo.getShowTimes() seconds, then the next one is shown (the last
 * wraps to the first). Tapping an ad opens advertisementUrl with that ADInfo.
 */
public class SlideShowView extends FrameLayout {

	private ViewPager mViewPager;
	/**
	 * This view owns the list; changes to the caller's list do not reach it after setADInfoList.
	 */
	private List<ADInfo> mListAD = new ArrayList<ADInfo>();
	private Handler mHandler = new Handler();
	/**
	 * Whether the loop should run; it survives detaching so that onAttachedToWindow can resume.
	 */
	private boolean bPlaying = false;

	/**
	 * With 0 or 1 ad there is nothing to rotate. Paging wraps: with 3 ads, page 2 moves to (2+1)%3
	 * = 0.
	 */
	private Runnable mNextTask = new Runnable() {
		@Override
		public void run() {
			if (mListAD.size() > 1) {
				// onPageSelected schedules the next change
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mListAD.size());
			}
		}
	};

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The ViewPager is built in code and fills the frame.
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mViewPager.setAdapter(new ADPagerAdapter());
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// a manual swipe also restarts the timer for the shown ad
				if (bPlaying) {
					scheduleNext();
				}
			}
		});
	}

	public void setADInfoList(List<ADInfo> list) {
		mListAD.clear();
		if (list != null) {
			mListAD.addAll(list);
		}
		// The count is refreshed before setCurrentItem so the pager knows the new number of pages.
		mViewPager.getAdapter().notifyDataSetChanged();
		// Jumps to the first ad without animation; when this changes the page, the listener
		// schedules again while playing.
		mViewPager.setCurrentItem(0, false);
	}

	public void startPlay() {
		bPlaying = true;
		// Timing starts from the ad shown now.
		scheduleNext();
	}

	public void stopPlay() {
		bPlaying = false;
		mHandler.removeCallbacks(mNextTask);
	}

	private void scheduleNext() {
		// Removing first leaves at most one task pending; a swipe during a wait replaces the old
		// timer instead of adding a second one.
		mHandler.removeCallbacks(mNextTask);
		int pos = mViewPager.getCurrentItem();
		// pos < size guards against a page index left over from a longer list.
		if (mListAD.size() > 1 && pos < mListAD.size()) {
			// getShowTimes is in seconds, so 5 gives 5000 ms; 1000L makes the product a long.
			mHandler.postDelayed(mNextTask, mListAD.get(pos).getShowTimes() * 1000L);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the Handler from running the task after the view has left the window.
		mHandler.removeCallbacks(mNextTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (bPlaying) {
			scheduleNext();
		}
	}

	private class ADPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mListAD.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// a new list rebuilds every page
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The click listener captures this ADInfo, so a tap sends the ad that this page was
			// built for as the "ADInfo" extra.
			final ADInfo info = mListAD.get(position);
			ImageView iv = new ImageView(container.getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(), advertisementUrl.class);
					intent.putExtra("ADInfo", info);
					v.getContext().startActivity(intent);
				}
			});
			// The page view is added to the container and returned as its own key, which matches
			// the identity check in isViewFromObject.
			container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			ImageLoader.getInstance().displayImage(info.getImgUrl(), iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem added and returned.
			container.removeView((View) object);
		}
	}
}
