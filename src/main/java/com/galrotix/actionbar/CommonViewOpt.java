/*
 * Abstract helper that a screen subclasses to share paging, pull-to-refresh, a loading animation,
 * a network-error panel, a counted loading dialog and a message handler. The setup calls
 * (initRefreshLayout, initAnimLoading, initHandler, initLoadingDlg) find views by fixed ids and
 * wire their listeners to the subclass hooks Refresh, LoadMore and netError. Pulls adjust
 * nCurrentPage before calling Refresh or LoadMore. Messages posted to mHandler stop the loading
 * UI, settle the refresh layout, and show either the error views or the content depending on
 * msg.what. Each message is then passed on to dispatchMyHandler. The class can also connect to
 * RongCloud IM when a connection is not already up.
 */
package com.galrotix.actionbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import cn.rongcloud.im.SealAppContext;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.galrotix.MyApplication;
import com.galrotix.bean.AppUserInfo;
import com.galrotix.bean.ErrorRetInfo;
import com.galrotix.doctor.R;
import com.galrotix.util.DataConvert;
import com.galrotix.util.MyHandler;
import com.galrotix.util.RetStatus;
import com.galrotix.util.ToastUtil;
import com.galrotix.widget.pullableview.PullToRefreshLayout;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

public abstract class CommonViewOpt {

	public int PageStartNo = 1;  // 分页起始页码
	/**
	 * Starts at PageStartNo's initial value of 1. Changing PageStartNo later does not move it
	 * until a pull-down resets the page.
	 */
	public int nCurrentPage = PageStartNo;  // 当前页码

	/**
	 * When false, a pull-down keeps the current page number, so Refresh reloads the same page.
	 */
	public boolean bRest = true;   // 下拉刷新时是否重置页码
	/**
	 * When false, handleMessage leaves the loading animation running and visible.
	 */
	public boolean bStopAnim = true;   // 是否关闭动画效果
	/**
	 * When true, a NET_ERROR message also shows a toast in addition to the error panel.
	 */
	public boolean bShowNetErrorToast = false;   // 显示网络错误toast
	
	public View img_loadingAnim;
	public View layout_netError;
	public View layout_main;

	private CommonLoadingDialog loadingDlg;
	public MyHandler mHandler;
	private SimpleDraweeView mSimpleDraweeView;
	public PullToRefreshLayout pullToRefreshLayout;
	
	public Animatable loadingAnimation;
	
	/**
	 * Number of showLoadingDlg calls not yet matched by dismissLoadingDlg. The dialog closes only
	 * when this count drops to zero or below.
	 */
	private int nCount = 0;
	
	/**
	 * 连接融云
	 * @param c
	 * @param imToken
	 */
	public void connectIM(final Context c,String imToken) {
		// Connects only if the client is missing or not CONNECTED, so calls made while connected
		// do nothing.
		if (RongIMClient.getInstance()==null||RongIMClient.getInstance().getCurrentConnectionStatus()!=
				RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
			// Users with the role "director" never connect. getRole must not return null here,
			// because equals is called on it.
			if(AppUserInfo.getInstance().getRole().equals("director")){
				return;
			}
			RongIM.connect(imToken,new RongIMClient.ConnectCallback() {
				
				@Override
				public void onTokenIncorrect() {
					ToastUtil.showLongToast(c, "融云连接token错误");
				}
				
				@Override
				public void onSuccess(String userId) {
					// Publishes the IM id, name and avatar URL from AppUserInfo as the current IM
					// user, then initializes SealAppContext with the application context.
					RongIM.getInstance().setCurrentUserInfo(new UserInfo(AppUserInfo.getInstance().getIMId(), AppUserInfo.getInstance().getUserName(), Uri.parse(AppUserInfo.getInstance().getImgUrl())));
					 SealAppContext.getInstance();
			         SealAppContext.init(MyApplication.getContext());
				}
				
				@Override
				public void onError(RongIMClient.ErrorCode e) {
					ToastUtil.showLongToast(c, "融云连接失败");				
				}
			});
		}
		
	}
	
	/**
	 * 初始化下拉上拉刷新控件
	 * @param ac
	 */
	public void initRefreshLayout(Activity ac){
		// The layout must contain R.id.refresh_view, because init uses the result without a null
		// check.
		pullToRefreshLayout = (PullToRefreshLayout)ac.findViewById(R.id.refresh_view);
		init();
	}
	
