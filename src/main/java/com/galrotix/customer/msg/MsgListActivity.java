/*
 * Shows the mass messages already sent, one page at a time, and reloads from the first page after
 * the user sends a new one. Each request passes this activity as the finish listener.
 * OnDataFromServerFinish turns the raw reply into a SUCC or ERROR handler message, and
 * dispatchHandler handles SUCC by merging the parsed page into mListInfo. That list is the same
 * object the adapter shows.
 */
package com.galrotix.customer.msg;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.galrotix.actionbar.BaseActionBarActivity;
import com.galrotix.bean.Msg2CustomerInfo;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;
import com.galrotix.util.DataConvert;
import com.galrotix.util.DataFromServer;
import com.galrotix.util.RetStatus;
import com.galrotix.widget.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class MsgListActivity extends BaseActionBarActivity implements DataFromServer.OnDataFromServerFinishListener{
    private MsgListAdapter mAdapter;
    /**
     * MsgListAdapter holds this same list object, so it is always changed in place and then
     * announced with notifyDataSetChanged, never reassigned.
     */
    private List<Msg2CustomerInfo> mListInfo = new ArrayList<Msg2CustomerInfo>();
    private PullableListView mListView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_msg_list);
        setTitle("群发");
        
        initAnimLoading();

        initRefreshLayout();
        
        initSendMsgEvent();
        
        mListView = (PullableListView) findViewById(R.id.lv_customer);
        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.c_f6f6f6)));
        mListView.setDividerHeight(Common.dip2px(this, 7));
        
        mAdapter = new MsgListAdapter(mListInfo , this);
        mListView.setAdapter(mAdapter);
        
        // Loads the initial page as soon as the views and adapter exist, so a reply cannot arrive
        // before mAdapter is set.
        DataFromServer.getMsgList(this.getHandler(), this, this.getCurrentPage(), this); 
    }

    private void initSendMsgEvent() {
        View tv_newMsg = findViewById(R.id.tv_newMsg);
        tv_newMsg.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent i = new Intent(v.getContext(), SelMsgReceiverActivity.class);//选择客户页面
            	// Request code 0 is the value onActivityResult checks before reloading the list.
            	startActivityForResult(i, 0);
            }
        });
    }
    
    @Override
    public void dispatchHandler(android.os.Message msg) {
        switch (msg.what) {
        case RetStatus.SUCC:
        {
            String strJson = msg.getData().getString("ret");
            
            // A first-page reply replaces the whole list, and any later page is appended after the
            // rows already shown.
            if(this.getCurrentPage() == 1){
                mListInfo.clear();
            }
                
            List<Msg2CustomerInfo> listRet = DataConvert.getMsg2CustomerList(strJson);
            // A page of fewer than 10 rows is taken as the last one and hides load-more. For
            // example, 7 rows give hideMore(true), while exactly 10 keep it available.
            if(listRet.size() < 10){
                this.getRefreshLayout().hideMore(true);
            }else{
                this.getRefreshLayout().hideMore(false);
            }
            mListInfo.addAll(listRet);
            
            // The empty notice depends on the combined list, not on this page, so an empty later
            // page leaves earlier rows showing.
            if(mListInfo.size() == 0){
                this.getRefreshLayout().showNoResult(true, "暂无群发消息");
            }
            
            mAdapter.notifyDataSetChanged();
        }
            break;
        default:
            break;
        }

    };
    
    @Override
    public void OnDataFromServerFinish(int nReqCode, String strRet) {
        // Moves the result onto the activity's handler, so that list and adapter changes happen in
        // dispatchHandler. That switch only acts on SUCC, so an ERROR message ends in its default
        // branch.
        if (DataConvert.getSucessFlag(strRet)) {
            Common.sendMessage(getHandler(), DataConvert.getResultJson(strRet), RetStatus.SUCC);
        } else {
            Common.sendMessage(getHandler(),DataConvert.getErrorJson(strRet),RetStatus.ERROR);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// SelMsgReceiverActivity sets RESULT_OK only after its send screen returns OK. In that
    	// case paging restarts so the new message appears in a fresh first page.
    	if(requestCode == 0 && resultCode == RESULT_OK){
    		this.resetCurrentPage();
    		DataFromServer.getMsgList(this.getHandler(), this, this.getCurrentPage(), this);
    	}
    }
    
    @Override
    public void onMySaveInstanceState(Bundle outState) {
        
    }

    @Override
    public void onMyRefresh() {
        // Refresh and load-more make the same request, so which page is fetched depends only on
        // getCurrentPage at that moment.
        DataFromServer.getMsgList(this.getHandler(), this, this.getCurrentPage(), this); 
    }

    @Override
    public void onMyLoadMore() {
        DataFromServer.getMsgList(this.getHandler(), this, this.getCurrentPage(), this);
    }

    @Override
    public void dispatchBeforeFinish() {
        
    }

    @Override
    public void netErrorReLoad() {
        
    }

    @Override
    public void onUserNeedLogout() {
        
    }
   
}
