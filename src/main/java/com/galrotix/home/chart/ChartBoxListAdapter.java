/*
 * Adapts the activity's shared set of senders to rows showing avatar, name, last message, time and
 * an unread badge. The set is held by reference, so changes the activity makes appear after
 * notifyDataSetChanged. A Set has no index, so positions are resolved by walking it in iteration
 * order.
 */
package com.galrotix.home.chart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrotix.bean.CharSenderInfo;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;
import com.galrotix.util.DisplayImageOptionsMgr;
import com.galrotix.widget.CircleImageView;

import java.util.Set;

public class ChartBoxListAdapter extends BaseAdapter {
	/**
	 * The caller keeps mutating this set; the adapter only reads it.
	 */
	private Set<CharSenderInfo> list;
	private Context context;

	public ChartBoxListAdapter(Set<CharSenderInfo> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public CharSenderInfo getItem(int position) {

		CharSenderInfo itemResult = null;
		int i = 0;
		// Linear walk: position 3 returns the fourth element in iteration order, and a position at
		// or past the size falls through and returns null.
		for (CharSenderInfo item : list) {
			if (i == position) {
				return item;
			}
			++i;
		}
		return itemResult;
	}

	@Override
	public long getItemId(int position) {
		// The ID is just the position, so a given sender's ID shifts when the set is re-sorted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CharSenderInfo info = getItem(position);
		ViewHolder holder;
		// Each row is inflated once and its child lookups cached in a ViewHolder stored as the
		// tag; recycled rows reuse that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_chart_list, null);
			holder.tv_newCount = (TextView) convertView.findViewById(R.id.tv_newCount);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_charContent = (TextView) convertView.findViewById(R.id.tv_charContent);
			holder.tv_customerName = (TextView) convertView.findViewById(R.id.tv_customerName);
			holder.img_customer = (CircleImageView) convertView.findViewById(R.id.img_customer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The count is a string: the badge shows only when Common.parseInt gives more than zero,
		// so "3" shows 3 and "0" hides it.
		if (Common.parseInt(info.getCount()) <= 0) {
			holder.tv_newCount.setVisibility(View.GONE);
		} else {
			holder.tv_newCount.setVisibility(View.VISIBLE);
			holder.tv_newCount.setText(info.getCount());
		}
		holder.tv_time.setText(info.getTime());
		holder.tv_charContent.setText(info.getContent());
		holder.tv_customerName.setText(info.getName());
		ImageLoader.getInstance().displayImage(info.getImgUrl(), holder.img_customer,
				DisplayImageOptionsMgr.getDisplayHeadOptions());
		return convertView;
	}

	private class ViewHolder {
		CircleImageView img_customer;
		TextView tv_newCount;
		TextView tv_customerName;
		TextView tv_time;
		TextView tv_charContent;
	}
}
