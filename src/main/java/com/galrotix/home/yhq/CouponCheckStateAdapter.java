/*
 * Binds each Coupons entry to a row inflated from item_coupon_check_status for a list view.
 * getView reuses rows through a MyGridViewHolder kept in the view's tag. It then styles the row by
 * coupon type, fills the texts, picks a status badge image from the status code, and shows or
 * hides the commission line. The list given to the constructor is held by reference, so the caller
 * changes rows by editing that list and calling notifyDataSetChanged.
 */
package com.galrotix.home.yhq;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrotix.bean.Coupons;
import com.galrotix.doctor.R;

import java.util.List;

// 我的优惠券
public class CouponCheckStateAdapter extends BaseAdapter {
    private Context context;
    private List<Coupons> mList;

    public CouponCheckStateAdapter(List<Coupons> mList, Context context) {
        this.mList = mList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view draws no rows instead of failing on
        // size().
        return null == mList ? 0 : mList.size();
    }

    @Override
    public Coupons getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id does not follow a coupon when the list contents
        // change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyGridViewHolder holder;
        // Only a fresh row pays for inflation and the eleven findViewById lookups. A recycled row
        // gets the same holder back from its tag, so every field set below is overwritten for the
        // new position.
        if (null == convertView) {
            holder = new MyGridViewHolder();
            // Inflating with a null parent means the layout_ attributes on the item's root are
            // ignored, and the list gives the row default params.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon_check_status, null);

            holder.layout_coupon = convertView.findViewById(R.id.layout_coupon);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tv_shop = (TextView) convertView.findViewById(R.id.tv_shop);
            holder.tv_limit = (TextView) convertView.findViewById(R.id.tv_limit);
            holder.tv_faqi = (TextView) convertView.findViewById(R.id.tv_faqi);
            holder.tv_yuan = (TextView) convertView.findViewById(R.id.tv_yuan);
            // The commission text view has the id tv_ticheng in the layout.
            holder.tv_commission = (TextView)convertView.findViewById(R.id.tv_ticheng);
            convertView.setTag(holder);
        } else {
            holder = (MyGridViewHolder) convertView.getTag();
        }

        final Coupons info = getItem(position);
        // Type picks the card background and one accent color for five texts. "买减", "买赠" and "加购"
        // use yhq_bg_2 with c_bd0062. "礼品" uses yhq_bg_1 with the same color. "提成" uses yhq_bg_3
        // with c_006c9e.
        if ( info.getType().equals("买减") || info.getType().equals("买赠") || info.getType().equals("加购") ){
            holder.layout_coupon.setBackgroundResource(R.mipmap.yhq_bg_2);
            holder.tv_yuan.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.c_bd0062));
            holder.tv_value.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.c_bd0062));
            holder.tv_faqi.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.c_bd0062));
            holder.tv_shop.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.c_bd0062));
            holder.tv_time.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.c_bd0062));
        }
        else if ( info.getType().equals("礼品")){
            holder.layout_coupon.setBackgroundResource(R.mipmap.yhq_bg_1);
            holder.tv_yuan.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.c_bd0062));
            holder.tv_value.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.c_bd0062));
            holder.tv_faqi.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.c_bd0062));
            holder.tv_shop.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.c_bd0062));
            holder.tv_time.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.c_bd0062));
        }
        else if ( info.getType().equals("提成")){
            holder.layout_coupon.setBackgroundResource(R.mipmap.yhq_bg_3);
            holder.tv_yuan.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.c_006c9e));
            holder.tv_value.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.c_006c9e));
            holder.tv_faqi.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.c_006c9e));
            holder.tv_shop.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.c_006c9e));
            holder.tv_time.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.c_006c9e));
        }

        holder.tv_type.setText(info.getType());
        holder.tv_title.setText(info.getTitle());
        holder.tv_value.setText(info.getPrice());
        holder.tv_limit.setText(info.getMark());
        holder.tv_shop.setText(info.getSourceName());
        // 没有发起人时隐藏发起人标签
        if (info.getSourceName().isEmpty()) {
            holder.tv_faqi.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_faqi.setVisibility(View.VISIBLE);
        }
        // Validity is shown as one range joined by "至", so start A and end B become "A至B".
        holder.tv_time.setText(info.getValidDateStart() + "至" + info.getValidDateEnd());
        // Status codes "0" to "5" each map to the badge image yhq_state_N with the same digit.
        if (info.getStatus().equals("0")) {
            holder.tv_status.setBackgroundResource(R.mipmap.yhq_state_0);
        } else if (info.getStatus().equals("1")) {
            holder.tv_status.setBackgroundResource(R.mipmap.yhq_state_1);
        } else if (info.getStatus().equals("2")) {
            holder.tv_status.setBackgroundResource(R.mipmap.yhq_state_2);
        } else if (info.getStatus().equals("3")) {
            holder.tv_status.setBackgroundResource(R.mipmap.yhq_state_3);
        } else if (info.getStatus().equals("4")) {
            holder.tv_status.setBackgroundResource(R.mipmap.yhq_state_4);
        } else if (info.getStatus().equals("5")) {
            holder.tv_status.setBackgroundResource(R.mipmap.yhq_state_5);
        }

        // A blank or whitespace-only commission hides the line with GONE, which removes its space.
        // Otherwise the raw value is wrapped as "提成" + value + "元", so "5" shows as "提成5元".
        if ( info.getCommission().trim().length() > 0 ){
            holder.tv_commission.setVisibility(View.VISIBLE);
            holder.tv_commission.setText("提成" + info.getCommission() + "元");
        }
        else{
            holder.tv_commission.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches a row's child views so a recycled row skips the lookups; one instance lives in each
     * inflated row's tag.
     */
    private static class MyGridViewHolder {
        View layout_coupon;
        TextView tv_type, tv_title, tv_value, tv_time, tv_status, tv_shop, tv_limit, tv_faqi, tv_yuan, tv_commission;
    }
}
