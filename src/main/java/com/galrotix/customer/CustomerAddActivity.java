/*
 * Shows a customer found by the auth code in the "result" extra and lets the user add that
 * customer. onCreate starts the lookup, and server replies reach OnDataFromServerFinish and
 * OnRunFinish. These post SUCC, ADD_CUSTOMER_SUCC or ERROR to the activity handler.
 * dispatchHandler then fills the views, finishes with RESULT_OK after an add, or finishes on any
 * error. strCustomerID comes from the lookup reply, so the add carries the looked-up id only after
 * the lookup succeeds.
 */
package com.galrotix.customer;

import android.Manifest.permission;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrotix.actionbar.BaseNoTitleBarActivity;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;
import com.galrotix.util.Data2Server;
import com.galrotix.util.DataConvert;
import com.galrotix.util.DataFromServer;
import com.galrotix.util.DisplayImageOptionsMgr;
import com.galrotix.util.RetStatus;
import com.galrotix.util.ToastUtil;
import com.galrotix.widget.CircleImageView;

public class CustomerAddActivity extends BaseNoTitleBarActivity implements Data2Server.OnRunFinishListener,DataFromServer.OnDataFromServerFinishListener{
	private CircleImageView iv_photo ;
	private TextView tv_customerName ;
	private TextView tv_phoneNum ;
	private TextView tv_sex ;
	private TextView tv_age ;
	private TextView tv_city ;
	private ImageView img_phoneIcon ;
	private View tv_vLine1 ;
	private View tv_vLine2 ;
	
	/**
	 * Holds its initial value when the extra is absent, and is sent unchanged to both requests.
	 */
	private String strCustomerAuthCode = "" ;
	private String strCustomerID = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_customer_add);
		initCustomBar();
		initAnimLoading();
		Intent i = getIntent();
		if (i!=null&&i.hasExtra("result")) {
			strCustomerAuthCode = i.getStringExtra("result");
		}
		initView();
		DataFromServer.getCustomerInfo(1,getHandler(), strCustomerAuthCode, this, this);	
	}
	
	private void initView() {
		View tv_addCustomer = findViewById(R.id.tv_addCustomer);
		tv_addCustomer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends whatever strCustomerID holds at tap time; until the lookup reply arrives
				// it still holds its initial value.
				Data2Server.addCustomer(getHandler(),CustomerAddActivity.this, strCustomerAuthCode, strCustomerID, CustomerAddActivity.this);
			}
		});
		View layout_phoneCall = findViewById(R.id.layout_phoneCall);
		layout_phoneCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From Android 6.0 CALL_PHONE is a runtime permission: without it, this tap only
				// requests it with code 10 and places no call; older versions call at once.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (checkSelfPermission(permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{permission.CALL_PHONE}, 10);
					} else {
						Common.launchPhoneCall(CustomerAddActivity.this, tv_phoneNum.getText().toString());
					}
				} else {
					Common.launchPhoneCall(CustomerAddActivity.this, tv_phoneNum.getText().toString());
				}

			}
		});
		img_phoneIcon = (ImageView)findViewById(R.id.img_phoneIcon);
		iv_photo = (CircleImageView)findViewById(R.id.iv_photo);
		tv_customerName = (TextView)findViewById(R.id.tv_customerName);
		tv_phoneNum = (TextView)findViewById(R.id.tv_phoneNum);
		tv_sex = (TextView)findViewById(R.id.tv_sex);
		tv_age = (TextView)findViewById(R.id.tv_age);
		tv_city = (TextView)findViewById(R.id.tv_city);

		tv_vLine1 = findViewById(R.id.tv_vLine1);
		tv_vLine2 = findViewById(R.id.tv_vLine2);
	}
	
	private void setCustomerData(String strJson){
		ImageLoader loader = ImageLoader.getInstance();
		loader.displayImage(DataConvert.getJsonStr(strJson, "icon"),
				iv_photo, DisplayImageOptionsMgr.getDisplayHeadOptions());
		
		
		String nickName = DataConvert.getJsonStr(strJson, "nickName");
		tv_customerName.setText(nickName);
		tv_phoneNum.setText(DataConvert.getJsonStr(strJson, "mobile"));
		String age = DataConvert.getJsonStr(strJson, "age");
		String gender = DataConvert.getJsonStr(strJson, "gender");
		String city = DataConvert.getJsonStr(strJson, "cityName");
		// Maps M and F to the Chinese labels for male and female; any other code is shown as
		// received.
		if (gender.equals("M")) {
			gender = "男" ;
		}else if (gender.equals("F")) {
			gender = "女" ;
		}
		
		// Empty fields hide their view rather than show blank text.
		if (age.isEmpty()) {
			tv_age.setVisibility(View.GONE);
		}else {
			tv_age.setText(age);
		}
		
		if (gender.isEmpty()) {
			tv_sex.setVisibility(View.GONE);
		}else {
			tv_sex.setText(gender);			
		}
		
		if (city.isEmpty()) {
			tv_city.setVisibility(View.GONE);
		}else {
			tv_city.setText(city);			
		}
		
		// tv_vLine1 is hidden when gender is missing or both age and city are; tv_vLine2 when age
		// or city is missing, e.g. gender M, age 30, no city hides only tv_vLine2.
		if (gender.isEmpty() || (age.isEmpty() && city.isEmpty())) {
			tv_vLine1.setVisibility(View.GONE);
		}
		if (city.isEmpty()) {
			tv_vLine2.setVisibility(View.GONE);
		}
		if (age.isEmpty()) {
			tv_vLine2.setVisibility(View.GONE);
		}
		
		// Kept for the add request sent from tv_addCustomer.
		strCustomerID = DataConvert.getJsonStr(strJson, "userId");
		
	}

	@Override
	public void OnRunFinish(int nReqCode, String strRet) {
		// Success posts the whole response, failure only its error part, which makes
		// dispatchHandler finish the activity.
		if(DataConvert.getSucessFlag(strRet)){
			Common.sendMessage(getHandler(), strRet, RetStatus.ADD_CUSTOMER_SUCC);
		}
		else{
			Common.sendMessage(getHandler(), DataConvert.getErrorJson(strRet), RetStatus.ERROR);
		}
	}

	@Override
	public void dispatchBeforeFinish() {
		
	}

	@Override
	public void dispatchHandler(Message msg) {
		switch (msg.what) {
		case RetStatus.SUCC:
			Bundle b = msg.getData() ;
			// Payload is read from the "ret" key of the message bundle.
			String strJson = b.getString("ret");
			 setCustomerData(strJson);
			break;
		case RetStatus.ADD_CUSTOMER_SUCC:
			ToastUtil.showLongToast(this, "添加客户成功");
			// RESULT_OK tells the calling screen a customer was added.
			setResult(RESULT_OK);
			finish();
			break;
		case RetStatus.NET_ERROR:
		// Network and server errors both just close the screen here.
		case RetStatus.ERROR:
			finish();
			break;
		default:
			break;
		}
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

	@Override
	public void onMySaveInstanceState(Bundle outState) {
		
	}
	
	@Override
	public void OnDataFromServerFinish(int nReqCode, String strRet) {
		if(DataConvert.getSucessFlag(strRet)){
			// Only the result part is forwarded; setCustomerData reads its fields from that.
			Common.sendMessage(getHandler(), DataConvert.getResultJson(strRet), RetStatus.SUCC);
		}
		else{
			Common.sendMessage(getHandler(), DataConvert.getErrorJson(strRet), RetStatus.ERROR);
		}
		
	}
	
	

}
