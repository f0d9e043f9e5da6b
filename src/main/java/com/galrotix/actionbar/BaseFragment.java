/*
 * Abstract support-library fragment base mirroring the activity bases: it registers with EventBus
 * in onCreate, unregisters in onDestroy, and restores the saved user and server settings when
 * recreated. A per-instance CommonViewOpt helper routes its callbacks to abstract hooks and holds
 * paging state, the handler and the refresh layout. Unlike BaseFragmentActivity, onCreate does not
 * prepare the handler; subclasses call initHandler, initRefreshLayout and initAnimLoading
 * themselves, passing their own content view where needed.
 */
package com.galrotix.actionbar;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.galrotix.Event.DefaultEvent;
import com.galrotix.bean.AppUserInfo;
import com.galrotix.util.Common4Server;
import com.galrotix.util.MyHandler;
import com.galrotix.widget.pullableview.PullToRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseFragment extends Fragment {

    /**
     * Framework ActionBar rather than the support one; getSettingView returns null while it is
     * unset.
     */
    private ActionBar actionBar;
    private int titleResid;
    /**
     * Not final here, so changing it moves where resetCurrentPage puts the counter.
     */
    public int PageStartNo = 1;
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

    public BaseFragment() {
    }

    public BaseFragment(int nTitleResid) {
        this.titleResid = nTitleResid;
    }

    //Fragment实现的抽象函数
    public abstract void dispatchHandler(Message msg);

    public abstract void onMyRefresh();

    public abstract void onMyLoadMore();

    public abstract void netErrorReLoad();

    public abstract void onMySaveInstanceState(Bundle outState);

    public abstract void onUserNeedLogout();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; the helper's loading dialog is dismissed with
        // the fragment.
        EventBus.getDefault().unregister(this);//反注册EventBus
        viewOpt.dismissLoadingDlg();
    }

    public CommonViewOpt getCommonViewOpt() {
        return viewOpt;
    }

    public int addCurrentPage() {
        // Returns the page before advancing, e.g. 1 right after resetCurrentPage, leaving the
        // counter at 2.
        return viewOpt.nCurrentPage++;
    }

    public void resetCurrentPage() {
        viewOpt.nCurrentPage = PageStartNo;
    }

    public int getCurrentPage() {
        return viewOpt.nCurrentPage;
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

    public void initAnimLoading(View contentView) {
        // Takes the fragment's own content view, since the loading views live in its layout rather
        // than the activity's.
        viewOpt.initAnimLoading(contentView);
    }

    private void customActionBar() {
        actionBar = getActivity().getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(titleResid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);//注册EventBus
        // Restores what onSaveInstanceState wrote; the static AppUserInfo instance and the IM
        // connection are replaced for the whole app, not just this fragment.
        if (null != savedInstanceState && savedInstanceState.containsKey("AppUserInfo")) {
            AppUserInfo.setInstance((AppUserInfo) savedInstanceState.getParcelable("AppUserInfo"));
            getCommonViewOpt().connectIM(getActivity(), AppUserInfo.getInstance().getIMToken());
            // Server settings are re-applied only if the device id is empty; channel is passed
            // before device id.
            if (Common4Server.getDeviceId().isEmpty()) {//恢复网络参数
                String strHost = savedInstanceState.getString("strHost");
                String IMHost = savedInstanceState.getString("IMHost");
                String strAppVer = savedInstanceState.getString("strAppVer");
                String deviceId = savedInstanceState.getString("deviceId");
                String chanel = savedInstanceState.getString("chanel");
                Common4Server.initInterface(strHost, IMHost, strAppVer, chanel, deviceId);
            }
        }
    }

    @Subscribe
    public void onEventMainThread(DefaultEvent event) {

    }

    public View getSettingView(int nResID) {
        // Looks up a view inside the held action bar's custom view; null if no action bar is held.
        return null == actionBar ? null : actionBar.getCustomView()
                .findViewById(nResID);
    }

    public void initHandler() {
        // getActivity() must be non-null here, so call this only while the fragment is attached.
        viewOpt.initHandler(getActivity());
    }

    public void initRefreshLayout(View v) {
        viewOpt.initRefreshLayout(v);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //保存用户数据信息
        outState.putParcelable("AppUserInfo", AppUserInfo.getInstance());
        // Saved under the keys onCreate reads back; subclass state is added last.
        outState.putString("deviceId", Common4Server.getDeviceId());
        outState.putString("strHost", Common4Server.getHost());
        outState.putString("IMHost", Common4Server.getStrIMHost());
        outState.putString("strAppVer", Common4Server.getAppVersion());
        outState.putString("chanel", Common4Server.getChannel());
        onMySaveInstanceState(outState);
    }
}
