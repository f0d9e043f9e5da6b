/*
 * Lets the user change the password by sending the current and new passwords, each RSA-encrypted
 * with a public key fetched from the server. onCreate sets up the button and then requests the key
 * with REQ_GETKEY, and OnDataFromServerFinish stores the result in strPublicKey. The click handler
 * validates the input, encrypts with that key and calls Data2Server.modUserPwd. OnRunFinish maps
 * the reply to SUCC or ERROR on the handler, and dispatchHandler toasts and closes the screen on
 * SUCC.
 */
package com.galrotix.me.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galrotix.actionbar.BaseActionBarActivity;
import com.galrotix.doctor.R;
import com.galrotix.regist.Checker;
import com.galrotix.util.Common;
import com.galrotix.util.Data2Server;
import com.galrotix.util.DataConvert;
import com.galrotix.util.DataFromServer;
import com.galrotix.util.RSAUtil;
import com.galrotix.util.RetStatus;
import com.galrotix.util.ToastUtil;

/**
 * 
 * 修改密码
 */
public class ModifyPasswdActivity extends BaseActionBarActivity implements
		Data2Server.OnRunFinishListener,
		DataFromServer.OnDataFromServerFinishListener {

	/**
	 * Passed to getPublicKey and checked in OnDataFromServerFinish to recognise the key reply.
	 */
	private final int REQ_GETKEY = 1;
	private final int REQ_MODPWD = 2;

	/**
	 * Starts empty and changes only when a successful REQ_GETKEY reply arrives.
	 */
	private String strPublicKey = "";

	Button btn_modifypwd;
	EditText editText_currentps;
	EditText editText_newps;
	EditText editText_confirmps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypasswd);
		setTitle("密码修改");
		initEvent();
		DataFromServer.getPublicKey(getCommonViewOpt(), REQ_GETKEY,
				getHandler(), this, this);
	}

	private void initEvent() {
		btn_modifypwd = (Button) findViewById(R.id.btn_modifypwd);
		editText_currentps = (EditText) findViewById(R.id.editText_currentps);
		editText_newps = (EditText) findViewById(R.id.editText_newps);
		editText_confirmps = (EditText) findViewById(R.id.editText_confirmps);

		btn_modifypwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String strPwdCurrent = editText_currentps.getText().toString()
						.trim();
				String strPwdNew = editText_newps.getText().toString().trim();
				String strPwdNew2 = editText_confirmps.getText().toString()
						.trim();
				// Short-circuit order: checkPwd on the current password runs only after the
				// network check passes.
				if (Checker.checkNetWork(getHandler(), v.getContext())
						&& Checker.checkPwd(strPwdCurrent, v.getContext())) {
					// The new passwords are checked here only for being non-empty and for matching
					// each other, not with checkPwd.
					if (strPwdNew.trim().equals("")) {
						ToastUtil.showLongToast(ModifyPasswdActivity.this,
								"请输入新密码");
					} else if (strPwdNew2.trim().equals("")) {
						ToastUtil.showLongToast(ModifyPasswdActivity.this,
								"请再次输入新密码");
					} else if (!strPwdNew.equals(strPwdNew2)) {
						ToastUtil.showLongToast(ModifyPasswdActivity.this,
								"两次输入的密码不相同");
					} else {
						// Both passwords use the same key; only one copy of the new password is
						// sent.
						strPwdCurrent = RSAUtil.encryptByCertificate(
								strPwdCurrent, strPublicKey);
						strPwdNew = RSAUtil
								.encryptByCertificate(strPwdNew, strPublicKey);
						Data2Server.modUserPwd(getHandler(), v.getContext(),
								strPwdCurrent, strPwdNew,
								ModifyPasswdActivity.this);
					}
				}
			}
		});
	}

	@Override
	public void OnRunFinish(int nReqCode, String strRet) {
		if (DataConvert.getSucessFlag(strRet)) {
			Common.sendMessage(getHandler(), strRet, RetStatus.SUCC);
		} else {
			// Only the error part of the reply is forwarded; dispatchHandler in this class acts
			// only on SUCC.
			Common.sendMessage(getHandler(),
					DataConvert.getErrorJson(strRet), RetStatus.ERROR);
		}
	}

	@Override
	public void dispatchHandler(Message msg) {
		switch (msg.what) {
		case RetStatus.SUCC:
			ToastUtil.showLongToast(ModifyPasswdActivity.this, "修改成功");
			finish();
			break;
		}

	}

	@Override
	public void dispatchBeforeFinish() {

	}

	@Override
	public void OnDataFromServerFinish(int nReqCode, String strRet) {
		if (DataConvert.getSucessFlag(strRet)) {
			if (nReqCode == REQ_GETKEY) {
				strPublicKey = DataConvert.getResultJson(strRet);
			}
		} else {
			Common.sendMessage(getHandler(), strRet, RetStatus.ERROR);
		}
	}

	@Override
	public void onMySaveInstanceState(Bundle saveInstance) {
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
