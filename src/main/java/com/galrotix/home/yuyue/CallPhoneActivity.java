/*
 * Confirmation screen for calling the phone number of the appointment passed in as the parcelable
 * extra "info": cancel closes it, and OK places the call through Common.launchPhoneCall.
 */
package com.galrotix.home.yuyue;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrotix.actionbar.BaseNoTitleBarActivity;
import com.galrotix.bean.YuyueInfo;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;

public class CallPhoneActivity extends BaseNoTitleBarActivity {
	private Button btn_cancel, btn_ok;
	private TextView tv_phone;
	private YuyueInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_callphone);
		init();

	}

	private void init() {
		// The launching intent must carry extras holding a parcelable under "info"; its phone
		// number is both shown and later dialled.
		info = getIntent().getExtras().getParcelable("info");
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_phone.setText(info.getPhone());
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onClick(View v) {
				// From Android 6.0 the call permission is checked at run time; on older versions
				// it is granted at install, so the call goes ahead directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					//检测权限
					if ( checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						// When the permission is not yet granted, this tap only asks for it with
						// request code 10 and places no call; the screen stays open.
						requestPermissions(new String[]{
								Manifest.permission.CALL_PHONE}, 10);
					}else{
						// The activity is finished first, and the call is then started from the
						// button's context.
						finish();
						Common.launchPhoneCall(v.getContext(), info.getPhone());
					}
				}else
				{
					finish();
					Common.launchPhoneCall(v.getContext(), info.getPhone());
				}

			}
		});

	}

	@Override
	public void dispatchHandler(Message msg) {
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

	@Override
	public void onMyRefresh() {
	}

	@Override
	public void onMySaveInstanceState(Bundle outState) {
	}

	@Override
	public void onMyLoadMore() {
	}

}
