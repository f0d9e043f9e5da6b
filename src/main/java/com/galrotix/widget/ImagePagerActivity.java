/*
 * Full-screen pager of pictures. onCreate reads the URL list and the start index from the Intent
 * and feeds them to a FragmentStatePagerAdapter that makes one ImageDetailFragment per URL. The
 * page listener keeps the "n/total" text in step. The current page is saved in onSaveInstanceState
 * and, after recreation, overrides the Intent's index.
 */
package com.galrotix.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.TextView;

import com.galrotix.doctor.R;

import java.util.ArrayList;

/**
 * 图片浏览: extras "image_urls" (ArrayList<String>) and "image_index" (the page shown first).
 * The bottom text shows "n/total".
 */
public class ImagePagerActivity extends FragmentActivity {

	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	/**
	 * Key for the current page in the saved state.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";

	private HackyViewPager mPager;
	private TextView indicator;
	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_image_pager);

		int pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
		// A missing extra gives an empty list, so later size() calls never see null.
		if (urls == null) {
			urls = new ArrayList<String>();
		}

		mPager = (HackyViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
		indicator = (TextView) findViewById(R.id.indicator);

		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
			}
		});
		// After recreation (for example a rotation) the saved page replaces the index from the
		// Intent.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		// setCurrentItem does not call onPageSelected when the item is already current, for
		// example page 0, so the indicator is also set directly below.
		mPager.setCurrentItem(pagerPosition);
		// Reading getCurrentItem uses the index the pager actually holds rather than the requested
		// one.
		updateIndicator(mPager.getCurrentItem());
	}

	private void updateIndicator(int position) {
		// Positions are zero-based, so page 0 of 5 shows "1/5".
		indicator.setText((position + 1) + "/" + urls.size());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	/**
	 * Reads the activity's urls list directly, so its count and pages follow that list;
	 * FragmentStatePagerAdapter keeps only the saved state of pages far from the current one.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public Fragment getItem(int position) {
			return ImageDetailFragment.newInstance(urls.get(position));
		}
	}
}
