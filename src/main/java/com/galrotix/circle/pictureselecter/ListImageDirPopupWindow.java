/*
 * Shows picture folders in a popup list and reports a tapped folder to the listener. The list
 * passed in is shared with the caller, not copied. A tap rewrites each folder's isDirChoose flag,
 * redraws the rows from those flags, then calls the listener. The caller supplies the content
 * view, which must contain R.id.id_list_dir.
 */
package com.galrotix.circle.pictureselecter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrotix.doctor.R;

import java.util.List;

/**
 * 选择图片文件夹的弹出窗口. Lists the folders with cover, name and count; the chosen one is marked.
 */
public class ListImageDirPopupWindow extends PopupWindow
{
	private ListView mListDir;
	private List<ImageFloder> mDatas;
	private DirAdapter mAdapter;
	/**
	 * May stay null; a tap then only moves the choice mark.
	 */
	private OnImageDirSelected mImageDirSelected;

	public interface OnImageDirSelected
	{
		void selected(ImageFloder floder);
	}

	public ListImageDirPopupWindow(int width, int height, List<ImageFloder> datas, View contentView)
	{
		// Passing true makes the popup focusable, so it receives key events such as Back.
		super(contentView, width, height, true);
		mDatas = datas;
		// A background is needed for a touch outside the window to dismiss it.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setTouchable(true);
		setOutsideTouchable(true);

		mListDir = (ListView) contentView.findViewById(R.id.id_list_dir);
		// The adapter inflates rows with the content view's context.
		mAdapter = new DirAdapter(contentView.getContext());
		mListDir.setAdapter(mAdapter);
		mListDir.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 只有被点的文件夹标记为选中
				for (int i = 0; i < mDatas.size(); i++)
				{
					// The loop runs over all folders, so any earlier choice is cleared. Example:
					// tapping position 2 of 4 leaves the flags false, false, true, false.
					mDatas.get(i).setDirChoose(i == position);
				}
				// Needed because only the data flags changed; the visible rows show the new mark
				// only after getView reads the flags again.
				mAdapter.notifyDataSetChanged();
				if (mImageDirSelected != null)
				{
					mImageDirSelected.selected(mDatas.get(position));
				}
			}
		});
	}

	public void setOnImageDirSelected(OnImageDirSelected mImageDirSelected)
	{
		this.mImageDirSelected = mImageDirSelected;
	}

	private class DirAdapter extends BaseAdapter
	{
		private Context mContext;

		DirAdapter(Context context)
		{
			mContext = context;
		}

		@Override
		public int getCount()
		{
			// A null data list gives an empty popup instead of a failure here.
			return mDatas == null ? 0 : mDatas.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				// Inflated against parent but not attached, so the row layout's own parameters
				// take effect.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.pic_sel_list_dir_item, parent, false);
				holder = new ViewHolder();
				holder.img_cover = (ImageView) convertView.findViewById(R.id.id_dir_item_image);
				holder.tv_name = (TextView) convertView.findViewById(R.id.id_dir_item_name);
				holder.tv_count = (TextView) convertView.findViewById(R.id.id_dir_item_count);
				holder.v_choose = convertView.findViewById(R.id.id_dir_choose);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			ImageFloder floder = mDatas.get(position);
			ImageLoader.getInstance().displayImage("file://" + floder.getFirstImagePath(), holder.img_cover);
			holder.tv_name.setText(floder.getName());
			// Example: a count of 12 shows as "12张".
			holder.tv_count.setText(floder.getCount() + "张");
			// INVISIBLE keeps the mark's space, so rows line up the same whether chosen or not.
			holder.v_choose.setVisibility(floder.isDirChoose() ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}

	/**
	 * Cached in each row's tag, so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder
	{
		ImageView img_cover;
		TextView tv_name;
		TextView tv_count;
		View v_choose;
	}
}
