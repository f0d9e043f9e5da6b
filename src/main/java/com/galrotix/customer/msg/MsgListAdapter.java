/*
 * Binds sent group messages to rows of title, send time, content and a receivers line. It reads
 * the list object it is given directly, so changes show after notifyDataSetChanged.
 */
package com.galrotix.customer.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrotix.bean.Msg2CustomerInfo;
import com.galrotix.doctor.R;

import java.util.List;

/**
 * 已发送的群发消息列表: title, send time, content and receivers.
 */
public class MsgListAdapter extends BaseAdapter {

    private List<Msg2CustomerInfo> list;
    private Context context;

    public MsgListAdapter(List<Msg2CustomerInfo> list, Context context) {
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
        Msg2CustomerInfo info = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated against parent without attaching, so the row's layout params take effect.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_msg, parent, false);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_sendTime = (TextView) convertView.findViewById(R.id.tv_sendTime);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_receivers = (TextView) convertView.findViewById(R.id.tv_receivers);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_title.setText(info.getTitle());
        holder.tv_sendTime.setText(info.getSendTime());
        holder.tv_content.setText(info.getContent());

        // getRecvCustomer throws when the message has no receivers (sent to all customers)
        String strRecv;
        // Only IndexOutOfBoundsException falls back to "所有客户"; any other exception from
        // getRecvCustomer propagates out of getView.
        try {
            strRecv = info.getRecvCustomer();
        } catch (IndexOutOfBoundsException e) {
            strRecv = "所有客户";
        }
        // The receiver text always gets the "收件人：" label in front.
        holder.tv_receivers.setText("收件人：" + strRecv);
        return convertView;
    }

    /**
     * Cached in each row's tag, so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        public TextView tv_title;
        public TextView tv_sendTime;
        public TextView tv_content;
        public TextView tv_receivers;
    }
}
