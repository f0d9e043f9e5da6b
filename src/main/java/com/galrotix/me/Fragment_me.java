/*
 * Profile tab for the signed-in shop account. It shows role, shop name, account and shop image
 * from the AppUserInfo singleton, and sends taps on its rows to settings, help, feedback and other
 * screens. Shop details are requested from the server when the view is created and again on each
 * resume while logged in. A successful reply is parsed by DataConvert.getS_ShopInfo and posted to
 * the handler, where dispatchHandler saves the user info. The hotline row opens a dialog whose
 * call action asks for the call permission through PermissionGen with request code 10;
 * onRequestPermissionsResult forwards the result to the library, which calls the annotated success
 * or failure method.
 */
package com.galrotix.me;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrotix.actionbar.BaseFragment;
import com.galrotix.bean.AppUserInfo;
import com.galrotix.doctor.R;
import com.galrotix.me.setting.AboutActivity;
import com.galrotix.me.setting.FeedBackActivity;
import com.galrotix.me.setting.HelpActivity;
import com.galrotix.me.shopinfo.ShopInfoActivity;
import com.galrotix.util.Common;
import com.galrotix.util.DataConvert;
import com.galrotix.util.DataFromServer;
import com.galrotix.util.DisplayImageOptionsMgr;
import com.galrotix.util.RetStatus;
import com.galrotix.util.ToastUtil;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class Fragment_me extends BaseFragment implements
		View.OnClickListener, DataFromServer.OnDataFromServerFinishListener {

	private View conteView;
	private View layout_shopInfo, layout_hotline, layout_feedback, layout_about,layout_setting, layout_erweima, layout_help;
	private ImageView img_shop;
	private TextView tv_role, tv_shopName, tv_account, tv_hotline;
	/**
	 * Number dialled once the call permission is granted.
	 */
	public final static String HOT_LINE="4001234567";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		conteView = inflater.inflate(R.layout.fragment_me, null);
		init();
		// The handler is created before the request below, which receives it through getHandler().
		initHandler();
		DataFromServer.getS_ShopInfo(getHandler(), AppUserInfo.getInstance()
				.getShopID(), getActivity(), this);
		return conteView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only while logged in: shop info is fetched again when a shop ID is set, and the labels
		// and image are refreshed from the singleton, so values updated while this tab was hidden
		// appear on return.
		if (AppUserInfo.getInstance().isLogin()) {
			if (!AppUserInfo.getInstance().getShopID().equals(""))
				DataFromServer.getS_ShopInfo(getHandler(), AppUserInfo
						.getInstance().getShopID(), getActivity(), this);

			tv_account.setText("账号 "+AppUserInfo.getInstance().getUserAccount());
			tv_shopName.setText(AppUserInfo.getInstance().getShopName());
			ImageLoader.getInstance().displayImage(
					AppUserInfo.getInstance().getShopImg(), img_shop,
					DisplayImageOptionsMgr.getDefaultOptions());
		}
	}
	
	private void init(){
		img_shop = (ImageView) conteView.findViewById(R.id.img_shop);
		tv_shopName = (TextView) conteView.findViewById(R.id.tv_shopName);
		tv_account = (TextView) conteView.findViewById(R.id.tv_account);
		tv_hotline = (TextView) conteView.findViewById(R.id.tv_hotline);
		layout_shopInfo = conteView.findViewById(R.id.layout_shopInfo);
		layout_hotline = conteView.findViewById(R.id.layout_hotline);
		layout_feedback = conteView.findViewById(R.id.layout_feedback);
		layout_about = conteView.findViewById(R.id.layout_about);
		layout_setting= conteView.findViewById(R.id.layout_setting);
		layout_erweima = conteView.findViewById(R.id.layout_erweima);
		layout_help = conteView.findViewById(R.id.layout_help);
		layout_shopInfo.setOnClickListener(this);
		layout_hotline.setOnClickListener(this);
		layout_feedback.setOnClickListener(this);
		layout_about.setOnClickListener(this);
		layout_setting.setOnClickListener(this);
		layout_erweima.setOnClickListener(this);
		layout_help.setOnClickListener(this);
		
		tv_role = (TextView) conteView.findViewById(R.id.tv_role);
		// Any role other than "admin" gets the second label.
		if (AppUserInfo.getInstance().getRole().equals("admin")) {
			tv_role.setText("[管理员]");
		} else {
			tv_role.setText("[专员]");
		}

		tv_shopName.setText(AppUserInfo.getInstance().getShopName());
		tv_account.setText("账号 "+AppUserInfo.getInstance().getUserAccount());

		// A null or empty image URL shows the placeholder background instead of loading an image.
		if (AppUserInfo.getInstance().getShopImg() != null
				&& !AppUserInfo.getInstance().getShopImg().equals(("")))
			ImageLoader.getInstance().displayImage(
					AppUserInfo.getInstance().getShopImg(), img_shop,
					DisplayImageOptionsMgr.getDefaultOptions());
		else
			img_shop.setBackgroundResource(R.mipmap.pictures_no);

	}
	
	

	@Override
	public void onClick(View v) {
		Intent intent;
		// Each row ID maps to one screen; the hotline row opens the call dialog instead of
		// starting an activity.
		switch (v.getId()) {
		case R.id.layout_shopInfo:
			intent = new Intent(v.getContext(), ShopInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_hotline:
			showDialogCall();
			break;
		case R.id.layout_feedback:
			intent = new Intent(v.getContext(), FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_about:
			intent = new Intent(v.getContext(), AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_erweima:
			intent = new Intent(v.getContext(), erweima.class);
			startActivity(intent);
			break;
		case R.id.layout_help:
			intent = new Intent(v.getContext(), HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_setting:
			intent = new Intent(v.getContext(), MeSettingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
	/**
	 * Built on first use and reused on later taps.
	 */
	private AlertDialog dialog_call;

	private void showDialogCall() {
		if(dialog_call==null){
			AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
			View layout= LayoutInflater.from(getActivity()).inflate(R.layout.layout_call_phone, null);
			builder.setView(layout);
			TextView tv_callphone = (TextView) layout.findViewById(R.id.tv_phone);
			TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);
			tv_callphone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Nothing is dialled here; once the result is known, PermissionGen calls
					// doSomething1 or doFailSomething1 for request code 10.
					PermissionGen.needPermission(Fragment_me.this, 10, new String[] {
							Manifest.permission.CALL_PHONE
					});
				}
			});
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_call.dismiss();
				}
			});
			dialog_call = builder.create();
			dialog_call.setCanceledOnTouchOutside(true);
		}
		dialog_call.show();
	}

	/**
	 * Closes the dialog if it was built, then dials HOT_LINE.
	 */
	@PermissionSuccess(requestCode = 10)
	public void doSomething1() {
		if (dialog_call != null) {
			dialog_call.dismiss();
		}
		Common.launchPhoneCall(getActivity(), HOT_LINE);
	}

	@PermissionFail(requestCode = 10)
	public void doFailSomething1() {
		// Tells the user where to enable the phone permission; no call is made.
		ToastUtil.showLongToast(getActivity(),"在设置-应用-样例店铺端-权限中开启电话权限，以正常使用App。");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Passes system permission results to PermissionGen so it can invoke the annotated methods
		// above.
		PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	public void onMyRefresh() {

	}

	@Override
	public void onMyLoadMore() {

	}

	@Override
	public void dispatchHandler(Message msg) {
		// Only SUCC is acted on: saveUserInfo is called with true after a successful shop-info
		// reply, and all other message codes are ignored.
		switch (msg.what) {
		case RetStatus.SUCC:
			AppUserInfo.getInstance().saveUserInfo(getActivity(), true);
			break;
		default:
			break;
		}
	}

	@Override
	public void OnDataFromServerFinish(int nReqCode, String strRet) {
		// Parsing happens in this callback, before the message is posted; a failed reply posts
		// nothing, so the screen keeps its current values.
		if (DataConvert.getSucessFlag(strRet)) {
			DataConvert.getS_ShopInfo(strRet);
			Common.sendMessage(getHandler(), strRet, RetStatus.SUCC);
		}
	}

	@Override
	public void onMySaveInstanceState(Bundle outState) {

	}

	@Override
	public void netErrorReLoad() {

	}

	@Override
	public void onUserNeedLogout() {

	}

}
