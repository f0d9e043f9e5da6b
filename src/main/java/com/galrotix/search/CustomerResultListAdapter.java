package com.galrotix.search;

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
 * 客户搜索结果, one row per customer in list order (no letter headers).
 */
public class CustomerResultListAdapter extends BaseAdapter {

    private List<CustomerInfo> list;
    private Context context;

    public CustomerResultListAdapter(List<CustomerInfo> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_customer, parent, false);
            // 搜索结果不分组，不显示字母标题
            convertView.findViewById(R.id.tv_first_char).setVisibility(View.GONE);
            holder.iv_customer = (CircleImageView) convertView.findViewById(R.id.iv_customer);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(info.getImgUrl(), holder.iv_customer, DisplayImageOptionsMgr.getDisplayHeadOptions());
        holder.tv_name.setText(info.getRemarkNameFirst());
        holder.tv_phone.setText(info.getPhone());
        return convertView;
    }

    private class ViewHolder {
        public CircleImageView iv_customer;
        public TextView tv_name;
        public TextView tv_phone;
    }
}
