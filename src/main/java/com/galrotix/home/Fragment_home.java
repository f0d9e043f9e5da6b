/*
 * Home screen showing the current shop's name, an advert slideshow, entry tiles that open other
 * screens, badge dots for new bookings, comments and chat messages, and a QR-code scan flow.
 * Server replies arrive in OnDataFromServerFinish and are reposted to the fragment's handler, so
 * all view work happens in dispatchHandler. There, advert replies refill the slideshow and
 * code-type replies decide what a scanned code opens. The booking and comment badge flags are
 * static, so they can be set through showNewYuyueTip and showNewCommentTip without a view, and
 * onResume copies them onto the badges. Several tiles work only for the admin role.
 */
package com.galrotix.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrotix.Event.ScanEWMEvent;
import com.galrotix.actionbar.BaseFragment;
import com.galrotix.bean.ADInfo;
import com.galrotix.bean.AppUserInfo;
import com.galrotix.customer.CamerScanActivity;
import com.galrotix.customer.CustomerAddActivity;
import com.galrotix.doctor.R;
import com.galrotix.home.chart.CharBoxListActivity;
import com.galrotix.home.chart.ConversationListActivity;
import com.galrotix.home.product.ProductActivity;
import com.galrotix.home.shopcomment.ShopCommentActivity;
import com.galrotix.home.ticheng.TiChengActivity;
import com.galrotix.home.yanquan.YanquanActivity;
import com.galrotix.home.yhq.YhqMgrActivity;
import com.galrotix.home.yuyue.YuyueActivity;
import com.galrotix.util.Common;
import com.galrotix.util.Data2Server;
import com.galrotix.util.DataConvert;
import com.galrotix.util.DataFromServer;
import com.galrotix.util.PreferenceHelper;
import com.galrotix.util.RetStatus;
import com.galrotix.util.ToastUtil;
import com.galrotix.widget.SlideShowView;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionGen;

import org.greenrobot.eventbus.Subscribe;

public class Fragment_home extends BaseFragment implements DataFromServer.OnDataFromServerFinishListener,Data2Server.OnRunFinishListener{
	
	private View contentView=null;
	private SlideShowView slideshowView;
	private List<ADInfo> mListAD = new ArrayList<ADInfo>();
	private TextView tv_shopName;
	/**
	 * Shop whose adverts were last requested. onResume compares it with the logged-in user's shop
	 * and refetches only when they differ.
	 */
	private String strCurrentShopID = "";
	private View img_newMsgTip_zixun;
	/**
	 * Static, so it is shared by every instance and survives the view being destroyed and
	 * recreated.
	 */
	private static boolean bShowNewYuyueTip = false;
	private static boolean bShowNewCommentTip = false;
	private View img_newMsgTip_yuyue;
	private View img_newMsgTip_comment;
	private View layout_yuyue;
	private View layout_chart;
	private View layout_product;
	private View layout_comment;
	private View layout_yhq;
	private ImageView img_scan;
	private final int REQ_GET_AD = 1;
	private final int REQ_GET_EWM_TYPE = 4;
	/**
	 * Raw content of the last scanned code, kept between the type-lookup request and its reply so
	 * that dispatchHandler can pass it on.
	 */
	private String strEWM = "";
	
	public Fragment_home(){
		
	}
	public Fragment_home(int nTitleResid) {
		super(nTitleResid); 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView=inflater.inflate(R.layout.fragment_home, null);
		initAnimLoading(contentView);	
		getCommonViewOpt().initLoadingDlg(contentView.getContext());
		initRefreshLayout(contentView);		
		
		slideshowView = (SlideShowView)contentView.findViewById(R.id.slideshowView);	
		tv_shopName=(TextView)contentView.findViewById(R.id.tv_shopName);		
		
		initView();		
		initHandler();
		
        tv_shopName.setText(AppUserInfo.getInstance().getShopName());       
        getDataFromServer();
        
        // This only sets the static flag; the badge itself is shown in onResume. The flag needs
        // both the admin role and a stored notification marker equal to "yuyue"; the comment flag
        // below follows the same pattern with "comment".
        if(AppUserInfo.getInstance().getRole().equals("admin") && PreferenceHelper.getNotificationFlag(contentView.getContext(), "yuyue", "").equals("yuyue")){
	        showNewYuyueTip(true);
        }
        else{
        	showNewYuyueTip(false);
        }
        if(AppUserInfo.getInstance().getRole().equals("admin") && PreferenceHelper.getNotificationFlag(contentView.getContext(), "comment", "").equals("comment")){
	        showNewCommentTip(true);
        }
        else{
        	showNewCommentTip(false);
        }	        
		
		return contentView;
	}
	
