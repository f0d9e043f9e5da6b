/*
 * One page of the pager. newInstance stores the picture URL in the fragment arguments.
 * onCreateView builds a full-size black ImageView that fits and centres the picture, and has the
 * shared ImageLoader load that URL into it.
 */
package com.galrotix.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 单张图片浏览页 (one page of the image pager).
 */
public class ImageDetailFragment extends Fragment {

	private static final String ARG_URL = "url";

	/**
	 * The URL travels in the arguments so it is still there when the system recreates the
	 * fragment.
	 */
	public static ImageDetailFragment newInstance(String imageUrl) {
		ImageDetailFragment f = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, imageUrl);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView imageView = new ImageView(inflater.getContext());
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setBackgroundColor(Color.BLACK);
		// Without arguments the URL is null and is passed to ImageLoader as it is.
		String url = getArguments() != null ? getArguments().getString(ARG_URL) : null;
		ImageLoader.getInstance().displayImage(url, imageView);
		return imageView;
	}
}
