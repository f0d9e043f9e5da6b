/*
 * Static input and session guards for the registration and login screens. Each method returns true
 * when its check passes; otherwise it reacts once and returns false, so a caller can test the
 * boolean and stop. The reaction is a long toast from a string resource, a NET_ERROR message to a
 * handler, or starting LoginActivity.
 */
package com.galrotix.regist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.galrotix.bean.AppUserInfo;
import com.galrotix.doctor.R;
import com.galrotix.util.NetHelper;
import com.galrotix.util.RetStatus;
import com.galrotix.util.ToastUtil;

public class Checker {

	/**
	 * Null arguments fail quietly with no message or toast; only a missing connection posts
	 * RetStatus.NET_ERROR to the handler.
	 */
	public static boolean checkNetWork(Handler handler, Context context) {
		if (handler == null || context == null) {
			return false;
		}
		if (!NetHelper.checkNetWorkStatus(context)) {
			handler.sendEmptyMessage(RetStatus.NET_ERROR);
			return false;
		}
		return true;
	}

	public static boolean checkAccount(String strPhone, Context context) {
		if (strPhone.equals("")) {
			ToastUtil.showLongToast(context, context.getString(R.string.regist_error_account));
			return false;
		}
		return true;
	}

	public static boolean checkPhone(String strPhone, Context context) {
		if (strPhone.equals("")) {
			ToastUtil.showLongToast(context, context.getString(R.string.regist_error_phone));
			return false;
		} else if (strPhone.length() < 11) {
			ToastUtil.showLongToast(context, context.getString(R.string.regist_error_phone_01));
			return false;
		}
		return true;
	}

	public static boolean checkPwd(String strPwd, Context context) {
		if (strPwd.equals("")) {
			ToastUtil.showLongToast(context, context.getString(R.string.regist_error_pwd));
			return false;
		}
		return true;
	}

	public static boolean checkPwdEqual(String strPwd1, String strPwd2, Context context) {
		// The match is exact and case-sensitive; two empty strings count as equal and pass, so
		// blank passwords are left to checkPwd.
		if (!strPwd1.equals(strPwd2)) {
			ToastUtil.showLongToast(context, context.getString(R.string.regist_error_pwd2));
			return false;
		}
		return true;
	}

	public static boolean checkVCode(String strVCode, Context context) {
		if (strVCode.equals("")) {
			ToastUtil.showLongToast(context, context.getString(R.string.regist_tip_vcode));
			return false;
		}
		return true;
	}

	public static boolean checkLogin(Context context){
		if (!AppUserInfo.getInstance().isLogin()) {
			context.startActivity(new Intent(context, LoginActivity.class));
			return false;
		}
		return true;
	}	

	/**
	 * Starts LoginActivity for a result with nRequestCode, so the calling activity's
	 * onActivityResult receives the outcome.
	 */
	public static boolean checkLoginForResult(Activity activity,int nRequestCode){
		if (!AppUserInfo.getInstance().isLogin()) {
			activity.startActivityForResult(new Intent(activity, LoginActivity.class),nRequestCode);
			return false;
		}
		return true;
	}	
}
