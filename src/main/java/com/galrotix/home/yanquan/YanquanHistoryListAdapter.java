/*
 * Draws YanquanHistory records as rows of coupon details and decides which rows show a selection
 * mark. It holds the caller's list by reference, so the activity changes that list and then calls
 * notifyDataSetChanged. When bShow is on, getView shows the mark only on rows that need a ticket,
 * have no bill and are not isDuizhang. The activity reads that mark's visibility to decide whether
 * a tap toggles selection.
 */
package com.galrotix.home.yanquan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrotix.bean.YanquanHistory;
import com.galrotix.doctor.R;

import java.util.List;

public class YanquanHistoryListAdapter extends BaseAdapter 
{
	private List<YanquanHistory> list;

	private Context context;

	/**
	 * Selection mode flag, read by getView and by the activity's item-click handler.
	 */
	private boolean bShow = false;

	public YanquanHistoryListAdapter(List<YanquanHistory> list, Context context) 
	{
		this.list = list;
		this.context = context;
	}

	public boolean getShow()
	{
		return this.bShow;
	}

	/**
	 * Turning selection mode on or off both clear every record's selection, so each session starts
	 * with a count of 0; the redraw then applies the new mark visibility.
	 */
	public void setShowSelState(boolean _bShow)
	{
		this.bShow = _bShow;

		if(this.list != null)
		{
			for(YanquanHistory history : list)
			{
				history.setSelState(false);
			}
		}

		this.notifyDataSetChanged();
	}

	/**
	 * Counts across the whole list, not only the visible rows; returns 0 when the list is null.
	 */
	public int getSelCount()
	{
		int nCount = 0;

		if(this.list != null)
		{
			for(YanquanHistory his : this.list)
			{
				if(his.getSelState())
					nCount++;
			}
		}

		return nCount;
	}
	
	@Override
	public int getCount() 
	{
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		YanquanHistory info = list.get(position);
		ViewHolder holder;
		// Rows are recycled, so the holder caches the view lookups and every visibility below is
		// set for each row rather than left over from the previous record.
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_yanquan, null);
			holder.tv_time_date = (TextView)convertView.findViewById(R.id.tv_time_date);
			holder.tv_time_time = (TextView)convertView.findViewById(R.id.tv_time_time);
			holder.tv_couponName = (TextView)convertView.findViewById(R.id.tv_couponName);
			holder.tv_code = (TextView)convertView.findViewById(R.id.tv_code);
			holder.tv_customerName = (TextView)convertView.findViewById(R.id.tv_customerName);
			holder.tv_feeValue = (TextView)convertView.findViewById(R.id.tv_feeValue);
			holder.img_selState = (ImageView)convertView.findViewById(R.id.img_selState);
			holder.img_piao = (ImageView)convertView.findViewById(R.id.img_piao);
			holder.img_piao_dis = (ImageView)convertView.findViewById(R.id.img_piao_dis);
			holder.tv_Type = (TextView)convertView.findViewById(R.id.tv_Type);
			holder.tv_chuzhang = (TextView)convertView.findViewById(R.id.tv_chuzhang);
			holder.tv_commion = (TextView) convertView.findViewById(R.id.tv_commission);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder)convertView.getTag();
		}

		// Hidden by default so a recycled row does not keep the mark from an earlier record.
		holder.img_selState.setVisibility(View.GONE);

		if(!info.getCoupons().isNeedTicket())
			holder.img_piao_dis.setVisibility(View.VISIBLE);
		else
			holder.img_piao_dis.setVisibility(View.GONE);

		// The bill icon and the selection mark never appear together. Example: needs ticket, no
		// bill, isDuizhang false and bShow true gives no bill icon and a visible mark.
		if(info.getHasBill() && info.getCoupons().isNeedTicket())
			holder.img_piao.setVisibility(View.VISIBLE);
		else
		{
			holder.img_piao.setVisibility(View.GONE);
			if(bShow && info.getCoupons().isNeedTicket() && !info.getCoupons().isDuizhang())
				holder.img_selState.setVisibility(View.VISIBLE);
		}

		holder.tv_time_date.setText(info.getCoupons().getVerifyTime_YEAR());
		holder.tv_time_time.setText(info.getCoupons().getVerifyTime_HOUR());
		holder.tv_couponName.setText(info.getCoupons().getTitle());
		holder.tv_code.setText("兑换码  " + info.getCoupons().getVerifyCode());
		holder.tv_customerName.setText("消费者  " + info.getCoupons().getNickName());
		holder.tv_feeValue.setText("优惠价值￥" + info.getCoupons().getPrice());
		holder.tv_Type.setText(String.format("[%s]", info.getCoupons().getType()));

		// The image is set even while the mark is hidden, so it is already correct when selection
		// mode shows it.
		if(info.getSelState())
			holder.img_selState.setImageResource(R.mipmap.yanquan_sel);
		else
			holder.img_selState.setImageResource(R.mipmap.yanquan_unsel);

		if(true == info.getCoupons().isDuizhang()) {
			holder.tv_chuzhang.setVisibility(View.VISIBLE);
		}else {
			holder.tv_chuzhang.setVisibility(View.GONE);
		}
		//佣金
		if (info.getCoupons().getCommission().equals("")){
			holder.tv_commion.setText("0元");
		}else {
			holder.tv_commion.setText(info.getCoupons().getCommission()+"元");
		}
		return convertView;
	}

	private class ViewHolder
	{
		TextView tv_time_date;
		TextView tv_time_time;
		TextView tv_couponName;
		TextView tv_code;
		TextView tv_customerName;
		TextView tv_feeValue;
		TextView tv_Type;
		TextView tv_commion;
		TextView tv_chuzhang;
		ImageView img_piao;
		ImageView img_piao_dis;
		ImageView img_selState;
	}
}
