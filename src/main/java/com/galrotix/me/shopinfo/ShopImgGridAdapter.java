/*
 * Adapts a list of ShopImgInfo to grid cells, each showing an image loaded by URL and the item's
 * name as its caption. getView inflates the item layout only when no recycled cell is given. It
 * sets the image height to half the display width less a 9.8dp margin and caches both views in a
 * holder tag for reuse. Images load through Universal Image Loader's shared instance.
 */
package com.galrotix.me.shopinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrotix.bean.ShopImgInfo;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;

import java.util.List;

/**
 * 
 * 商店图片显示用适配器
 */
public class ShopImgGridAdapter extends BaseAdapter {

	/**
	 * The only constructor overwrites this default with its layout argument.
	 */
	private int nResItemID = R.layout.user_img_item;

	private List<ShopImgInfo> mList;
	private LayoutInflater mLayoutInflater;

	public ShopImgGridAdapter(List<ShopImgInfo> listUrl, Context context,
			int _nResItemID) {
		mLayoutInflater = LayoutInflater.from(context);
		nResItemID = _nResItemID;
		// Kept by reference, so items the caller appends appear after notifyDataSetChanged.
		mList = listUrl;
	}

	@Override
	public int getCount() {
		// A null list yields zero cells, so getView and getItem are never called for it.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public ShopImgInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyGridViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new MyGridViewHolder();
			convertView = mLayoutInflater.inflate(nResItemID, parent, false);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_user_img);
			viewHolder.textView_title = (TextView) convertView
					.findViewById(R.id.textView_title);
			// Example: display width 1080 and a 9.8dp margin converted to 29 px give (1080 - 29) /
			// 2 = 525.5, stored as 525 below.
			float nWidth = (Common.nDisplayW - Common.dip2px(
					convertView.getContext(), 9.8f)) / 2;
			// The cast needs the image view's parent in the item layout to be a LinearLayout; any
			// other parent throws ClassCastException.
			LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) viewHolder.imageView
					.getLayoutParams();
			para.height = (int) nWidth;
			viewHolder.imageView.setLayoutParams(para);
			// The height is set once, when the cell is created; recycled cells keep it.
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (MyGridViewHolder) convertView.getTag();
		}
		ShopImgInfo info = getItem(position);
		// An empty URL skips the load call.
		if (!info.getImgUrl().equals("")) {
			ImageLoader.getInstance().displayImage(info.getImgUrl(),
					viewHolder.imageView);
		} // 显示商店图片
		viewHolder.textView_title.setText(info.getName()); // 显示商店图片说明
		return convertView;
	}

	private static class MyGridViewHolder {
		ImageView imageView;
		TextView textView_title;
	}

}
