/*
 * Settings screen offering password change, update check and logout. On creation it shows the
 * installed version, builds an UpdateManager bound to the new-version row and asks the server for
 * the latest app version. The reply returns through OnDataFromServerFinish and is posted to the
 * handler, where dispatchHandler compares versions and sets the version labels. Logout goes
 * through a confirmation dialog and then Data2Server.userLogout, whose result comes back through
 * OnRunFinish as LOGOUT_SUCC or LOGOUT_FAIL; both clear login state, close the screen and post a
 * LogoutEvent on EventBus. Storage-permission results for request code 100 arrive through
 * PermissionGen.
 */
package com.galrotix.me;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrotix.Event.LogoutEvent;
import com.galrotix.actionbar.BaseActionBarActivity;
import com.galrotix.bean.AppUserInfo;
import com.galrotix.bean.VersionUpdateInfo;
import com.galrotix.doctor.R;
import com.galrotix.me.setting.ModifyPasswdActivity;
import com.galrotix.update.UpdateManager;
import com.galrotix.util.Common;
import com.galrotix.util.Data2Server;
import com.galrotix.util.DataConvert;
import com.galrotix.util.DataFromServer;
import com.galrotix.util.RetStatus;
import com.galrotix.util.ToastUtil;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.greenrobot.eventbus.EventBus;

