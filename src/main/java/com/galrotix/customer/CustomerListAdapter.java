/*
 * Binds customers to rows showing avatar, remark-or-nickname and phone. Headers come from
 * comparing each row only with the row before it, so the list must already be sorted by group key
 * for each letter to appear once.
 */
package com.galrotix.customer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrotix.bean.CustomerInfo;
import com.galrotix.doctor.R;
import com.galrotix.util.DisplayImageOptionsMgr;
import com.galrotix.widget.CircleImageView;

import java.util.List;

/**
 * 客户列表的适配器. Rows are grouped by first char, with a letter header wherever it changes. The
 * list is the fragment's own list object, so its changes show after notifyDataSetChanged.
 */
public class CustomerListAdapter extends BaseAdapter {

    private List<CustomerInfo> list;
    private Context context;

    /** act: the host screen; rows place no calls here, so it is not kept */
    public CustomerListAdapter(List<CustomerInfo> list, Context context, Activity act) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomerInfo info = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout params of the row's root from XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_customer, null);
            holder.alpha = (TextView) convertView.findViewById(R.id.tv_first_char);
            holder.iv_customer = (CircleImageView) convertView.findViewById(R.id.iv_customer);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Avatars use the head display options rather than the app defaults.
        ImageLoader.getInstance().displayImage(info.getImgUrl(), holder.iv_customer, DisplayImageOptionsMgr.getDisplayHeadOptions());
        holder.tv_name.setText(info.getRemarkNameFirst());
        holder.tv_phone.setText(info.getPhone());

        // 首字母与上一行不同时显示字母标题
        String currentStr = info.getFirstChar();
        String previewStr;
        // Row 0 is compared with a single space, so it gets a header unless its key is exactly "
        // ". Example: keys A, A, B show headers on rows 0 and 2.
        if ((position - 1) >= 0) {
            previewStr = list.get(position - 1).getFirstChar();
        } else {
            previewStr = " ";
        }
        if (!previewStr.equals(currentStr)) {
            holder.alpha.setVisibility(View.VISIBLE);
            holder.alpha.setText(currentStr);
        } else {
            // Both branches set visibility, so a recycled row does not keep a header from its
            // previous position.
            holder.alpha.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView alpha;
        public CircleImageView iv_customer;
        public TextView tv_name;
        public TextView tv_phone;
    }

    /**
     * 根据分类首字母的Char值获取其在列表中第一次出现的位置,没有则返回-1
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < list.size(); i++) {
            String sortStr = list.get(i).getFirstChar();
            // The stored key is upper-cased and its first char compared with the section's char
            // code. Example: section 'B' (66) matches "b" or "B". An empty key makes charAt throw
            // StringIndexOutOfBoundsException.
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        // -1 means no customer is in that group.
        return -1;
    }
}
