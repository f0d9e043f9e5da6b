/*
 * Shows a list of coupons, inflating each row once and reusing it through a ViewHolder kept in the
 * row's tag. Each bind restyles the row. Expired coupons get the dimmed background and white text,
 * and other coupons get the normal background and colored text. The upload button is enabled only
 * for coupons that still have copies left and are not expired. A click on it sends the coupon
 * stored in the button's tag to the hosting context, which must implement
 * OnUploadBillClickListener.
 */
package com.galrotix.home.ticheng;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrotix.bean.Coupons;
import com.galrotix.doctor.R;

import java.util.List;

public class TichengCouponAdapter extends BaseAdapter {

	private Context mContext;
	private List<Coupons> mList;
	/**
	 * Callback the hosting context must implement, because the upload button's click handler casts
	 * mContext to this type.
	 */
	public interface OnUploadBillClickListener{
		void OnUploadBillClick(Coupons cpInfo);
	}
	public TichengCouponAdapter(Context _context) {
		mContext = _context;

	}

	public TichengCouponAdapter(List<Coupons> _list, Context _context) {
		mContext = _context;
		mList = _list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Coupons getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow row order rather than coupon identity.
		return position;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up and the click listener attached only when a row is first inflated.
		// Recycled rows reuse the cached holder, so all per-coupon state must be set again below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_ticheng_coupon, parent, false);
			holder.layout_coupon=convertView.findViewById(R.id.layout_coupon);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_limit = (TextView) convertView.findViewById(R.id.tv_limit);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_shop = (TextView) convertView.findViewById(R.id.tv_shop);
			holder.tv_faqi = (TextView) convertView.findViewById(R.id.tv_faqi);
			holder.tv_rmb = (TextView) convertView.findViewById(R.id.tv_rmb);
			holder.tv_value = (TextView) convertView
					.findViewById(R.id.tv_value);
			holder.tv_remaind = (TextView) convertView
					.findViewById(R.id.tv_remaind);
			holder.tv_uploadBill = convertView
					.findViewById(R.id.tv_uploadBill);
			holder.tv_uploadBill.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					// The coupon is read from the tag at click time rather than captured here,
					// because this listener outlives the first bind. A recycled row therefore
					// reports the coupon it currently shows.
					Coupons couponTag=(Coupons) view.getTag();
					((OnUploadBillClickListener)mContext).OnUploadBillClick(couponTag);
				}

			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Coupons coupon = getItem(position);
		// Both branches set the same background, visibility and colors, so a recycled row never
		// keeps the styling of a coupon it showed earlier.
		if(coupon.isExpired()){
			holder.layout_coupon.setBackgroundResource(R.mipmap.ticheng_coupon_bg_dis);
			holder.tv_remaind.setVisibility(View.GONE);
			holder.tv_faqi.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.white));
			holder.tv_time.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.white));
			holder.tv_shop.setTextColor(ContextCompat.getColor(convertView.getContext(),R.color.white));
			holder.tv_value.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.white));
			holder.tv_rmb.setTextColor(ContextCompat.getColor(convertView.getContext(),R.color.white));
		}else{
			holder.layout_coupon.setBackgroundResource(R.mipmap.ticheng_coupon_bg);
			holder.tv_remaind.setVisibility(View.VISIBLE);
			holder.tv_faqi.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.c_006c9e));
			holder.tv_time.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.c_006c9e));
			holder.tv_shop.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.c_006c9e));
			holder.tv_value.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.c_006c9e));
			holder.tv_rmb.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.c_006c9e));
		}
		// Refreshing the tag on every bind keeps the click handler in step with the row's current
		// coupon.
		holder.tv_uploadBill.setTag(coupon);
		holder.tv_limit.setText(coupon.getMark());
		holder.tv_title.setText(coupon.getTitle());
		holder.tv_value.setText(coupon.getPrice());

		// %d needs an integer count, so a remaining count of 3 shows as "剩余3张".
		holder.tv_remaind.setText(String.format("剩余%d张",
				coupon.getRemaindCount()));
		holder.tv_shop.setText(coupon.getSourceName());
		// INVISIBLE hides the label but keeps its space in the layout.
		if (coupon.getSourceName().isEmpty()) {
			holder.tv_faqi.setVisibility(View.INVISIBLE);
		}else{
			holder.tv_faqi.setVisibility(View.VISIBLE);
		}
		holder.tv_time.setText(String.format("%s至%s",
				coupon.getValidDateStart(), coupon.getValidDateEnd()));
		// Both conditions must hold. A coupon with 0 left is disabled even when unexpired, and an
		// expired coupon is disabled even with copies left.
		if (coupon.getRemaindCount() > 0&&!coupon.isExpired()) {
			holder.tv_uploadBill.setEnabled(true);
		}else{
			holder.tv_uploadBill.setEnabled(false);
		}

		return convertView;
	}

	public class ViewHolder {
		View layout_coupon;
		TextView tv_limit;
		TextView tv_title;
		TextView tv_time;
		TextView tv_shop;
		TextView tv_faqi;
		TextView tv_rmb;
		TextView tv_value;
		TextView tv_remaind;
		View tv_uploadBill;
	}

}
