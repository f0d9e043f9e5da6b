/*
 * Abstract FragmentActivity base with no action bar handling: onCreate registers with EventBus,
 * restores the user and server settings saved by onSaveInstanceState, then prepares the
 * CommonViewOpt handler. The helper's callbacks go to abstract hooks, and thin wrappers expose its
 * refresh layout, loading animation, flags and paging counter. Umeng analytics is resumed and
 * paused with the activity, and permission results are handed to PermissionGen.
 */
package com.galrotix.actionbar;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.galrotix.Event.DefaultEvent;
import com.galrotix.bean.AppUserInfo;
import com.galrotix.util.Common4Server;
import com.galrotix.util.MyHandler;
import com.galrotix.widget.pullableview.PullToRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import kr.co.namee.permissiongen.PermissionGen;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseFragmentActivity extends FragmentActivity {
    /**
     * Start page; resetCurrentPage restores the helper's counter to it.
     */
    public final int PageStartNo = 1;
    /**
     * Per-instance helper; each of its callbacks is forwarded to the matching abstract hook.
     */
    private CommonViewOpt viewOpt = new CommonViewOpt() {

        @Override
        public void dispatchMyHandler(Message msg) {
            dispatchHandler(msg);
        }

        @Override
        public void Refresh() {
            onMyRefresh();
        }

        @Override
        public void LoadMore() {
            onMyLoadMore();
        }

        @Override
        public void netError() {
            netErrorReLoad();
        }

        @Override
        public void userNeedLogout() {
            onUserNeedLogout();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first and unregistered in onDestroy.
        EventBus.getDefault().register(this);//注册EventBus
        // The key exists only after onSaveInstanceState below has run, so a fresh start skips the
        // restore.
        if (null != savedInstanceState && savedInstanceState.containsKey("AppUserInfo")) {
            AppUserInfo.setInstance((AppUserInfo) savedInstanceState.getParcelable("AppUserInfo"));
            // The IM connection is re-established with the token of the restored user.
            getCommonViewOpt().connectIM(BaseFragmentActivity.this, AppUserInfo.getInstance().getIMToken());
            // Server parameters are reapplied only when the device id is empty, leaving values
            // already set in this process untouched; channel is passed before device id.
            if (Common4Server.getDeviceId().isEmpty()) {//恢复网络参数
                String strHost = savedInstanceState.getString("strHost");
                String IMHost = savedInstanceState.getString("IMHost");
                String strAppVer = savedInstanceState.getString("strAppVer");
                String deviceId = savedInstanceState.getString("deviceId");
                String chanel = savedInstanceState.getString("chanel");
                Common4Server.initInterface(strHost, IMHost, strAppVer, chanel, deviceId);
            }
        }
        // The handler is set up last, after any restored state is in place.
        initHandler();
    }

    public abstract void dispatchHandler(Message msg);

    public abstract void onMyRefresh();

    public abstract void onMyLoadMore();

    public abstract void netErrorReLoad();

    public abstract void onMySaveInstanceState(Bundle outState);

    public abstract void onUserNeedLogout();

    /**
     * 接受eventbus事件通知函数
     *
     * @param event
     */
    @Subscribe
    public void onEventMainThread(DefaultEvent event) {
        // Besides logging, this method keeps register() valid, since EventBus refuses classes with
        // no @Subscribe method.
        Log.d("Eventbus", "DefaultEvent");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below for session tracking.
        MobclickAgent.onResume(this);
    }

    /**
     * 获取权限回调函数
     *
     * @param requestCode 请求码
     * @param permissions 权限列表
     * @param resultCode  授权结果，结果与权限列表顺序一一对应
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] resultCode) {
        super.onRequestPermissionsResult(requestCode, permissions, resultCode);
        // Called after the framework's handler so PermissionGen can route grants and denials to
        // this activity's annotated methods.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, resultCode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//反注册EventBus
        // Dismisses the helper's loading dialog when the activity goes away.
        viewOpt.dismissLoadingDlg();
    }

    /**
     * 获取下拉刷新布局
     *
     * @return
     */
    public PullToRefreshLayout getRefreshLayout() {
        return viewOpt.pullToRefreshLayout;
    }

    /***
     * 获取主线程使用的Handler
     *
     * @return
     */
    public MyHandler getHandler() {
        return viewOpt.mHandler;
    }

    public CommonViewOpt getCommonViewOpt() {
        return viewOpt;
    }

    public void showNetErrorToast() {
        // Only sets the flag; nothing here clears it again.
        viewOpt.bShowNetErrorToast = true;
    }

    /**
     * 设置是否需要停止Loading动画；true：停止动画，false，不停止动画
     */
    public void setFlagStopAnim(boolean bStop) {
        viewOpt.bStopAnim = bStop;
    }

    /***
     * 初始化动画界面模块
     */
    public void initAnimLoading() {
        viewOpt.initAnimLoading(this);
    }


    /***
     * 打开refresh 模块
     */
    public void initRefreshLayout() {
        viewOpt.initRefreshLayout(this);
    }

    /***
     * 打开refresh 模块
     */
    public void initRefreshLayout(boolean bRest) {
        // The flag is set on the helper before the refresh layout is initialised so the setup sees
        // it.
        viewOpt.bRest = bRest;
        viewOpt.initRefreshLayout(this);
    }

    /***
     * 封装一些基本的handler
     */
    private void initHandler() {
        viewOpt.initHandler(this);
    }

    /***
     * 开启loading动画
     */
    public void startLoadingAnimation() {
        viewOpt.startLoadingAnimation();
    }

    public int getCurrentPage() {
        return viewOpt.nCurrentPage;
    }

    public int addCurrentPage() {
        // Post-increment: returns the current page, then advances it; after a reset it returns 1
        // and the counter becomes 2.
        return viewOpt.nCurrentPage++;
    }

    public void resetCurrentPage() {
        viewOpt.nCurrentPage = PageStartNo;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //保存用户数据信息
        outState.putParcelable("AppUserInfo", AppUserInfo.getInstance());
        // Network settings are saved under the keys onCreate reads, and subclass state is added
        // last.
        outState.putString("deviceId", Common4Server.getDeviceId());
        outState.putString("strHost", Common4Server.getHost());
        outState.putString("IMHost", Common4Server.getStrIMHost());
        outState.putString("strAppVer", Common4Server.getAppVersion());
        outState.putString("chanel", Common4Server.getChannel());
        onMySaveInstanceState(outState);
    }
}