public class MeSettingActivity extends BaseActionBarActivity implements Data2Server.OnRunFinishListener,
		View.OnClickListener, DataFromServer.OnDataFromServerFinishListener {
	/**
	 * 检测版本 自动升级
	 */
	private UpdateManager upVersion;
	private View layout_modPwd, layout_newVersion;
	private Button btn_logout;// 切换账号
	private TextView textView_version, tv_version;// 版本号
	private VersionUpdateInfo verUpInfo;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_setting);
		setTitle(R.string.my_setting);
		getCommonViewOpt().initLoadingDlg(this);
		layout_modPwd = findViewById(R.id.layout_modifyPwd);
		layout_modPwd.setOnClickListener(this);
		layout_newVersion = findViewById(R.id.layout_newVersion);
		layout_newVersion.setOnClickListener(this);
		btn_logout = (Button) findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(this);
		textView_version = (TextView) findViewById(R.id.textView_version);
		tv_version = (TextView) findViewById(R.id.tv_version);
		// Shows the installed version as up to date until the server reply says otherwise.
		setVersionText(false);
		upVersion = new UpdateManager(this, this, layout_newVersion);
		// Runs after the views and the UpdateManager exist, since the reply updates the labels.
		DataFromServer.getAppVersion(getHandler(), this, this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	/**
	 * PermissionGen calls this when request code 100 is granted; it opens the update download
	 * dialog.
	 */
	@PermissionSuccess(requestCode = 100)
	public void doSomething() {
		if (upVersion != null)
			upVersion.showDownloadDialog();
	}

	@PermissionFail(requestCode = 100)
	public void doFailSomething() {
		ToastUtil.showLongToast(this,"在设置-应用-"+getString(R.string.app_name)+"-权限中开启存储空间权限，以正常使用App。");
		// If the update is marked as forced, refusing the storage permission exits the app.
		if( upVersion!=null && upVersion.bForced() )
			Common.exitApp(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent;
		switch (id) {
		case R.id.layout_newVersion:// 检测新版本
			upVersion.checkUpdate();
			break;
		case R.id.layout_modifyPwd:// 修改密码
			intent = new Intent(MeSettingActivity.this, ModifyPasswdActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_logout:// 重新登录
			comfirmLogOut();
			break;
		default:
			break;
		}
	}

	@Override
	public void OnRunFinish(int nReqCode, String strRet) {
		// The logout result is turned into a handler message, so the state change happens in
		// dispatchHandler.
		if (DataConvert.getSucessFlag(strRet))
			Common.sendMessage(getHandler(), strRet, RetStatus.LOGOUT_SUCC);
		else
			Common.sendMessage(getHandler(), strRet, RetStatus.LOGOUT_FAIL);
	}

	AlertDialog alertDialogExit;

	/**
	 * The dialog is built once and reused, and both of its buttons share the listener below.
	 */
	private void comfirmLogOut() {
		if (alertDialogExit == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View layout = LayoutInflater.from(this).inflate(
					R.layout.dialog_exit_publish, null);
			builder.setView(layout);
			TextView tv_tip = (TextView) layout
					.findViewById(R.id.textView_tip);
			tv_tip.setText("确定要退出登录吗？");
			layout.findViewById(R.id.textView_cancel).setOnClickListener(
					listener);
			layout.findViewById(R.id.textView_ok).setOnClickListener(listener);
			alertDialogExit = builder.create();
		}
		alertDialogExit.show();
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Either button closes the dialog; only OK shows the loading dialog and sends the
			// logout request.
			alertDialogExit.dismiss();
			if (v.getId() == R.id.textView_ok) {
				getCommonViewOpt().showLoadingDlg();
				Data2Server.userLogout(getHandler(), MeSettingActivity.this,
						MeSettingActivity.this);
			}
		}
	};

	/**
	 * 获取版本号 是否有新版本
	 */
	@Override
	public void dispatchHandler(Message msg) {
		switch (msg.what) {
		/* 获取版本号 */
		case RetStatus.SUCC:
			// The raw reply is read from the message bundle under "ret".
			String strJson = msg.getData().getString("ret");
			verUpInfo = DataConvert.getVersionUpdateInfo(DataConvert
					.getResultJson(strJson));
			// A missing info object or an empty version string leaves the labels as they are.
			if (verUpInfo != null && !verUpInfo.getVersion().isEmpty()) {
				String strCurrentVer = UpdateManager.getApkVersion(this);
				// Versions compare part by part as numbers. For example, server "1.10.0" against
				// installed "1.9.0" shows the update text.
				if (UpdateManager.isNewerVersion(verUpInfo.getVersion(), strCurrentVer))
					setVersionText(true);
				else
					setVersionText(false);
			}
			break;
		/* 切换账号 */
		case RetStatus.LOGOUT_SUCC:
			// A successful logout wipes the account fields held in AppUserInfo, not just the
			// token.
			AppUserInfo.getInstance().saveUserInfo(this, false);
			AppUserInfo.getInstance().setAccessToken("");
			AppUserInfo.getInstance().setAddress("");
			AppUserInfo.getInstance().setCityID("");
			AppUserInfo.getInstance().setFixPhone("");
			AppUserInfo.getInstance().setMobile("");
			AppUserInfo.getInstance().setImgUrl("");
			AppUserInfo.getInstance().setLinkman("");
			AppUserInfo.getInstance().SetUserAccount("");
			AppUserInfo.getInstance().setShopID("");
			AppUserInfo.getInstance().setID("");

			// The screen finishes before the event is posted for the main screen to exit.
			finish();
			EventBus.getDefault().post(new LogoutEvent());// 发起登出Event 通知Main退出
			break;
		case RetStatus.LOGOUT_FAIL:
			// On failure only the saved login flag and the token are cleared; the other fields
			// stay, but the user is still logged out locally.
			AppUserInfo.getInstance().saveUserInfo(this, false);
			AppUserInfo.getInstance().setAccessToken("");
			finish();
			EventBus.getDefault().post(new LogoutEvent());// 发起登出Event 通知Main退出
			break;
		}
	}

	@Override
	public void OnDataFromServerFinish(int nReqCode, String strRet) {
		// Failures are posted as ERROR, which dispatchHandler does not handle, so the labels keep
		// their initial values.
		if (DataConvert.getSucessFlag(strRet))
			Common.sendMessage(getHandler(), strRet, RetStatus.SUCC);
		else
			Common.sendMessage(getHandler(),
					DataConvert.getErrorJson(strRet), RetStatus.ERROR);
	}

	private void setVersionText(boolean bUpdate) {
		// Returns early if the text views have not yet been bound in onCreate.
		if ((textView_version == null) || (tv_version == null))
			return;

		String strCurrentVer = UpdateManager.getApkVersion(this);
		// True shows the current version with a red prompt to update; false shows the up-to-date
		// text and "V" followed by the installed version, in black.
		if (bUpdate) {
			this.textView_version.setText("当前版本为  V" + strCurrentVer);
			this.tv_version.setText("更新到最新版本");
			this.tv_version.setTextColor(getResources().getColor(R.color.red));
		} else {
			this.textView_version.setText("已是最新版本");
			this.tv_version.setText("V" + strCurrentVer);
			this.tv_version.setTextColor(getResources().getColor(R.color.black));
		}
	}

	@Override
	public void dispatchBeforeFinish() {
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
}
