/*
 * Lets the user type one message and send it to a set of customers whose names and IDs arrive as
 * intent extras. The names are only displayed, and the ID string is what goes to the server
 * through Data2Server.sendMsg. Its completion lands in OnRunFinish, which turns the raw reply into
 * a handler message so that dispatchHandler can react. On success, dispatchHandler reports
 * RESULT_OK and closes; on any other status it re-enables the send button. Both strings are saved
 * and restored across recreation under the same keys the extras use.
 */
package com.galrotix.customer.msg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrotix.actionbar.BaseActionBarActivity;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;
import com.galrotix.util.Data2Server;
import com.galrotix.util.DataConvert;
import com.galrotix.util.RetStatus;
import com.galrotix.util.ToastUtil;

public class SendMsgActivity extends BaseActionBarActivity implements Data2Server.OnRunFinishListener{
	
	public static final String EXTRA_CUS_NAME="customer_name";
	public static final String EXTRA_CUS_ID="customer_id";
	private String m_strCustomerNames="";
	private String m_strCustomerIDs="";

	private EditText edt_msgContent;
	private View tv_send;
	private TextView tv_customerList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_msg);
		initCustomBar();
		setTitle("群发活动消息");
		Intent i=getIntent();
		// Both extras must be present; if either is missing, both fields stay empty strings.
		if(i!=null&&i.hasExtra(EXTRA_CUS_NAME)&&i.hasExtra(EXTRA_CUS_ID)){
			m_strCustomerNames=i.getStringExtra(EXTRA_CUS_NAME);
			m_strCustomerIDs=i.getStringExtra(EXTRA_CUS_ID);
		}
		// This runs after the intent is read, so saved state takes precedence over the extras when
		// the activity is recreated.
		if(savedInstanceState!=null){
			m_strCustomerNames=savedInstanceState.getString(EXTRA_CUS_NAME);
			m_strCustomerIDs=savedInstanceState.getString(EXTRA_CUS_ID);
		}
		
		tv_customerList=(TextView) findViewById(R.id.tv_customerList);
		tv_customerList.setText(m_strCustomerNames);
		
		edt_msgContent=(EditText) findViewById(R.id.edt_msgContent);		
		tv_send=findViewById(R.id.tv_send);		
		tv_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strContent=edt_msgContent.getText().toString();
				// Empty text sends nothing. The button is disabled before the request so that a
				// second tap cannot start a duplicate send while one is in flight.
				if(!strContent.isEmpty()){
					tv_send.setEnabled(false);
					Data2Server.sendMsg(getHandler(), v.getContext(), strContent, m_strCustomerIDs, SendMsgActivity.this);
				}
			}
		});
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState!=null){
			m_strCustomerNames=savedInstanceState.getString(EXTRA_CUS_NAME);
			m_strCustomerIDs=savedInstanceState.getString(EXTRA_CUS_ID);
			// tv_customerList was already bound in onCreate, which the framework runs before this
			// callback.
			tv_customerList.setText(m_strCustomerNames);
		}
	}

	@Override
	public void onMySaveInstanceState(Bundle outState) {
		outState.putString(EXTRA_CUS_NAME, m_strCustomerNames);
		outState.putString(EXTRA_CUS_ID, m_strCustomerIDs);
	}

	@Override
	public void dispatchHandler(Message msg) {
		switch(msg.what){
		case RetStatus.SUCC:
			ToastUtil.showLongToast(this, "发送成功");
			setResult(RESULT_OK);
			finish();
			break;
		// Any status other than success, including the RetStatus.ERROR posted by OnRunFinish, lets
		// the user tap send again.
		default:
			tv_send.setEnabled(true);
			break;
		}
	}

	@Override
	public void dispatchBeforeFinish() {
	}

	@Override
	public void OnRunFinish(int nReqCode, String strRet) {
		if(DataConvert.getSucessFlag(strRet))
			Common.sendMessage(getHandler(), strRet, RetStatus.SUCC);
		else
			Common.sendMessage(getHandler(), DataConvert.getErrorJson(strRet), RetStatus.ERROR);
	}

	@Override
	public void netErrorReLoad() {
	}

	@Override
	public void onMyRefresh() {
	}

	@Override
	public void onMyLoadMore() {
	}

	@Override
	public void onUserNeedLogout() {
	}
	
}
