/*
 * Feeds a grid with one cell per BillInfo, showing the bill's image through the shared ImageLoader
 * and its time as the caption. The caller picks the cell layout. Each new cell's image is sized
 * square, to half the display width, once when the cell is inflated. Recycled cells keep that size
 * and get only new content, through a holder stored in the view's tag.
 */
package com.galrotix.home.ticheng;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrotix.bean.BillInfo;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;

import java.util.List;

public class BillGridAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    /**
     * Held by reference to the caller's list, so the caller's changes show after
     * notifyDataSetChanged; a null list counts as empty in getCount.
     */
    private List<BillInfo> mList;
    private int nResItemID = R.layout.user_img_item;

    public BillGridAdapter(List<BillInfo> listUrl, Context context, int _nResItemID) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.nResItemID = _nResItemID;
        this.mList = listUrl;
    }

    public int getCount() {
        return this.mList == null ? 0 : this.mList.size();
    }

    public BillInfo getItem(int position) {
        return this.mList.get(position);
    }

    public long getItemId(int position) {
        // Ids are plain positions, so an id does not stay with a bill when the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MyGridViewHolder hoder;
        if (convertView == null) {
            hoder = new MyGridViewHolder();
            convertView = this.mLayoutInflater.inflate(this.nResItemID, parent, false);
            // The chosen item layout must contain both of these ids.
            hoder.imageView = (ImageView) convertView.findViewById(R.id.iv_user_img);
            hoder.textView_title = (TextView) convertView.findViewById(R.id.textView_title);
            // Two columns: image height equals half the screen width minus margins
            float nWidth = (float) ((Common.nDisplayW - Common.dip2px(convertView.getContext(), 9.8f)) / 2);
            // The cast needs the image's parent to be a LinearLayout, otherwise it throws
            // ClassCastException.
            LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) hoder.imageView.getLayoutParams();
            // For example, a 1080-pixel-wide screen whose margin converts to 30 pixels gives (1080
            // - 30) / 2 = 525, so the image is 525 pixels high.
            int nHeight = (int) nWidth;
            para.height = nHeight;
            hoder.imageView.setLayoutParams(para);
            convertView.setTag(hoder);
        } else {
            hoder = (MyGridViewHolder) convertView.getTag();
        }
        BillInfo info = getItem(position);
        // An empty URL skips loading, and a recycled cell drops the picture (or the load still on
        // its way) of the bill it showed before.
        if (!info.getImgUrl().equals("")) {
            ImageLoader.getInstance().displayImage(info.getImgUrl(), hoder.imageView);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(hoder.imageView);
            hoder.imageView.setImageDrawable(null);
        }
        hoder.textView_title.setText(info.getTime());
        return convertView;
    }

    /**
     * Caches the two child views so findViewById runs only when a cell is first inflated.
     */
    private static class MyGridViewHolder {
        ImageView imageView;
        TextView textView_title;

        private MyGridViewHolder() {
        }
    }
}
