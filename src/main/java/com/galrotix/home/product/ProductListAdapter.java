/*
 * Binds each Product to a row showing its image, name, type label and price. getView reuses
 * recycled rows through a ViewHolder kept in the view's tag, so findViewById runs only when a row
 * is first inflated.
 */
package com.galrotix.home.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrotix.bean.Product;
import com.galrotix.doctor.R;
import com.galrotix.util.DisplayImageOptionsMgr;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 产品列表适配器，列表由 ProductActivity 持有并修改。
 */
public class ProductListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Product> mList;

    /**
     * The list is kept by reference, so the activity's changes appear once notifyDataSetChanged is
     * called.
     */
    public ProductListAdapter(List<Product> _list, Context _context) {
        mContext = _context;
        mList = _list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Product getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The row is inflated against the parent with attachToRoot false, so the parent's
            // layout params apply but the list view adds the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_product, parent, false);
            holder.iv_product = (ImageView) convertView.findViewById(R.id.iv_product);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Product info = getItem(position);
        holder.tv_name.setText(info.getName());
        // The price is shown as given with only the yuan sign in front, so a price of 25 reads
        // ￥25.
        holder.tv_price.setText("￥" + info.getPrice());
        // 分类：0 外用, 1 内服, 2 服务；其他不显示
        switch (info.getType()) {
            case 0:
                holder.tv_type.setText("外用");
                break;
            case 1:
                holder.tv_type.setText("内服");
                break;
            case 2:
                holder.tv_type.setText("服务");
                break;
            default:
                // Recycled rows must be cleared here, or an unknown type would keep the label of
                // the item the row showed before.
                holder.tv_type.setText("");
                break;
        }
        // The loader gets the row's image view, recycled or not, so the new URL replaces the
        // picture the row held before.
        ImageLoader.getInstance().displayImage(info.getImg(), holder.iv_product, DisplayImageOptionsMgr.getDefaultOptions());
        return convertView;
    }

    private static class ViewHolder {
        ImageView iv_product;
        TextView tv_name;
        TextView tv_type;
        TextView tv_price;
    }
}
