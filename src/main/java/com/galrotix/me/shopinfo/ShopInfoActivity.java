/*
 * Shows the current shop's name, image, mobile, address, contact and landline from the AppUserInfo
 * singleton, and refreshes that data from the server. Both onCreate and onResume request shop info
 * by the stored shop ID. On success OnDataFromServerFinish has DataConvert.getS_ShopInfo store the
 * reply and posts SUCC, and dispatchHandler then calls saveUserInfo. Views are filled from the
 * cached values in init and again in onResume, not when the reply arrives, so new server values
 * show on the next resume. A tap on the images row opens ShopImageActivity.
 */
package com.galrotix.me.shopinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrotix.actionbar.BaseNoTitleBarActivity;
import com.galrotix.bean.AppUserInfo;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;
import com.galrotix.util.DataConvert;
import com.galrotix.util.DataFromServer;
import com.galrotix.util.DisplayImageOptionsMgr;
import com.galrotix.util.RetStatus;

/**
 * 
 * 商店信息
 */
public class ShopInfoActivity extends BaseNoTitleBarActivity implements
		DataFromServer.OnDataFromServerFinishListener {
	// 头像
	private ImageView img_shop;

	/**
	 * Re-read from AppUserInfo before each request, so a shop ID changed elsewhere is used on the
	 * next resume.
	 */
	private String shopId = "";

	// 电话号码
	private TextView tv_mobile;
	// 地址
	private TextView tv_address;

	private TextView tv_shopName;// 店铺名称

	private TextView tv_linkman;

	private TextView tv_fixphone;// 固定电话

	private View layout_shopImgs;// 店铺图片

	/**
	 * A tap only finishes this activity.
	 */
	private View btn_prv;// 点击返回

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_shop_info);
		init();
		shopId = AppUserInfo.getInstance().getShopID();
		// onResume always follows onCreate, so the first start sends this same request twice.
		DataFromServer.getS_ShopInfo(getHandler(), shopId, this, this);// 获取商店的信息
	}

	@Override
	protected void onResume() {
		super.onResume();
		shopId = AppUserInfo.getInstance().getShopID();
		DataFromServer.getS_ShopInfo(getHandler(), shopId, this, this);// 获取商店的信息
		// Re-filled on every resume so values stored by an earlier reply or by another screen
		// appear when the user returns.
		tv_shopName.setText(AppUserInfo.getInstance().getShopName());
		ImageLoader.getInstance().displayImage(AppUserInfo.getInstance().getShopImg(),
				img_shop, DisplayImageOptionsMgr.getDefaultOptions());
		tv_address.setText(AppUserInfo.getInstance().getAddress());// 地址显示
		tv_linkman.setText(AppUserInfo.getInstance().getLinkman());// 联系人显示
		tv_fixphone.setText(AppUserInfo.getInstance().getFixPhone());// 座机显示
		tv_mobile.setText(AppUserInfo.getInstance().getMobile());
	}

	private void init() {
		// 店名
		tv_shopName = (TextView) findViewById(R.id.tv_shopName);
		tv_shopName.setText(AppUserInfo.getInstance().getShopName());

		// 头像
		img_shop = (ImageView) findViewById(R.id.img_shop);// 头像
		ImageLoader.getInstance().displayImage(AppUserInfo.getInstance()
				.getShopImg(), img_shop,
				DisplayImageOptionsMgr.getDefaultOptions());// 头像显示

		// 返回键
		btn_prv = findViewById(R.id.btn_prv);
		btn_prv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 手机号
		tv_mobile = (TextView) findViewById(R.id.tv_mobilephone);
		tv_mobile.setText(AppUserInfo.getInstance().getMobile());// 电话显示

		// 地址
		tv_address = (TextView) findViewById(R.id.tv_address);// 地址显示
		tv_address.setText(AppUserInfo.getInstance().getAddress());

		// 联系人
		tv_linkman = (TextView) findViewById(R.id.tv_linkman);
		tv_linkman.setText(AppUserInfo.getInstance().getLinkman());

		// 固定电话
		tv_fixphone = (TextView) findViewById(R.id.tv_fixphone);// 座机显示
		tv_fixphone.setText(AppUserInfo.getInstance().getFixPhone());

		// 店铺图片
		layout_shopImgs = findViewById(R.id.layout_shopImglist);
		// Opens the grid of shop images; that activity fetches its own data.
		layout_shopImgs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopInfoActivity.this,
						ShopImageActivity.class);
				startActivity(intent);
			}
		});
	}

	// 获取服务器数据
	@Override
	public void OnDataFromServerFinish(int nReqCode, String strRet) {
		// On failure nothing is posted, and the cached values stay on screen.
		if (DataConvert.getSucessFlag(strRet)) { // 数据获取成功
			// Must run before the SUCC message is posted, so dispatchHandler works with the
			// updated AppUserInfo.
			DataConvert.getS_ShopInfo(strRet);// 保存数据到AppUserInfo 这里类中
			Common.sendMessage(getHandler(), strRet, RetStatus.SUCC);
		}
	}

	@Override
	public void dispatchBeforeFinish() {

	}

	@Override
	public void dispatchHandler(Message msg) {
		switch (msg.what) {
		case RetStatus.SUCC:
			// Reached only after getS_ShopInfo has run on the reply, so saveUserInfo sees the new
			// values.
			AppUserInfo.getInstance().saveUserInfo(this, true);
			break;
		default:
			break;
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
