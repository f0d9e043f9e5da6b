/*
 * Binds appointment records to rows with a round customer photo, the name, time and phone, and a
 * confirm button. The click listener comes from the caller and is attached only when a row is
 * first inflated. Rows are recycled, so everything that depends on the item, including the
 * button's tag and enabled state, is set again on every bind.
 */
package com.galrotix.home.yuyue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrotix.bean.YuyueInfo;
import com.galrotix.doctor.R;
import com.galrotix.util.DisplayImageOptionsMgr;
import com.galrotix.widget.CircleImageView;

import java.util.List;

/**
 * 预约列表的适配器: picture, name, time and phone of each appointment, with 确认 until it is
 * confirmed. The button's tag is the row's YuyueInfo, which onConfirm reads.
 */
public class YuyueListAdapter extends BaseAdapter {

    private List<YuyueInfo> list;
    private Context context;
    private View.OnClickListener onConfirm;

    /**
     * One onConfirm listener is shared by every row; the item it acts on comes from the button
     * tag, not from the listener.
     */
    public YuyueListAdapter(List<YuyueInfo> list, Context context, View.OnClickListener onConfirm) {
        this.list = list;
        this.context = context;
        this.onConfirm = onConfirm;
    }

    @Override
    public int getCount() {
        return list.size();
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
        YuyueInfo info = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_yuyue, null);
            holder.iv_customer = (CircleImageView) convertView.findViewById(R.id.iv_customer);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.btn_confirm = (Button) convertView.findViewById(R.id.btn_confirm);
            holder.btn_confirm.setOnClickListener(onConfirm);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Uses the head-image display options rather than the default options used for product
        // pictures.
        ImageLoader.getInstance().displayImage(info.getImgUrl(), holder.iv_customer, DisplayImageOptionsMgr.getDisplayHeadOptions());
        holder.tv_name.setText(info.getCustomerName());
        holder.tv_time.setText(info.getTime());
        holder.tv_phone.setText(info.getPhone());
        // Only the value 1 counts as confirmed. Any other value, 0 included, shows 确认 and leaves
        // the button enabled.
        boolean bConfirmed = info.getConfirmed() == 1;
        holder.btn_confirm.setText(bConfirmed ? "已确认" : "确认");
        // Disabling the button on a confirmed row stops a second confirm request. A recycled row
        // is enabled again here when its new item is not confirmed.
        holder.btn_confirm.setEnabled(!bConfirmed);
        // Set on every bind, after any recycling, so the listener reads this row's item and not
        // the one the view showed last.
        holder.btn_confirm.setTag(info);
        return convertView;
    }

    private class ViewHolder {
        public CircleImageView iv_customer;
        public TextView tv_name;
        public TextView tv_time;
        public TextView tv_phone;
        public Button btn_confirm;
    }
}
