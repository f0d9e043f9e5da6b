/*
 * Binds a customer list in which each row can be toggled as selected, with a letter header above
 * the first row of each first-character group and a phone icon that dials the customer. Selection
 * state lives on each CustomerInfo through getSel/setSel. A row tap flips it, redraws the list and
 * calls the OnMyItemClickListener so the owner can recount. getPositionForSection lets a letter
 * index jump to the first row of a group.
 */
package com.galrotix.customer.msg;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrotix.bean.CustomerInfo;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;
import com.galrotix.util.DisplayImageOptionsMgr;
import com.galrotix.widget.CircleImageView;

import java.util.List;

public class SelCustomerListAdapter extends BaseAdapter {

    private List<CustomerInfo> list;
    private Context context;
    private OnMyItemClickListener mListener;
    private Activity mActivity;
    
    /**
     * The list is kept by reference, so the owner's later changes to it show after
     * notifyDataSetChanged. The activity is used only for the CALL_PHONE permission check and
     * request.
     */
    public SelCustomerListAdapter(List<CustomerInfo> list, Context context,OnMyItemClickListener listener,Activity act) {
        this.list = list;
        this.context = context;
        mListener = listener;
        mActivity = act;
    }

    public List<CustomerInfo> getList() {
        return list;
    }

    public void setList(List<CustomerInfo> list) {
        this.list = list;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, but getItem and getView still index the list
        // directly.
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
        // Taken as final so the phone listener created below dials this row's customer even after
        // the view is recycled.
        final CustomerInfo info = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_customer_sel, null);
            holder.alpha = (TextView) convertView.findViewById(R.id.tv_first_char);
            holder.iv_customer = (CircleImageView) convertView.findViewById(R.id.iv_customer);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.icon_phone = (ImageView) convertView.findViewById(R.id.iv_icon_phone);
            holder.layout_customer = convertView.findViewById(R.id.layout_customer);
            holder.img_sel = convertView.findViewById(R.id.img_sel);
            // This listener is attached only once per inflated view. It finds its customer through
            // the position tag refreshed on every bind, so a recycled row acts on the customer it
            // currently shows.
            holder.layout_customer.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomerInfo infoClick = list.get((Integer)v.getTag());
                    infoClick.setSel();
                    SelCustomerListAdapter.this.notifyDataSetChanged();
                    if(mListener != null){
                    	mListener.onMyItemClick();
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Must run on every bind, not only on inflate, or a recycled row would toggle the customer
        // it showed earlier.
        holder.layout_customer.setTag(position);
        // The marker's enabled state is the inverse of the selection, so a selected customer shows
        // it disabled.
        holder.img_sel.setEnabled(!info.getSel());
        ImageLoader.getInstance().displayImage(info.getImgUrl(), holder.iv_customer, DisplayImageOptionsMgr.getDisplayHeadOptions());
        
        holder.tv_name.setText(info.getRemarkNameFirst());
        holder.tv_phone.setText(info.getPhone());
        holder.icon_phone.setImageResource(R.mipmap.pictures_no);

        // The header appears only when this row's first character differs from the row above. For
        // example, "A","A","B" shows "A" on row 0, hides it on row 1 and shows "B" on row 2. This
        // assumes rows arrive grouped by first character.
        String currentStr = info.getFirstChar();
        String previewStr = null;
        if ((position - 1) >= 0) {
            previewStr = list.get(position - 1).getFirstChar();
        } else {
            // A single space stands in as the previous character for the first row, so row 0 gets
            // a header unless its own first character is a space.
            previewStr = " ";
        }
        if (!previewStr.equals(currentStr)) {
            holder.alpha.setVisibility(View.VISIBLE);
            holder.alpha.setText(currentStr);
        } else {
            holder.alpha.setVisibility(View.GONE);
        }

        holder.icon_phone.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Android 6.0 and later without CALL_PHONE, this tap only requests the
                // permission with code 10 and does not dial. The user must tap again once it is
                // granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        mActivity.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // 需要请求一次权限
                    mActivity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 10);
                } else {
                    String strPhone = info.getPhone();
                    Common.launchPhoneCall(v.getContext(), strPhone);
                }
            }
        });
        return convertView;
    }
    
    /**
     * Implemented by the owner to react after any row's selection changes, for example to recount
     * the selected customers.
     */
    public interface OnMyItemClickListener{
    	public void onMyItemClick();
    }

    private class ViewHolder {
        public TextView alpha;
        public CircleImageView iv_customer;
        public TextView tv_name;
        public TextView tv_phone;
        public ImageView icon_phone;
        public View layout_customer;
        public View img_sel;
    }
    
    /**  
     * 根据分类首字母的Char值获取其在列表中第一次出现的位置,没有则返回-1  
     */  
    public int getPositionForSection(int section) {
        
        for (int i = 0; i < list.size(); i++) {  
            String sortStr = list.get(i).getFirstChar(); 
            // Each customer's first-character string must be non-empty. Only the upper-cased first
            // character is compared with the section code, so a lower-case "b" matches section
            // 'B'.
            char firstChar = sortStr.toUpperCase().charAt(0);  
            if (firstChar == section) {  
                // Returns the first match. Because rows are grouped, that is the top of the
                // letter's group, and -1 means no row has that letter.
                return i;  
            }  
        }  
        
        return -1;  
    }  
}
