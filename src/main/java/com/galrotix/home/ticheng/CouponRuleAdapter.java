/*
 * Turns a list of rule strings into rows, each with a bullet and spaces in front.
 */
package com.galrotix.home.ticheng;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrotix.doctor.R;

import java.util.List;

/**
 * 使用规则列表，每条规则一行，显示为 "·   规则"。
 */
public class CouponRuleAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mList;

    public CouponRuleAdapter(List<String> _list, Context _context) {
        mList = _list;
        mContext = _context;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public String getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated once and then recycled. No holder is kept, so tv_rule is looked up
            // again on every bind.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coupon_rule, parent, false);
        }
        TextView tv_rule = (TextView) convertView.findViewById(R.id.tv_rule);
        // The text is overwritten on each bind, so a recycled row never keeps its old rule.
        tv_rule.setText("·   " + getItem(position));
        return convertView;
    }
}
