/*
 * Activity shown as a dialog telling the user the account was signed in on another device and they
 * have been forced offline. show starts it in a new task and records whether the caller was
 * LoginActivity. The only button saves the user info, closes the dialog and, unless the caller was
 * the login screen, goes to the home screen. The back key is swallowed, so the button is the only
 * way out.
 */
package com.galrotix.actionbar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galrotix.bean.AppUserInfo;
import com.galrotix.doctor.R;
import com.galrotix.regist.LoginActivity;
import com.galrotix.util.Common;

/**
 * 
 *	用户因登陆过期需要退出登录Dialog
 *
 */
public class UserNeedLogoutDlg extends BaseNoTitleBarActivity {

	private boolean isLoginActivity = false;
	
	@Override
	public void onMySaveInstanceState(Bundle outState) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_user_need_logout);
		init();
		
		// When the extra is absent, the flag stays false and the user is sent home on exit.
		if(getIntent().hasExtra("isLoginActivity"))
			isLoginActivity = getIntent().getBooleanExtra("isLoginActivity", false);
	}
	
	public static void show(Context c) {
		boolean isLoginActivity = false;
		// The null check only guards instanceof. c must still be non-null, because startActivity
		// is called on it.
		if(c != null && c instanceof LoginActivity) {
			isLoginActivity = true;
		}

		Intent intent = new Intent(c, UserNeedLogoutDlg.class);
		// FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, such as the
		// application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("isLoginActivity", isLoginActivity);
		c.startActivity(intent);	
	}

	private void init() {
		((TextView)findViewById(R.id.textView_tip)).setText("您的账号在另一台设备上登录，您被迫下线");
		
		TextView textView_cancel = (TextView)findViewById(R.id.textView_cancel);
		TextView textView_title = (TextView)findViewById(R.id.textView_title);
		textView_title.setVisibility(View.VISIBLE);
		textView_title.setText("下线通知");
		textView_cancel.setOnClickListener(logOutlistener);	
	}
	
	//退出登录
	View.OnClickListener logOutlistener = new View.OnClickListener() {	    					
		@Override
		public void onClick(View v) {
			// Saves the user info before finish, so the update happens before the dialog leaves.
			AppUserInfo.getInstance().saveUserInfo(v.getContext(), false);
			finish();
			// When opened from the login screen, the dialog only closes, leaving the user on that
			// screen.
			if(!isLoginActivity)//不在登录页面时返回首页
				Common.gotoHome(v.getContext());
		}
	};

	@Override
	public void dispatchHandler(Message msg) {
		
	}

	@Override
	public void onMyRefresh() {
		
	}

	@Override
	public void onMyLoadMore() {
		
	}

	@Override
	public void netErrorReLoad() {
		
	}

	@Override
	public void dispatchBeforeFinish() {
		
	}

	@Override
	public void onUserNeedLogout() {		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press, so the dialog cannot be dismissed without the
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {//屏蔽返回键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
