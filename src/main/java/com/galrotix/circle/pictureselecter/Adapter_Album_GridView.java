/*
 * Backs a grid of picture thumbnails in which tapping a tile adds or removes its path in a static
 * selection list that the hosting activity shares. The number of picks is capped by how many
 * remain. The host passes its own list, which the adapter shows and changes by reference: in
 * all-pictures mode setDirPath puts an empty entry at index 0, and that entry renders as a camera
 * tile. Taps go back through the listener that the context must implement, carrying either the new
 * selection count or a take-photo request.
 */
package com.galrotix.circle.pictureselecter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrotix.doctor.R;
import com.galrotix.util.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Adapter_Album_GridView extends BaseAdapter
{
	/**
	 * Static, so selections outlive any one adapter and the activity can read them directly; the
	 * activity clears it in onDestroy. Each entry is mDirPath + "/" + path.
	 */
	public static List<String> mSelectedImage = new LinkedList<String>();
	/**
	 * 用户选择的文件夹路径
	 */
	private String mDirPath;

	private Context mContext;
	private ArrayList<String> dataList;
	private OnImgageItemOnClickListener listen;
	private boolean isFloderAll;
	private final int MAX_SEL = 6;
	/**
	 * Number of picks still allowed; starts at MAX_SEL and is lowered by setCountSelected.
	 */
	private int nCountAllowSel = MAX_SEL;

	public Adapter_Album_GridView(Context c, ArrayList<String> _dataList)
	{
		// The context must implement the listener, or this cast throws ClassCastException.
		this.listen = ((OnImgageItemOnClickListener) c);
		mContext = c;
		dataList = _dataList;
		mDirPath = "";
		isFloderAll = true;
	}

	public interface OnImgageItemOnClickListener
	{
		void onImageClick(int nSelCount);
		void onTakePhotoClick();
	}

	public void setDirPath(String strDirPath,boolean _isFloderAll)
	{
		isFloderAll = _isFloderAll;
		//全部文件夹时在首位插入拍照项。
		if(!isFloderAll)
			mDirPath = strDirPath;
		else {
			mDirPath = "";
			// Changes the caller's list, and each call in all-folders mode adds one more empty
			// entry, so the caller clears the list before calling.
			dataList.add(0, "");
		}
	}

	public void setCountSelected(int _nCountSelected){
		// Example: with 2 pictures already chosen, 6 - 2 = 4 more may be picked.
		nCountAllowSel = MAX_SEL - _nCountSelected;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View convertViewres;
		if (position == 0&&isFloderAll) {
			// In all-folders mode position 0 holds the empty placeholder, which is drawn as the
			// camera tile.
			convertViewres = LayoutInflater.from(mContext).inflate(R.layout.choose_camera,parent, false);
			View ll = convertViewres.findViewById(R.id.camera_ll);
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listen!=null)
						listen.onTakePhotoClick();
				}
			});
		} else {
			final ViewHolder viewHolder = new ViewHolder();
			// A new row is inflated on each call and convertView is never reused, so holder state
			// never carries from one row to another.
			convertViewres = LayoutInflater.from(mContext).inflate(R.layout.pic_sel_grid_item,parent, false);
			viewHolder.imageView = (ImageView) convertViewres
					.findViewById(R.id.id_item_image);
			viewHolder.check = (ImageView) convertViewres
					.findViewById(R.id.id_item_select);
			convertViewres.setTag(viewHolder);

			final String path = dataList.get(position);

			ImageLoader.getInstance()
					.displayImage("file://" + mDirPath + path, viewHolder.imageView);

			viewHolder.imageView.setColorFilter(null);
			viewHolder.imageView
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// 已经选择过该图片
							if (mSelectedImage.contains(mDirPath + "/" + path)) {
								mSelectedImage.remove(mDirPath + "/" + path);
								viewHolder.check
										.setImageResource(R.mipmap.picture_unselected);
								viewHolder.imageView.setColorFilter(null);
							} else {
								// The limit is checked only when adding, so deselecting always
								// works. At a limit of 4 with 4 chosen, a fifth tap shows the
								// toast and the count stays at 4.
								if(mSelectedImage.size()>=nCountAllowSel){
									ToastUtil.showLongToast(v.getContext(), "您最多只能选择" + nCountAllowSel + "张照片");
									return;
								}
								// 未选择该图片
								mSelectedImage.add(mDirPath + "/" + path);
								viewHolder.check
										.setImageResource(R.mipmap.pictures_selected);
								viewHolder.imageView
										.setColorFilter(Color.parseColor("#77000000"));
							}

							if(listen!=null)
								listen.onImageClick(mSelectedImage.size());
						}
					});

			/**
			 * 已经选择过的图片，显示出选择过的效果
			 */
			if (mSelectedImage.contains(mDirPath + "/" + path)) {
				// Runs on every bind, so a recycled grid position redraws its tick and tint from
				// the shared list.
				viewHolder.check
						.setImageResource(R.mipmap.pictures_selected);
				viewHolder.imageView.setColorFilter(Color
						.parseColor("#77000000"));
			}else{
				viewHolder.check
						.setImageResource(R.mipmap.picture_unselected);
			}
		}

		return convertViewres;
	}

	private class ViewHolder {
		public ImageView imageView;
		public ImageView check;
	}
}
