/*
 * Renders a chat conversation in which each ChatMessage is either incoming or outgoing, and either
 * text or an image. Incoming and outgoing messages use different layouts, reported to the list as
 * two view types, so a recycled row always matches its message's direction. Each bind shows the
 * text or the image, a date header when the message asks for one, and the avatar for its side.
 * Tapping an image opens ImagePagerActivity on that single image.
 */
package com.galrotix.home.chart;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrotix.bean.ChatMessage;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;
import com.galrotix.util.DisplayImageOptionsMgr;
import com.galrotix.widget.CircleImageView;
import com.galrotix.widget.ImagePagerActivity;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {
	/**
	 * Held by reference; the caller must call notifyDataSetChanged after changing it.
	 */
	private List<ChatMessage> mDatas;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Avatar URL shown beside incoming messages; strMyIcon is used beside outgoing ones.
	 */
	private String strDoctorIcon;
	private String strMyIcon;

	public ChatMessageAdapter(Context context, List<ChatMessage> datas, String _strDoctorIcon, String _strMyIcon) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
		strDoctorIcon = _strDoctorIcon;
		strMyIcon = _strMyIcon;
	}

	public int getCount() {
		return mDatas.size();
	}

	public Object getItem(int position) {
		return mDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		ChatMessage msg = mDatas.get(position);
		// Returns 1 for incoming and 0 for outgoing; these values must stay below
		// getViewTypeCount, which returns 2.
		return msg.isComing() ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMessage chatMessage = mDatas.get(position);
		ViewHolder viewHolder = null;
		// A non-null convertView comes from a row of the same view type, so its holder matches
		// this message's direction.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			if (chatMessage.isComing()) {
				convertView = mInflater.inflate(R.layout.doctor_chat_from_msg, parent, false);
				viewHolder.createDate = (TextView) convertView.findViewById(R.id.chat_from_createDate);
				viewHolder.content = (TextView) convertView.findViewById(R.id.chat_from_content);
				viewHolder.chat_icon = (ImageView) convertView.findViewById(R.id.chat_from_icon);
				viewHolder.imageView_content = (CircleImageView) convertView.findViewById(R.id.imageView_from_content);
				viewHolder.layout_content = convertView.findViewById(R.id.layout_content);

				// The incoming image gets 9dp of padding on the left, while the outgoing one gets
				// it on top; dip2px converts dp to pixels for the device density.
				viewHolder.imageView_content.setPadding(Common.dip2px(mContext, 9.0f), Common.dip2px(mContext, 2.0f),
						Common.dip2px(mContext, 2.0f), Common.dip2px(mContext, 2.0f));

			} else {
				convertView = mInflater.inflate(R.layout.doctor_chat_send_msg, null);
				viewHolder.createDate = (TextView) convertView.findViewById(R.id.chat_send_createDate);
				viewHolder.content = (TextView) convertView.findViewById(R.id.chat_send_content);
				viewHolder.chat_icon = (ImageView) convertView.findViewById(R.id.chat_send_icon);
				viewHolder.imageView_content = (CircleImageView) convertView.findViewById(R.id.imageView_send_content);
				viewHolder.layout_content = convertView.findViewById(R.id.layout_content);

				viewHolder.imageView_content.setPadding(Common.dip2px(mContext, 2.0f), Common.dip2px(mContext, 9.0f),
						Common.dip2px(mContext, 2.0f), Common.dip2px(mContext, 2.0f));
			}
			viewHolder.imageView_content.setRadius(50.0f);
			// The listener is attached once per inflated view and reads the URL from the view's
			// tag at click time, so it stays correct after the view is recycled.
			viewHolder.imageView_content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ArrayList<String> url = new ArrayList<String>();
					url.add(v.getTag().toString());
					imageBrower(0, url);
				}
			});
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, text messages included, so the click listener always sees the current
		// message; for image messages the tag is the image URL.
		viewHolder.imageView_content.setTag(chatMessage.getMessage());
		// Each branch sets both visibilities, because a recycled view may still show the other
		// kind of content.
		if (chatMessage.isTextMessage()) {
			viewHolder.imageView_content.setVisibility(View.GONE);
			viewHolder.layout_content.setVisibility(View.VISIBLE);
			viewHolder.content.setText(chatMessage.getMessage());
		} else {
			viewHolder.imageView_content.setVisibility(View.VISIBLE);
			viewHolder.layout_content.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(chatMessage.getMessage(), viewHolder.imageView_content);
		}
		// The date row shows only when the message flags it; otherwise it is hidden explicitly,
		// since a recycled view may still show an old date.
		if (chatMessage.isShowDate()) {
			viewHolder.createDate.setVisibility(View.VISIBLE);
			viewHolder.createDate.setText(chatMessage.getDateStr());
		} else {
			viewHolder.createDate.setVisibility(View.GONE);
		}
		if (chatMessage.isComing()) {
			ImageLoader.getInstance().displayImage(strDoctorIcon, viewHolder.chat_icon,
					DisplayImageOptionsMgr.getDisplayHeadOptions());
		} else {
			ImageLoader.getInstance().displayImage(strMyIcon, viewHolder.chat_icon,
					DisplayImageOptionsMgr.getDisplayHeadOptions());
		}
		return convertView;
	}

	/**
	 * Opens the pager with the given list and starting index; the click handler always passes one
	 * URL at index 0.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}

	/**
	 * 存放控件
	 */
	private class ViewHolder {
		public TextView createDate;
		public TextView content;
		public ImageView chat_icon;
		public View layout_content;
		public CircleImageView imageView_content;
	}
}
