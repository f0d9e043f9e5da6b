/*
 * Lets the user pick the recipients of a mass message: one by one, by customer tag, or all at
 * once. Server pages are merged into mapCustomer, whose keys follow arrLetter order, and then
 * flattened into mListInfo, so rows come out grouped A–Z and then "#". The side letter bar lists
 * only letters that have customers. The next button shows selected/total and sends the chosen ids
 * and names to SendMsgActivity; when that returns OK, this screen finishes with RESULT_OK.
 * Selection is stored on each CustomerInfo, and onMyItemClick recounts it after every change.
 */
package com.galrotix.customer.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galrotix.actionbar.BaseActionBarActivity;
import com.galrotix.bean.CustomerInfo;
import com.galrotix.city.MyLetterListView;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;
import com.galrotix.util.DataConvert;
import com.galrotix.util.DataFromServer;
import com.galrotix.util.RetStatus;
import com.galrotix.util.ToastUtil;
import com.galrotix.widget.NoScrollGridView;
import com.galrotix.widget.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelMsgReceiverActivity extends BaseActionBarActivity implements DataFromServer.OnDataFromServerFinishListener,SelCustomerListAdapter.OnMyItemClickListener,TopicTagGridAdapter.OnTagGridItemClickListener{
    private MyLetterListView letterListView;
    private SelCustomerListAdapter mAdapter;
    private TextView tv_option;
    private List<CustomerInfo> mListInfo = new ArrayList<CustomerInfo>();
    private PullableListView mListView;
    /**
     * This count is not updated per click; onMyItemClick rebuilds it by scanning every customer.
     */
    private int mSelectedCount = 0;//处于选中状态的客户个数
    private TopicTagGridAdapter mTopicTagGridAdapter;
    private List<Integer> mListTagHas = new ArrayList<Integer>();//该list依次存放客户存有标签的index+1
    /**
     * As a LinkedHashMap it iterates in insertion order, which is arrLetter order, and
     * formatMap2List relies on that order for the grouped list.
     */
    private Map<String,Set<CustomerInfo>> mapCustomer = new LinkedHashMap<String,Set<CustomerInfo>>();//key为拼音,value为hashset,可自动去重
    public String[] arrLetter = new String[]{"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","#"};
    private List<String> tags = new ArrayList<String>();//GridView展示的标签文字 所有显示标签的时候都从此处取
    private boolean bSelAll = false;
    
    /**
     * Supplies the custom action-bar layout that contains the tv_option button initOption looks
     * up.
     */
    public SelMsgReceiverActivity() {
    	super(R.layout.actionbar_option_title);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_customer);
        setTitle("选择群发客户");
        
        initOption();
        
        initAnimLoading();
        
        initRefreshLayout();
        
        initView();
        
        // Loading-more and pull-down are both turned off, so the list only comes from the refresh
        // the layout starts below.
        this.getRefreshLayout().hideMore(true);
        
        initLetter();
        
        // Must run before any server reply, because dispatchHandler calls clear() on
        // mapCustomer.get(key) for every key and expects each set to exist.
        initMapCustomer();
        
        mListView = (PullableListView) findViewById(R.id.lv_customer);
        mListView.bCanPullDown = false;
        mAdapter = new SelCustomerListAdapter(mListInfo , this,this,this);
        mListView.setAdapter(mAdapter);
        
        this.getRefreshLayout().autoRefresh();
    }

	private void initLetter() {
		letterListView = (MyLetterListView) findViewById(R.id.letterListView);
        letterListView.setVisibility(View.INVISIBLE);
        letterListView.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {  
            @Override  
            public void onTouchingLetterChanged(String s) {  
                // Jumps the list to the first customer under the touched letter. A letter with no
                // customers returns -1 and leaves the list where it is.
                int positon = mAdapter.getPositionForSection(s.charAt(0)); 
                if (positon != -1) {
                    mListView.setSelection(positon);  
                }          
            }  
        }); 
	}
	
	private void initMapCustomer(){
		for(int i=0;i<arrLetter.length;i++){
			mapCustomer.put(arrLetter[i], new LinkedHashSet<CustomerInfo>());
		}
	}
	
	private void changeLetterView(){
		// Collects only the letters whose sets are non-empty, in map order. For example, customers
		// only under "B" and "#" give a bar of ["B","#"], and an empty result hides the bar.
		ArrayList<String> strArrList = new ArrayList<String>();
		for(String key:mapCustomer.keySet()){
			if(mapCustomer.get(key).size()>0){
				strArrList.add(key);
			}
		}
		if(strArrList.size()>0){
			letterListView.setVisibility(View.VISIBLE);
		}else{
			letterListView.setVisibility(View.INVISIBLE);
		}
		letterListView.setArrLetter(strArrList.toArray(new String[strArrList.size()]));
		letterListView.invalidate();
	}
	
	public void initOption(){
    	tv_option = (TextView) actionBar.getCustomView().findViewById(R.id.tv_option);
    	// The label reads selected/total. For example, 3 of 20 customers shows (3/20), and at
    	// startup both numbers are 0.
    	tv_option.setText(String.format("下一步(%d/%s)", mSelectedCount,mListInfo.size()));
    	tv_option.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty selection gets a toast instead of opening the send screen. Request code
				// 1 is what onActivityResult later waits for.
				if(mSelectedCount==0){
					ToastUtil.showLongToast(v.getContext(), "请选择至少一个客户");
				}else{
				    Intent i = new Intent(v.getContext(), SendMsgActivity.class);
				    i.putExtra("customer_id", getSelIDs());
				    i.putExtra("customer_name", getSelRemarkNames());
				    startActivityForResult(i, 1);
				}
			}
		});
    }
    
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1 && resultCode == RESULT_OK){
			// Forwards success to MsgListActivity, which reloads its first page when it sees
			// RESULT_OK for its request.
			setResult(RESULT_OK);
			finish();
		}
	}

	public String getSelIDs(){
    	String strIDs = "";
    	// When every customer is selected (bSelAll), an empty string is returned instead of ids.
    	if(bSelAll){//如果选择了所有客户
    		return strIDs;
    	}else{
	    	for(int i=0;i<mListInfo.size();i++){
	    		if(mListInfo.get(i).getSel()){
	    			// Each id keeps a trailing comma, so ids 5 and 9 give "5,9,".
	    			strIDs += mListInfo.get(i).getCustomerId()+",";
	    		}
	    	}
    	}
    	return strIDs;
    }
    
    public String getSelRemarkNames(){
    	String strNames = "";
    	if(bSelAll){//如果选择了所有客户
    		// With everything selected, a fixed label is sent instead of listing every name.
    		strNames = "所有客户";
    	}else{
	    	for(int i=0;i<mListInfo.size();i++){
	    		if(mListInfo.get(i).getSel()){
	    			strNames += mListInfo.get(i).getRemarkNameFirst()+",";
	    		}
	    	}
	    	// Unlike the id string, the last comma is dropped here, so names A and B give "A,B".
	    	if(strNames.endsWith(",")){
	    		strNames = strNames.substring(0, strNames.length()-1);
	    	}
    	}
    	return strNames;
    }
    
    public void initView(){
		// Eight tag labels with line breaks removed. A label's position plus one is the tag number
		// checked against getTagIds.
		tags.add(getString(R.string.analyse_type_0).replace("\n", ""));
    	tags.add(getString(R.string.analyse_type_1).replace("\n", ""));
    	tags.add(getString(R.string.analyse_type_2).replace("\n", ""));
    	tags.add(getString(R.string.analyse_type_3).replace("\n", ""));
    	tags.add(getString(R.string.analyse_type_4).replace("\n", ""));
    	tags.add(getString(R.string.analyse_type_5).replace("\n", ""));
    	tags.add(getString(R.string.analyse_type_6).replace("\n", ""));
    	tags.add(getString(R.string.analyse_type_7).replace("\n", ""));
		NoScrollGridView GridView_tag = (NoScrollGridView) findViewById(R.id.GridView_tag);
	    // The adapter gets the same tags and mListTagHas lists, so getCustomerTags refills
	    // mListTagHas in place and then only has to notify the adapter.
	    mTopicTagGridAdapter = new TopicTagGridAdapter(tags , mListTagHas , this , R.layout.topic_tag_item); 
	    GridView_tag.setAdapter(mTopicTagGridAdapter);
	    
	    final TextView tv_selAll = (TextView) findViewById(R.id.tv_selAll);
	    tv_selAll.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(bSelAll){
					bSelAll = false;
					tv_selAll.setTextColor(getResources().getColor(R.color.c_666666));
					tv_selAll.setBackgroundResource(R.drawable.publish_tag_bg_normal);
				}else{
					bSelAll = true;
					tv_selAll.setTextColor(getResources().getColor(R.color.white));
					tv_selAll.setBackgroundResource(R.drawable.publish_tag_bg_sel);
				}
				// Applies the new state to every customer and then tells the tag grid, so the row
				// marks, the count label and the grid all follow the button.
				selAll(bSelAll);
				mTopicTagGridAdapter.setSelAll(bSelAll);
			}
		});
    }
    
    private void selAll(boolean bSel){
    	for(int i=0;i<mListInfo.size();i++){
    		mListInfo.get(i).setSel(bSel);
    	}
    	mAdapter.notifyDataSetChanged();
    	// Reuses the recount so the next-button label matches the new selection.
    	onMyItemClick();
    }
    
    private void formatMap2List(){
    	// Rebuilds the flat list from scratch each time. Because the sets accumulate across pages,
    	// all loaded customers come back in letter order.
    	mListInfo.clear();
    	for(String key:mapCustomer.keySet()){
    		mListInfo.addAll(mapCustomer.get(key));
    	}
    }
    
    @Override
    public void dispatchHandler(android.os.Message msg) {
        switch (msg.what) {
        case RetStatus.SUCC:
        {
            String strJson = msg.getData().getString("ret");
            
            // A first-page reply empties the list and every letter set. selAll(false) then finds
            // no customers to change, so its effect here is to refresh the rows and reset the
            // count to 0.
            if(this.getCurrentPage() == 1){
                mListInfo.clear();
                for(String key:mapCustomer.keySet()){
            		mapCustomer.get(key).clear();
            	}
            	selAll(false);
            }
            
            // Adds the reply's customers into the letter sets; later pages add to what the earlier
            // pages left there.
            DataConvert.getCustomerMap(strJson,mapCustomer);
            
            formatMap2List();
            
            // Recomputes which tags at least one loaded customer has before the grid adapter is
            // notified.
            this.getCustomerTags();
            
            if(mListInfo.size() == 0){
            	mAdapter.notifyDataSetChanged();
                this.getRefreshLayout().showNoResult(true, "暂无客户");
                changeLetterView();
            }else{
            	changeLetterView();
                tv_option.setText(String.format("下一步(%d/%s)", mSelectedCount,mListInfo.size()));
            	mAdapter.notifyDataSetChanged();
            	mTopicTagGridAdapter.notifyDataSetChanged();
            }
            
        }
            break;
        default:
            break;
        }

    };
    
    
    @Override
    public void OnDataFromServerFinish(int nReqCode, String strRet) {
        if (DataConvert.getSucessFlag(strRet)) {
            Common.sendMessage(getHandler(), DataConvert.getResultJson(strRet), RetStatus.SUCC);
        } else {
            Common.sendMessage(getHandler(),DataConvert.getErrorJson(strRet),RetStatus.ERROR);
        }
    }
    
    @Override
    public void onMySaveInstanceState(Bundle outState) {
        
    }

    @Override
    public void onMyRefresh() {
        DataFromServer.getCustomerList(1,this.getHandler(), this, this.getCurrentPage(), this); 
    }

    @Override
    public void onMyLoadMore() {
        DataFromServer.getCustomerList(1,this.getHandler(), this, this.getCurrentPage(), this); 
    }

	@Override
	public void dispatchBeforeFinish() {
		
	}

	@Override
	public void netErrorReLoad() {
		
	}

	@Override
	public void onMyItemClick() {
		mSelectedCount = 0;
    	for(int i=0;i<mListInfo.size();i++){
    		if(mListInfo.get(i).getSel()){
    			mSelectedCount++;
    		}
    	}
    	tv_option.setText(String.format("下一步(%d/%s)", mSelectedCount,mListInfo.size()));
	}
	
	/**
     * 查询用户持有的标签情况
     */
    private List<Integer> getCustomerTags(){
    	mListTagHas.clear();
    	// Checks each tag position once and records its number i+1 as soon as any customer has it.
    	// For example, customers tagged {2} and {2,5} give [2,5].
    	for(int i=0;i<mTopicTagGridAdapter.mTagSelState.size();i++){
    		for(CustomerInfo info:mListInfo){
    			if(info.getTagIds().contains(i+1)){
    				mListTagHas.add(i+1);
    				break;
    			}
    		}
    	}
    	
    	return mListTagHas;
    }

	@Override
	public void onTagGridItemClick(int nPos, boolean bSel) {
		// Individual and select-all picks are cleared first, so the selection is rebuilt only from
		// the tag grid.
		for(CustomerInfo info:mListInfo){
			info.setSel(false);//初始化
		}
		// Ignores nPos and bSel and reads every tag's state. A customer is selected if any of its
		// tags is selected: with tags 1 and 3 on, a customer tagged {3} is selected and one tagged
		// {2} is not.
		for(CustomerInfo info:mListInfo){
			for(int i=0;i<mTopicTagGridAdapter.mTagSelState.size();i++){
				if(info.getTagIds().contains(i+1)){//该客户有i+1这个标签
					if(mTopicTagGridAdapter.mTagSelState.get(i)){//该标签位置处于选中状态
						info.setSel(true);
						break;
					}
				}
			}
		}
		
		mAdapter.notifyDataSetChanged();
		// Recounts after the rebuild so the next-button label shows the new total.
		onMyItemClick();
	}

    @Override
    public void onUserNeedLogout() {
        
    }
}