	/**
	 * Finds the three badges and hides them until onResume or a handler message says otherwise,
	 * then wires each tile. For admin-only tiles, other roles get a dimmed icon and a disabled
	 * view with no click listener.
	 */
	private void initView() {
		img_newMsgTip_zixun = contentView.findViewById(R.id.img_newMsgTip_zixun);
		img_newMsgTip_yuyue = contentView.findViewById(R.id.img_newMsgTip_yuyue);
		img_newMsgTip_comment = contentView.findViewById(R.id.img_newMsgTip_comment);		
		img_newMsgTip_zixun.setVisibility(View.INVISIBLE);
		img_newMsgTip_yuyue.setVisibility(View.INVISIBLE);
		img_newMsgTip_comment.setVisibility(View.INVISIBLE);	
		
		View layout_yanquan = contentView.findViewById(R.id.layout_yanquan);
		layout_yanquan.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), YanquanActivity.class);
				startActivity(intent);
			}
		});	
		layout_yuyue = contentView.findViewById(R.id.layout_yuyue);
		ImageView img_yuyue = (ImageView)contentView.findViewById(R.id.img_yuyue);
		if(!AppUserInfo.getInstance().getRole().equals("admin")) {
			img_yuyue.setImageResource(R.mipmap.home_yuyue_dis);
			layout_yuyue.setEnabled(false);//不允许门店员工预约
		}else {
			layout_yuyue.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Opening the bookings screen hides the badge on screen. The static flag is
					// not touched, so the next onResume applies whatever it holds.
					img_newMsgTip_yuyue.setVisibility(View.INVISIBLE);
					Intent intent = new Intent(v.getContext(), YuyueActivity.class);
					startActivity(intent);
				}
			});
		}
		layout_chart = contentView.findViewById(R.id.layout_chart);
		ImageView img_zixun = (ImageView)contentView.findViewById(R.id.img_zixun);
		if(AppUserInfo.getInstance().getRole().equals("admin")) {
			layout_chart.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					img_newMsgTip_zixun.setVisibility(View.INVISIBLE);			
					Intent intent = new Intent(v.getContext(), ConversationListActivity.class);
					startActivity(intent);
				}			
			});
		}else {
			img_zixun.setImageResource(R.mipmap.home_zixun_dis);
			layout_chart.setEnabled(false);
		}	
		
		img_scan = (ImageView)contentView.findViewById(R.id.img_scan);
		img_scan.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Only requests the camera permission, with request code 10. The scanner itself is
				// started from onEventMainThread, once a ScanEWMEvent reports the permission as
				// granted.
				PermissionGen.needPermission(getActivity(), 10,new String[]{"android.permission.CAMERA"});
			}
		});	
		
		ImageView img_mrg = (ImageView)contentView.findViewById(R.id.img_mgr);
		layout_product = contentView.findViewById(R.id.layout_product);
		if(AppUserInfo.getInstance().getRole().equals("admin")) {
			layout_product.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(), ProductActivity.class);
					startActivity(intent);
				}
			});	
		}else{
			img_mrg.setImageResource(R.mipmap.home_product_dis);
			layout_product.setEnabled(false);//不允许门店员工
		}
		View layout_yhq = contentView.findViewById(R.id.layout_yhq);
		layout_yhq.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), YhqMgrActivity.class);
				startActivity(intent);
			}
		});	
		View layout_ticheng = contentView.findViewById(R.id.layout_ticheng);
		layout_ticheng.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), TiChengActivity.class);
				startActivity(intent);
			}
		});
		View layout_charbox = contentView.findViewById(R.id.layout_charbox);
		layout_charbox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), CharBoxListActivity.class);
				startActivity(intent);
			}
		});
		
		ImageView img_comment = (ImageView)contentView.findViewById(R.id.img_comment);
		View layout_comment = contentView.findViewById(R.id.layout_comment);
		if(AppUserInfo.getInstance().getRole().equals("admin")) {//设定是否是门店级别权限	
			layout_comment.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(), ShopCommentActivity.class);
					startActivity(intent);
				}
			});	
		}else{
			img_comment.setImageResource(R.mipmap.home_comment_dis);
			layout_comment.setEnabled(false);//不允许医生查看评价
		}		
	}
		    
    @Subscribe
    public void onEventMainThread(ScanEWMEvent scanEWMEvent) {
        // Starts the scanner for a result with request code 0, which onActivityResult checks. A
        // null event or a refused permission does nothing.
        if (scanEWMEvent!=null && scanEWMEvent.getPermiss()) {
        	//用户授予了权限
    		Intent i=new Intent(contentView.getContext(),CamerScanActivity.class);
    		i.putExtra("tipText", "请扫描微美薇二维码");
    		startActivityForResult(i, 0);                     
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// While logged out, none of the badges, chat count, adverts or shop name are refreshed.
		if(AppUserInfo.getInstance().isLogin()){
			if(bShowNewYuyueTip)
				img_newMsgTip_yuyue.setVisibility(View.VISIBLE);
			else
				img_newMsgTip_yuyue.setVisibility(View.INVISIBLE);
			if(bShowNewCommentTip)
				img_newMsgTip_comment.setVisibility(View.VISIBLE);
			else
				img_newMsgTip_comment.setVisibility(View.INVISIBLE);	
			
			// The chat badge is updated only while the IM client is connected; otherwise it keeps
			// its current state.
			if (RongIMClient.getInstance() == null || RongIMClient.getInstance().getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED){
	            
	        }		
			else{
	            // The unread total arrives asynchronously in this callback. Any positive count
	            // shows the badge, and an error hides it.
	            RongIMClient.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
	                @Override
	                public void onError(RongIMClient.ErrorCode arg0) {
	                	img_newMsgTip_zixun.setVisibility(View.INVISIBLE);
	                }
	
	                @Override
	                public void onSuccess(Integer count) {
	                	if(count>0)
	                		img_newMsgTip_zixun.setVisibility(View.VISIBLE);
	                	else
	                		img_newMsgTip_zixun.setVisibility(View.INVISIBLE);
	                }
	            });
			}
			if(!strCurrentShopID.equals(AppUserInfo.getInstance().getShopID()))
				getDataFromServer();
			tv_shopName.setText(AppUserInfo.getInstance().getShopName());
		}
	}
	
	/**
	 * A fragment that is hidden and shown again by a transaction does not get onResume, so it is
	 * called here to refresh the badges, adverts and shop name.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			onResume();
		}
	}

	
	public void getNewMsgTip(){
		
	}

	/**
	 * Records the shop ID before the request, so onResume does not send a second request for the
	 * same shop. The reply comes back to OnDataFromServerFinish tagged REQ_GET_AD.
	 */
	private void getDataFromServer() {
		strCurrentShopID = AppUserInfo.getInstance().getShopID();
		DataFromServer.getADList(getCommonViewOpt(), REQ_GET_AD, getHandler(), contentView.getContext(), this);
	}

	private void setAD() {
		// The slideshow is stopped, given the refreshed list and started again, so a refresh
		// replaces the adverts on screen.
		if(slideshowView!=null){
			slideshowView.stopPlay();
			slideshowView.setADInfoList(mListAD);
	        slideshowView.startPlay();
		}
	}
	
	@Override
	public void OnDataFromServerFinish(int nReqCode, String strRet) {
		// Success replies are mapped to a handler status by request code, and only the result part
		// of the reply is passed on. Any failure is posted as RetStatus.ERROR with its error part,
		// whichever request it came from.
		if (DataConvert.getSucessFlag(strRet)) {
			String resultJson = DataConvert.getResultJson(strRet);
			if(nReqCode == REQ_GET_AD)
				Common.sendMessage(getHandler(), resultJson, RetStatus.SUCC);
			else if(nReqCode == REQ_GET_EWM_TYPE){
				Common.sendMessage(getHandler(), resultJson, RetStatus.GET_EWM_TYPE_SUCC);
			}
		}
		else{
			String errorJson = DataConvert.getErrorJson(strRet);
			Common.sendMessage(getHandler(), errorJson, RetStatus.ERROR);
		}
	}
	
	@Override
	public void dispatchHandler(Message msg) {
		// The payload is read from the "ret" key of the message data and stays an empty string
		// when the message has no data.
		String strData = "";
		if (msg.getData() != null)
			strData = msg.getData().getString("ret");
		switch (msg.what) {
			case RetStatus.SUCC:
				// The list is cleared and refilled rather than replaced, because setAD hands this
				// same list object to the slideshow.
				mListAD.clear();		
				mListAD.addAll(DataConvert.getADList(strData));
				setAD();
				break;
			case 19:
				img_newMsgTip_zixun.setVisibility(View.VISIBLE);
				break;
			case RetStatus.SHOW_TIP_YUYUE:
				// The payload is the text "true" or "false"; any other text parses as false and
				// hides the badge.
				bShowNewYuyueTip=Boolean.parseBoolean(strData);
				if(bShowNewYuyueTip)
					img_newMsgTip_yuyue.setVisibility(View.VISIBLE);
				else
					img_newMsgTip_yuyue.setVisibility(View.INVISIBLE);
				break;
			case RetStatus.SHOW_TIP_COMMENT:
				bShowNewCommentTip=Boolean.parseBoolean(strData);
				if(bShowNewCommentTip)
					img_newMsgTip_comment.setVisibility(View.VISIBLE);
				else
					img_newMsgTip_comment.setVisibility(View.INVISIBLE);
				break;
			case RetStatus.GET_EWM_TYPE_SUCC:
				// Example of the choice: a USERCODE code opens customer creation for admin and
				// shows a refusal toast for director. A COUPON code opens coupon confirmation for
				// any role. Any other type, or USERCODE with another role, does nothing.
				String strType = DataConvert.getJsonStr(strData, "type");
				if(strType.equals("USERCODE") && AppUserInfo.getInstance().getRole().equals("admin")){
					Intent intent = new Intent(contentView.getContext(), CustomerAddActivity.class);
					intent.putExtra("result", strEWM);
					startActivity(intent);
				}
				else if(strType.equals("COUPON")){
					Common.startConfirmYanquanActivity(contentView.getContext(), strEWM);
				}
				else if(strType.equals("USERCODE") && AppUserInfo.getInstance().getRole().equals("director")){
					ToastUtil.showLongToast(getContext(), "此账号不能添加客户");
				}
				break;
		}
	}

	@Override
	public void OnRunFinish(int nReqCode, String strRet) {
		if (DataConvert.getSucessFlag(strRet)) {
			Common.sendMessage(getHandler(), strRet, 56);
		}
		else{
			String errorJson = DataConvert.getErrorJson(strRet);
			Common.sendMessage(getHandler(), errorJson, RetStatus.ERROR);
		}
	}
	
	@Override
	public void onMyRefresh() {
		// Pull-to-refresh fetches the adverts again for the current shop.
		getDataFromServer();
		getNewMsgTip();
	}

	@Override
	public void onMyLoadMore() {
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the scanner's request code 0 with RESULT_OK is handled. The code is kept in strEWM
		// before the type lookup, whose reply is routed back as REQ_GET_EWM_TYPE.
		if(requestCode==0 && resultCode==Activity.RESULT_OK){
			strEWM=data.getStringExtra("ret");
			DataFromServer.getScanEWMType(REQ_GET_EWM_TYPE, getHandler(), contentView.getContext(), strEWM, this);
		}
	}
	
	@Override
	public void onMySaveInstanceState(Bundle outState) {
		outState.putString("strCurrentUserID", strCurrentShopID);		
	}

	@Override
	public void netErrorReLoad() {
		
	}

	/**
	 * These static setters let code outside this fragment raise or clear the badges, but the new
	 * value appears on screen only at the next onResume.
	 */
	public static void showNewYuyueTip(boolean bShow) {
		bShowNewYuyueTip = bShow;
	}

	public static void showNewCommentTip(boolean bShow) {
		bShowNewCommentTip = bShow;
	}
	@Override
	public void onUserNeedLogout() {
		
	}
}
