/*
 * Backs a grid of tag buttons, one per string in the list given to the constructor. Each tag has a
 * selection flag in mTagSelState, indexed by position. A tag is clickable only when its 1-based
 * number is in mTagHas and select-all is off. Clicking a tag flips its flag, restyles the button
 * directly and reports the position and new state to the hosting context. setSelAll clears every
 * flag and redraws, so while select-all is on, every tag is greyed and not clickable.
 */
package com.galrotix.customer.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrotix.doctor.R;
import com.galrotix.util.Common;

import java.util.ArrayList;
import java.util.List;

public class TopicTagGridAdapter extends BaseAdapter {

	private List<String> mUI;
	private OnTagGridItemClickListener listener;
	private LayoutInflater mLayoutInflater;
	private int nResItemID = 0;//根据列表项item.xml布局的资源id
	
	/**
	 * Holds one entry per tag, filled with false in the constructor. getView's
	 * mTagSelState.get(position) relies on this list being as long as mUI.
	 */
	public List<Boolean> mTagSelState=new ArrayList<Boolean>();//tag列表里tag的选中状态
	/**
	 * Holds 1-based tag numbers, so position 0 corresponds to the value 1.
	 */
	public List<Integer> mTagHas=new ArrayList<Integer>();//tag列表里在数据库中存在的的tag序号
	private boolean bSelAll=false;//是否全选tag
    
    public void setSelAll(boolean _bSelAll){
    	this.bSelAll=_bSelAll;
    	for(int i=0;i<mTagSelState.size();i++)
    		mTagSelState.set(i, false);
    	notifyDataSetChanged();
    }

	/**
	 * 创建TopicTagGridAdapter
	 */
	public TopicTagGridAdapter(List<String> ui,List<Integer> tagHas,Context context,int _nResItemID) {
		// The context must implement OnTagGridItemClickListener, or this cast throws
		// ClassCastException.
		listener=(OnTagGridItemClickListener)context;
		mLayoutInflater = LayoutInflater.from(context);	
		this.mUI = ui;
		for(int i=0;i<mUI.size();i++)
			mTagSelState.add(false);
		this.mTagHas=tagHas;
		nResItemID=_nResItemID;		
	}	

	@Override
	public int getCount() {
		return mUI == null ? 0 : mUI.size();
	}

	@Override
	public String getItem(int position) {
		return mUI.get(position).toString();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private static class MyGridViewHolder {
		TextView btn_topicTag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyGridViewHolder viewHolder = null;
		
	    if (convertView == null) {  
	    	viewHolder = new MyGridViewHolder();
	        convertView = mLayoutInflater.inflate(nResItemID, parent, false);  
	        viewHolder.btn_topicTag = (TextView) convertView.findViewById(R.id.btn_topicTag);
	        // The listener is attached only when a view is first inflated and stays with that view
	        // as it is recycled for other rows.
	        viewHolder.btn_topicTag.setOnClickListener(new android.view.View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The position is read from the view tag that getView sets on every bind, not
					// captured here, so a recycled view acts on the row it currently shows.
					int nPos=Common.parseInt(v.getTag().toString());
					boolean bSel=false;
					// Toggles the flag: an unselected tag becomes selected, and a selected one
					// becomes unselected.
					if(!mTagSelState.get(nPos))
						bSel=true;
					mTagSelState.set(nPos, bSel);
					if(bSel){
						((TextView) v).setTextColor(v.getResources().getColor(R.color.white));
						v.setBackgroundResource(R.drawable.publish_tag_bg_sel);						
					}
					else{
						((TextView) v).setTextColor(v.getResources().getColor(R.color.c_666666));
						v.setBackgroundResource(R.drawable.publish_tag_bg_normal);	
					}				
					if (listener != null)
						listener.onTagGridItemClick(nPos, bSel);
				}});
			convertView.setTag(viewHolder); 
	    }else{ 
	    	viewHolder = (MyGridViewHolder) convertView.getTag();
	    } 	    
	    
		//添加选项数据
		//获取字符串
		String text = getItem(position);
		
		//添加字符串
		viewHolder.btn_topicTag.setTag(position);
		viewHolder.btn_topicTag.setText(text);

		//如果此position对应的序号时数据库中的tag，则允许选择;否则不能选择(点击按钮)
		if(!mTagHas.contains(position+1)||bSelAll){
			viewHolder.btn_topicTag.setClickable(false);
			viewHolder.btn_topicTag.setTextColor(convertView.getResources().getColor(R.color.c_666666));
			viewHolder.btn_topicTag.setBackgroundColor(convertView.getResources().getColor(R.color.c_dddddd));
		}else{
			viewHolder.btn_topicTag.setClickable(true);
			boolean bSel=mTagSelState.get(position);
			if(bSel){
				viewHolder.btn_topicTag.setTextColor(convertView.getResources().getColor(R.color.white));
				viewHolder.btn_topicTag.setBackgroundResource(R.drawable.publish_tag_bg_sel);				
			}else{
				viewHolder.btn_topicTag.setTextColor(convertView.getResources().getColor(R.color.c_666666));
				viewHolder.btn_topicTag.setBackgroundResource(R.drawable.publish_tag_bg_normal);				
			}
		}
		
		return convertView;
	}
	
	public interface OnTagGridItemClickListener {
		void onTagGridItemClick(int pos, boolean bSel);
	}
}
