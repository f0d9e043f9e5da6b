/*
 * Fills a grid with image thumbnails from a list of URLs, one square cell per URL. The caller
 * picks the item layout and the cell size in pixels. Each new cell is forced to that size, and its
 * image view is kept in the cell's tag for reuse.
 */
package com.galrotix.home.shopcomment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galrotix.doctor.R;
import com.galrotix.util.DisplayImageOptionsMgr;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 评论图片缩略图，每格 nCellPx × nCellPx，布局中的图片 id 为 iv_img。
 */
public class MyGridAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private List<String> mList;
    private int nResItemID;
    /**
     * Side length in pixels, applied to both the width and the height of every cell.
     */
    private int nCellPx;

    public MyGridAdapter(List<String> listUrl, Context context, int _nResItemID, int _nCellPx) {
        mLayoutInflater = LayoutInflater.from(context);
        mList = listUrl;
        nResItemID = _nResItemID;
        nCellPx = _nCellPx;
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
        ImageView imageView;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(nResItemID, parent, false);
            // The grid expects AbsListView.LayoutParams on its children. Setting them at inflation
            // fixes the size before the first layout, and recycled cells keep it.
            convertView.setLayoutParams(new AbsListView.LayoutParams(nCellPx, nCellPx));
            imageView = (ImageView) convertView.findViewById(R.id.iv_img);
            // The tag holds the ImageView itself rather than a holder, because it is the only view
            // bound.
            convertView.setTag(imageView);
        } else {
            imageView = (ImageView) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(getItem(position), imageView, DisplayImageOptionsMgr.getDefaultOptions());
        return convertView;
    }
}
