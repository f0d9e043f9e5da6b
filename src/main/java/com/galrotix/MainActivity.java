/*
 * Hosts the three bottom tabs as fragments in one container. Each fragment is cached in
 * arrFragment by tab index and added with that index as its tag. After recreation, onCreate and
 * onRestoreInstanceState find these fragments again instead of adding duplicates, and
 * onRestoreInstanceState re-clicks the saved tab after initComponents has defaulted to home. Every
 * resume runs a login check whose result, under request code 11, either finishes the activity or
 * reopens home, checks updates and acts on a push extra. Exit and logout travel as event-bus
 * events, and a broadcast receiver forwards push types to the home fragment's handler.
 */
package com.galrotix;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrotix.Event.ExitAppEvent;
import com.galrotix.Event.LogoutEvent;
import com.galrotix.Event.ScanEWMEvent;
import com.galrotix.actionbar.BaseFragmentActivity;
import com.galrotix.bean.AppUserInfo;
import com.galrotix.customer.Fragment_customer;
import com.galrotix.doctor.R;
import com.galrotix.home.Fragment_home;
import com.galrotix.home.chart.CharBoxListActivity;
import com.galrotix.home.chart.ChattingActivity;
import com.galrotix.home.shopcomment.ShopCommentActivity;
import com.galrotix.me.Fragment_me;
import com.galrotix.regist.Checker;
import com.galrotix.regist.LoginActivity;
import com.galrotix.update.UpdateManager;
import com.galrotix.util.BitmapResWorkerTask;
import com.galrotix.util.Common;
import com.galrotix.util.RetStatus;
import com.galrotix.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseFragmentActivity {
    protected static final String TAG = "MainActivity";

    public static final String MESSAGE_RECEIVED_ACTION = "com.galrotix.doctor.MESSAGE_RECEIVED_ACTION";

    private FragmentManager fManager;

    private View currentButton;

    private View layout_main;
    private List<View> layout_bars = new ArrayList<View>();

    private UpdateManager upVersion;

    /**
     * Tab order here must match getTabIndex, the arrFragment size, the order of layout_bars and
     * the fragment tags; adding a tab means changing all of them.
     */
    public static enum TAB_INDEX
    {HOME, CUSTOMER, ME};

    /**
     * Index of the shown tab, saved in onMySaveInstanceState and reapplied when the activity is
     * rebuilt.
     */
    private int nCurrentIndex = 0;
    private Fragment[] arrFragment = new Fragment[3];

    private Intent intentService;
    /** 广播接收器 */
    private MessageReceiver mMessageReceiver;

    /**
     * 用CurrentIndex来判断当前页面是否已存在
     * 存在就不new了，节约系统内存，保持上次显示信息
     * 留空TAB号为XX_INDEX，全都在这里统一定义
     * 后续增减TAB，都在这里添加删除
     * @param to 要显示的Fragment
     * @param v 对应button，用来实现点击选中
     */
    public void switchContent(Fragment to, View v, TAB_INDEX nTabIndex) {

        // The to argument is not read; the fragment comes from arrFragment. Example: the first tap
        // on ME gives index 2, finds slot 2 empty, creates and stores Fragment_me, and adds it
        // with tag 2; later taps find it added and only show it.
        nCurrentIndex = getTabIndex(nTabIndex);
        Fragment fragment = arrFragment[nCurrentIndex];
        FragmentTransaction transaction = fManager.beginTransaction();
        // Hiding runs before newFragment, so a fragment created in this call is not hidden by the
        // same transaction.
        hideAllFragment(transaction);
        if (fragment == null)
            fragment = newFragment(nTabIndex);

        if (!fragment.isAdded()) { // 先判断是否被add过
            transaction.add(R.id.fl_content, fragment, String.valueOf(nCurrentIndex)); // 隐藏当前的fragment，add下一个到Activity中
        } else {
            transaction.show(fragment); // 隐藏当前的fragment，显示下一个
        }
        transaction.commit();
        setButton(v);
    }

    /**
     * Maps HOME, CUSTOMER and ME to slots 0, 1 and 2, the same numbers used as fragment tags and
     * layout_bars positions.
     */
    private int getTabIndex(TAB_INDEX nTabIndex){
        int nIndex = 0;
        switch (nTabIndex){
            case HOME:
                nIndex = 0;
                break;
            case CUSTOMER:
                nIndex = 1;
                break;
            case ME:
                nIndex = 2;
                break;
        }

        return nIndex;
    }
    /**
     * Null slots are skipped, so tabs never opened add nothing to the transaction.
     */
    private void hideAllFragment(FragmentTransaction ft) {
        for (int i = 0; i < arrFragment.length; i++) {
            if (arrFragment[i] != null)
                ft.hide(arrFragment[i]);
        }
    }
    private Fragment newFragment(TAB_INDEX nTabIndex) {
        Fragment frag = null;

        switch (nTabIndex){
            case HOME:
                frag = new Fragment_home(R.layout.actionbar_home_title);
                break;
            case CUSTOMER:
                frag = new Fragment_customer();
                break;
            case ME:
                frag = new Fragment_me();
                break;
        }
        // Storing the new fragment here lets later switches reuse it and keep what it last showed.
        arrFragment[getTabIndex(nTabIndex)] = frag;
        return frag;
    }

    private ImageView layout_parent;

    private long mExitTime;

    private BitmapResWorkerTask task;
    /**
     * At most one decode task is started; later calls are ignored because task is never reset.
     */
    public void loadBitmap(int nRes, ImageView imageView) {
        if (task == null) {
            task = new BitmapResWorkerTask(imageView);
            task.execute(nRes,500,500);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //将handler 注册到广播中
        registerMessageReceiver();

        // Caches the screen width in pixels in a shared static field for other code to read.
        Common.nDisplayW = Common.getDisplayMetrics(this).widthPixels;

        layout_parent = (ImageView) findViewById(R.id.layout_parent);

        layout_main = findViewById(R.id.layout_main);

        //检查更新
        upVersion = new UpdateManager(MainActivity.this, this, layout_main);
        upVersion.bCenterWindow = true;

        layout_main.setVisibility(View.VISIBLE);

        fManager = getSupportFragmentManager();

        // After recreation the fragment manager has already restored the tab fragments, so they
        // are looked up by their index tags rather than created again; the saved index read here
        // is reset by the default home click in initComponents until onRestoreInstanceState runs.
        if (savedInstanceState != null){
            for (int i = 0; i < arrFragment.length; i++) {
                arrFragment[i] = fManager.findFragmentByTag(String.valueOf(i));
            }
            nCurrentIndex = savedInstanceState.getInt("nCurrentIndex");
        }

        initComponents();

        initConentTopHeight();

        // An exit extra finishes this activity and posts ExitAppEvent so every subscriber finishes
        // as well; onCreate still runs to its end.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("exit")) {
            this.finish();
            EventBus.getDefault().post(new ExitAppEvent());
        }

        //判断是否需要检测版本更新
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("checkUpdate")) {
            // The update check runs only when checkUpdate is present and true.
            boolean bCheck = getIntent().getBooleanExtra("checkUpdate", false);
            if (bCheck) {
                upVersion.checkUpdate();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 100)
    public void doSomething() {
        // Request code 100: a grant opens the update download dialog.
        if(upVersion != null){
            upVersion.showDownloadDialog();
        }
    }

    @PermissionFail(requestCode = 100)
    public void doFailSomething() {
        ToastUtil.showLongToast(this,"在设置-应用-" + getString(R.string.app_name) +"-权限中开启存储空间权限，以正常使用App。");
        // Only when bForced returns true does a denial also finish this activity and post
        // ExitAppEvent; otherwise the toast is all that happens.
        if(upVersion != null && upVersion.bForced()){
            finish();
            EventBus.getDefault().post(new ExitAppEvent());
        }
    }

    @PermissionSuccess(requestCode = 10)
    public void doSomething1() {
        // Request code 10: a grant posts ScanEWMEvent(true) to its subscribers.
        EventBus.getDefault().post(new ScanEWMEvent(true));
    }

    @PermissionFail(requestCode = 10)
    public void doFailSomething1() {
        ToastUtil.showLongToast(this,"在设置-应用-" + getString(R.string.app_name) +"-权限中开启相机权限，以正常使用App。");
    }

    /**
     * 取得中心位置离主窗口顶部的距离
     */
    private void initConentTopHeight(){
        final View v = findViewById(R.id.buttom_bar_group);
        // Posting to the bottom bar defers the read until after layout, when the content view's
        // top offset has its real value; read earlier it would be 0.
        v.post(new Runnable() {
            @Override
            public void run() {
                Common.contentTop = MainActivity.this.getWindow().findViewById(
                        Window.ID_ANDROID_CONTENT).getTop();
            }
        });
    }

    @SuppressLint("NewApi")
    private void initComponents() {
        View btn_home = findViewById(R.id.layout_home);
        View btn_customer = findViewById(R.id.layout_customer);
        View btn_me = findViewById(R.id.layout_me);

        layout_bars.add(btn_home);
        layout_bars.add(btn_customer);
        layout_bars.add(btn_me);

        btn_home.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                switchContent(arrFragment[0], v, TAB_INDEX.HOME);
            }
        });

        // Only the admin role shows the customer tab and gives it a listener; for other roles it
        // is GONE, so slot 1 stays empty.
        if(AppUserInfo.getInstance().getRole().equals("admin")){
            btn_customer.setVisibility(View.VISIBLE);
            btn_customer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switchContent(arrFragment[1], v, TAB_INDEX.CUSTOMER);
                }
            });
        }else{
            btn_customer.setVisibility(View.GONE);
        }

        btn_me.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchContent(arrFragment[2], v, TAB_INDEX.ME);
            }
        });


        // 默认进入首页
        btn_home.performClick();
    }

    /**
     * Marks the selected bar by disabling it and its children tagged btn and txt, and re-enables
     * the previous bar when a different one is chosen; each bar must contain views with both tags.
     */
    private void setButton(View v) {
        if (currentButton != null && currentButton.getId() != v.getId()) {
            currentButton.setEnabled(true);
            currentButton.findViewWithTag("btn").setEnabled(true);
            currentButton.findViewWithTag("txt").setEnabled(true);
        }
        v.setEnabled(false);
        v.findViewWithTag("btn").setEnabled(false);
        v.findViewWithTag("txt").setEnabled(false);
        currentButton = v;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Teardown clears the image caches, closes the two chat message stores, disconnects the IM
        // client, unregisters the receiver from onCreate, drops the background image and stops the
        // service if one was set.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();

        //释放数据资源
        ChattingActivity.closeMessageDB();
        CharBoxListActivity.closeMessageDB();
        //断开融云连接
        if (RongIMClient.getInstance() != null)
            RongIMClient.getInstance().disconnect();

        if (mMessageReceiver != null)
            unregisterReceiver(mMessageReceiver);

        if (layout_parent != null) {
            layout_parent.setBackgroundResource(0);
        }

        if (intentService != null) {
            stopService(intentService);
        }

        System.gc();

        // Tells the analytics agent that the process is ending.
        MobclickAgent.onKillProcess(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While layout_main is not visible, every key gets default handling.
        if (layout_main.getVisibility() != View.VISIBLE) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back twice within 2000 ms exits. Example: with mExitTime 0, a press at 10000 shows
            // the toast and stores 10000; a press at 11500 is 1500 later, so the activity finishes
            // and ExitAppEvent tells the others to finish. Back is consumed either way.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                ToastUtil.showLongToast(this, "再按一次退出程序");
                mExitTime = System.currentTimeMillis();
            } else {
                this.finish();
                EventBus.getDefault().post(new ExitAppEvent());
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void dispatchHandler(Message msg) {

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
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Handles extras when an existing instance receives a new intent: gotoHome reselects the
        // home tab, and exit finishes this activity and all subscribers.
        if (intent.getExtras() != null && intent.getExtras().containsKey("gotoHome")) {
            this.findViewById(R.id.layout_home).performClick();
        }
        if (intent.getExtras() != null && intent.getExtras().containsKey("exit")) {
            this.finish();
            EventBus.getDefault().post(new ExitAppEvent());
            return;
        }
    }

    @Override
    public void onUserNeedLogout() {

    }

    @Override
    public void onMySaveInstanceState(Bundle outState) {
        // This key matches the reads in onCreate and onRestoreInstanceState.
        outState.putInt("nCurrentIndex", nCurrentIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null){
            for (int i = 0; i < arrFragment.length; i++) {
                arrFragment[i] = fManager.findFragmentByTag(String.valueOf(i));
            }
            nCurrentIndex = savedInstanceState.getInt("nCurrentIndex");
            // Re-clicks the saved tab, undoing the home default applied by initComponents during
            // onCreate.
            layout_bars.get(nCurrentIndex).performClick();
        }
        Log.d("testxx","MainActivity onRestoreInstanceState nCurrentIndex=" + nCurrentIndex);
    }
    //他们回来有可能不带数据，所以重走一次流程
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data    ) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 11 is the login check started in onResume. A cancel finishes the activity; any
        // other result resets to home, optionally checks updates, then acts on the push extra of
        // the intent that started this activity.
        if (requestCode == 11) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            }else{
                layout_bars.get(0).performClick();
                if (data != null && data.hasExtra("checkUpdate")) {
                    boolean bCheck = data.getBooleanExtra("checkUpdate", false);
                    if (bCheck) {
                        upVersion.checkUpdate();
                    }
                }
                dispatchNotification(getIntent());
            }
        }
    }

    private void dispatchNotification(Intent intent){
        // Only the comment type opens the shop comment screen; yuyue and other values do nothing.
        if (intent != null && intent.hasExtra("JPushInfo")) {
            if(intent.getStringExtra("JPushInfo").equals("yuyue")){

            }else if(intent.getStringExtra("JPushInfo").equals("comment")){
                Intent i = new Intent(this, ShopCommentActivity.class);
                startActivity(i);
            }
        }
    }

    /**
     * 退出app
     * @param event
     */
    @Subscribe
    public void onEventMainThread(LogoutEvent event){
        // A logout replaces this activity with the login screen.
        if (event == null){
            return;
        }
        finish();
        Intent mintent = new Intent(this, LoginActivity.class);
        startActivity(mintent);
    }
    @Subscribe
    public void onEventMainThread(ExitAppEvent event){
        // Any exit event finishes this screen, including the ones this class posts itself.
        finish();
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the login screen; its result arrives in
        // onActivityResult under code 11.
        Checker.checkLoginForResult(this, 11);
    }

    /**
     * 刷新首页列表
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards the push type to the home fragment's handler as a tip message; other types
            // and intents without a type are ignored. Slot 0 is filled by the default home click
            // before onCreate returns, and this receiver gets broadcasts on the main thread only
            // after that.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                if (intent.hasExtra("type")){
                    String type = intent.getStringExtra("type");
                    if(type.equals("yuyue")){
                        Common.sendMessage(((Fragment_home)arrFragment[0]).getHandler(),"true",RetStatus.SHOW_TIP_YUYUE);
                    }else if(type.equals("comment")){
                        Common.sendMessage(((Fragment_home)arrFragment[0]).getHandler(),"true",RetStatus.SHOW_TIP_COMMENT);
                    }

                }
            }
        }
    }
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority 1000 places this receiver early among receivers of ordered broadcasts for this
        // action.
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

}