	private void init(){
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// For example, after pages 1 to 3 have loaded, a pull-down with bRest true sets
				// nCurrentPage back to 1 before Refresh runs.
				if(bRest){
					nCurrentPage = PageStartNo;   
				}
				CommonViewOpt.this.Refresh();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// The page is bumped before LoadMore so the subclass requests the next page.
				// handleMessage steps it back if a NET_ERROR arrives.
				nCurrentPage++;
				CommonViewOpt.this.LoadMore();
			}
		});
	}
	
	/**
	 * 初始化下拉上拉刷新控件
	 * @param v
	 */
	public void initRefreshLayout(View v){
		pullToRefreshLayout = (PullToRefreshLayout)v.findViewById(R.id.refresh_view);
		init();
	}
	
	/**
	 * The animation view is optional. Without img_loadingAnim, nothing is hidden and no animation
	 * loads, but the net-error panel is still set up. When the view exists, the main layout stays
	 * hidden until handleMessage reveals it.
	 */
	public void initAnimLoading(Activity ac) {
		img_loadingAnim = ac.findViewById(R.id.img_loadingAnim);
		if(img_loadingAnim != null) {
			layout_main = ac.findViewById(R.id.layout_main);
			if(layout_main != null) {
				layout_main.setVisibility(View.INVISIBLE);
			}
			
			// img_loadingAnim must be a SimpleDraweeView, or this cast throws.
			mSimpleDraweeView = (SimpleDraweeView) img_loadingAnim;
			ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
				@Override
				public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
					// loadingAnimation is set only once Fresco delivers the final image. Until
					// then, startLoadingAnimation only toggles the other layouts.
					if (anim != null) {
						anim.start();
						loadingAnimation = anim;
					}
				}
			};

			// 加载动画资源
			DraweeController controller = Fresco.newDraweeControllerBuilder().setUri("res:///" + R.drawable.loading_anim).setControllerListener(controllerListener).build();
			mSimpleDraweeView.setController(controller);
		}
		
		initNetErrorLayout(ac);
	}
	
	/**
	 * Same setup as the Activity overload, but views are looked up inside contentView.
	 */
	public void initAnimLoading(View contentView) {
		img_loadingAnim = contentView.findViewById(R.id.img_loadingAnim);
		if(img_loadingAnim != null) {
			layout_main = contentView.findViewById(R.id.layout_main);
			if(layout_main != null) {
				layout_main.setVisibility(View.INVISIBLE);
			}
			
			mSimpleDraweeView = (SimpleDraweeView) img_loadingAnim;
			ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
				@Override
				public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
					if (anim != null) {
						anim.start();
						loadingAnimation = anim;
					}
				}
			};

			// 加载动画资源
			DraweeController controller = Fresco.newDraweeControllerBuilder().setUri("res:///" + R.drawable.loading_anim).setControllerListener(controllerListener).build();
			mSimpleDraweeView.setController(controller);
		}
		
		initNetErrorLayout(contentView);
	}
	
	/**
	 * The panel starts hidden. Its tv_reload child must exist, and tapping it calls netError.
	 */
	private void initNetErrorLayout(View v) {
		layout_netError = v.findViewById(R.id.layout_netError);
		if(layout_netError != null) {
			layout_netError.setVisibility(View.INVISIBLE);
			layout_netError.findViewById(R.id.tv_reload).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonViewOpt.this.netError();
				}
			});
		}
	}
	

	private void initNetErrorLayout(Activity ac) {
		layout_netError = ac.findViewById(R.id.layout_netError);
		if(layout_netError != null) {
			layout_netError.setVisibility(View.INVISIBLE);
			layout_netError.findViewById(R.id.tv_reload).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonViewOpt.this.netError();
				}
			});
		}
	}
	
	public abstract void netError();
	public abstract void LoadMore();
	public abstract void Refresh();
	public abstract void dispatchMyHandler(Message msg);
	public abstract void userNeedLogout();
	
	/**
	 * Shows and restarts the animation and hides both the content and the error panel. A later
	 * message to mHandler is what restores them.
	 */
	public void startLoadingAnimation() {
		if(loadingAnimation != null && img_loadingAnim != null) {
			img_loadingAnim.setVisibility(View.VISIBLE);
			loadingAnimation.start();
		}
		if(layout_main != null) {
			layout_main.setVisibility(View.INVISIBLE);
		}
		if(layout_netError != null) {
			layout_netError.setVisibility(View.INVISIBLE);
		}
	}

	public void initHandler(final Activity ac) {
		mHandler = new MyHandler(ac) {
			@Override
			public void handleMessage(final Message msg) {
				System.out.println(msg);
				// If mActivity.get() returns null, the message is dropped entirely, including the
				// call to dispatchMyHandler.
				if (mActivity.get() != null) {
					// Each message decrements the dialog counter once, so each showLoadingDlg
					// should be matched by exactly one message.
					dismissLoadingDlg();

					if(img_loadingAnim != null && bStopAnim) {
						img_loadingAnim.setVisibility(View.INVISIBLE);
					}
					if(loadingAnimation != null && bStopAnim) {
						loadingAnimation.stop();
					}

					if(pullToRefreshLayout != null){
						if(pullToRefreshLayout.getIsPullDown()){
							pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						}
						if(pullToRefreshLayout.getIsPullUp()){
							// A failed load-more undoes the increment made in onLoadMore, for
							// example taking page 4 back to 3, so the next pull-up retries that
							// page.
							if(msg.what == RetStatus.NET_ERROR){
								nCurrentPage--;
							}
							pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						}
					}
					if (msg.what == RetStatus.NET_ERROR) {
						// With a refresh layout, the layout shows its own error state and the
						// content stays visible. Without one, the content is hidden and only the
						// error panel shows.
						if(pullToRefreshLayout != null){
							pullToRefreshLayout.showNetError(true);
							if(layout_main != null) {
								layout_main.setVisibility(View.VISIBLE);
							}
						}else{
							if(layout_main != null) {
								layout_main.setVisibility(View.INVISIBLE);
							}
						}
						
						if(layout_netError != null) {
							layout_netError.setVisibility(View.VISIBLE);
						}
						
						if(bShowNetErrorToast){
							ToastUtil.showLongToast(mActivity.get(), R.string.network_error);
						}	
					}
					else if(msg.what == RetStatus.RONGIM_ERROR){   //  用户登录过期自动退出登录
						UserNeedLogoutDlg.show(mActivity.get());
					}		
					else if(msg.what == RetStatus.ERROR){   //  服务器返回错误描述
						String strJson = msg.getData().getString("ret");
						ErrorRetInfo err = DataConvert.getErrorRetInfo(strJson);
						// Auth errors open the logout dialog and return early, so
						// dispatchMyHandler is not called for them.
						if(err.isAuthErr()){
							UserNeedLogoutDlg.show(mActivity.get());
							return;
						}
						// getDesc must not return null. Only non-empty descriptions are shown as a
						// toast.
						if(!err.getDesc().isEmpty()){
							ToastUtil.showLongToast(mActivity.get(), err.getDesc());
						}
					}			
					else {
						// Any other what value counts as success: the error views are cleared and
						// the content is shown. The content stays hidden if the animation is still
						// visible because bStopAnim is false.
						if(pullToRefreshLayout != null){
							pullToRefreshLayout.setVisibility(View.VISIBLE);
							pullToRefreshLayout.showNetError(false);
						}
						
						if(layout_netError != null) {
							layout_netError.setVisibility(View.GONE);
						}
						
						if(layout_main != null) {
							if(img_loadingAnim != null && img_loadingAnim.getVisibility() == View.VISIBLE) {
								layout_main.setVisibility(View.INVISIBLE);
							} else {
								layout_main.setVisibility(View.VISIBLE);
							}
						}
					}

					// The subclass sees each message after the shared UI handling, except auth
					// errors, which return above.
					dispatchMyHandler(msg);
				}
			}
		};
	}

	public void initLoadingDlg(Context c) {
		// Creates the dialog only once. Back presses and outside touches cannot close it; only
		// dismissLoadingDlg can.
		if (loadingDlg == null) {
			loadingDlg = new CommonLoadingDialog(c);
			loadingDlg.setCancelable(false);
			loadingDlg.setCanceledOnTouchOutside(false);
		}
	}

	public void showLoadingDlg() {
		// The counter increments even if initLoadingDlg was never called.
		nCount++;
		if (loadingDlg != null && !loadingDlg.isShowing()) {
			loadingDlg.startAnimation();
			loadingDlg.show();
		}
	}

	public void dismissLoadingDlg() {
		nCount--;
		if (loadingDlg != null && loadingDlg.isShowing()) {
			// For example, two shows followed by one dismiss leave nCount at 1 and the dialog
			// open. A second dismiss brings the count to 0 and closes the dialog.
			if(nCount <= 0)
				loadingDlg.dismiss();
		}
	}
}
