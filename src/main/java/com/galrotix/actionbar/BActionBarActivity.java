/*
 * Abstract AppCompat base screen that wires a custom action bar, EventBus registration, Umeng
 * analytics and a per-instance CommonViewOpt helper. onCreate registers with EventBus, configures
 * the action bar for custom views, restores the user and server settings written by
 * onSaveInstanceState, then calls initCustomBar and initHandler in that order. The helper's
 * callbacks for handler messages, refresh, load-more, network errors and forced logout are
 * forwarded to abstract hooks that subclasses implement. Paging state lives in the helper and is
 * read and changed through getCurrentPage, addCurrentPage and resetCurrentPage.
 */
package com.galrotix.actionbar;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import com.galrotix.Event.DefaultEvent;
import com.galrotix.bean.AppUserInfo;
import com.galrotix.util.Common;
import com.galrotix.util.Common4Server;
import com.galrotix.util.MyHandler;
import com.galrotix.widget.pullableview.PullToRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import kr.co.namee.permissiongen.PermissionGen;

/**
 * 这里ActionBar是兼容版本
 *
 */
public abstract class BActionBarActivity extends AppCompatActivity {
    public ActionBar actionBar;
    /**
     * First page number; resetCurrentPage writes it back into the helper's page counter.
     */
    public final int PageStartNo = 1;
    /**
     * Each helper callback is routed straight to the matching abstract hook, so subclasses handle
     * them by implementing those hooks.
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
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);//注册EventBus
        // The theme must supply a support action bar: every following call dereferences it without
        // a null check.
        actionBar = getSupportActionBar();
        // Only the custom view is shown; the home, up and logo options are then switched off
        // explicitly.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0); //去掉导航条阴影
        }
        // Screen width in pixels is cached in a static field of Common for other code to read, and
        // refreshed on every create.
        Common.nDisplayW = Common.getDisplayMetrics(this).widthPixels;
        // The key is present only when onSaveInstanceState below has run, so a fresh start skips
        // the restore.
        if (null != savedInstanceState && savedInstanceState.containsKey("AppUserInfo")) {
            AppUserInfo.setInstance((AppUserInfo) savedInstanceState.getParcelable("AppUserInfo"));
            // The IM session is reconnected with the restored user's token right after the static
            // user instance is replaced.
            getCommonViewOpt().connectIM(BActionBarActivity.this, AppUserInfo.getInstance().getIMToken());
            // Server settings are re-applied only when the device id is empty, so values already
            // set in this process are kept.
            if (Common4Server.getDeviceId().isEmpty()) {//恢复网络参数
                String strHost = savedInstanceState.getString("strHost");
                String IMHost = savedInstanceState.getString("IMHost");
                String strAppVer = savedInstanceState.getString("strAppVer");
                String deviceId = savedInstanceState.getString("deviceId");
                String chanel = savedInstanceState.getString("chanel");
                // Arguments go in the order host, IM host, version, channel, device id, which
                // differs from the order they were saved in.
                Common4Server.initInterface(strHost, IMHost, strAppVer, chanel, deviceId);
            }
        }
        // initCustomBar runs before initHandler, and before a subclass's own onCreate body
        // continues, so an override cannot use the handler and must take any settings from the
        // constructor.
        initCustomBar();
        initHandler();
    }

    public abstract void dispatchHandler(Message msg);

    public abstract void onMyRefresh();

    public abstract void onMyLoadMore();

    public abstract void netErrorReLoad();

    public abstract void onMySaveInstanceState(Bundle outState);

    public abstract void onUserNeedLogout();

    /**
     * Inflates the layout with no parent, gives it full-size frame params and installs it as the
     * action bar's custom view.
     */
    public void setCustomerBar(int nResId) {
        View v = getLayoutInflater().inflate(nResId, null);
        v.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        actionBar.setCustomView(v);
        // The cast expects the custom view to sit inside a Toolbar; zeroing its content insets
        // lets the layout span the full bar width instead of starting after the default left
        // inset.
        Toolbar parent = (Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0, 0);
    }

    /**
     * Hook called from onCreate; empty here, so no custom bar is installed unless a subclass
     * overrides it or calls setCustomerBar.
     */
    public void initCustomBar() {
    }

    @Subscribe
    public void onEventMainThread(DefaultEvent event) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking is paired: this call is matched by the one in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] resultCode) {
        super.onRequestPermissionsResult(requestCode, permissions, resultCode);
        // As in BaseFragmentActivity: PermissionGen calls this activity's annotated result methods.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, resultCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//反注册EventBus
        // Dismisses the helper's loading dialog together with the activity.
        viewOpt.dismissLoadingDlg();
    }

    public CommonViewOpt getCommonViewOpt() {
        return viewOpt;
    }

    public void initAnimLoading() {
        viewOpt.initAnimLoading(this);
    }


    /***
     * 打开refresh 模块
     */
    public void initRefreshLayout() {
        viewOpt.initRefreshLayout(this);
    }

    public void initRefreshLayout(boolean bRest) {
        // The flag is stored on the helper before initRefreshLayout runs so the setup sees it.
        viewOpt.bRest = bRest;
        viewOpt.initRefreshLayout(this);
    }

    private void initHandler() {
        viewOpt.initHandler(this);
    }

    public MyHandler getHandler() {
        return viewOpt.mHandler;
    }

    public PullToRefreshLayout getRefreshLayout() {
        return viewOpt.pullToRefreshLayout;
    }

    public void startLoadingAnimation() {
        viewOpt.startLoadingAnimation();
    }

    public int getCurrentPage() {
        return viewOpt.nCurrentPage;
    }

    public int addCurrentPage() {
        // Post-increment: returns the page before advancing, e.g. after resetCurrentPage it
        // returns 1 and leaves the counter at 2.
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
        // Network settings go under the same keys onCreate reads; the subclass adds its own state
        // last.
        outState.putString("deviceId", Common4Server.getDeviceId());
        outState.putString("strHost", Common4Server.getHost());
        outState.putString("IMHost", Common4Server.getStrIMHost());
        outState.putString("strAppVer", Common4Server.getAppVersion());
        outState.putString("chanel", Common4Server.getChannel());
        onMySaveInstanceState(outState);
    }
}
