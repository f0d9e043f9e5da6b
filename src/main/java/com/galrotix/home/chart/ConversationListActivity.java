package com.galrotix.home.chart;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.im.server.broadcast.BroadcastManager;
import cn.rongcloud.im.ui.activity.SealSearchMoreChattingRecordsActivity;

import com.galrotix.Event.ExitAppEvent;
import com.galrotix.actionbar.BaseActionBarActivity;
import com.galrotix.bean.AppUserInfo;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;
import com.galrotix.util.Data2Server;
import com.galrotix.util.DataConvert;
import com.galrotix.util.RetStatus;
import com.galrotix.util.ToastUtil;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.greenrobot.eventbus.EventBus;

public class ConversationListActivity extends BaseActionBarActivity implements Data2Server.OnRunFinishListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversationlist);
        setTitle("消息列表");
        actionBar.getCustomView().findViewById(R.id.btn_prv).setVisibility(View.GONE);
        findViewById(R.id.layout_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ConversationListActivity.this, SealSearchMoreChattingRecordsActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.img_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comfirmLogOut();
            }
        });

        // Request code 100 ties the outcome to the @PermissionFail and @PermissionSuccess methods
        // below.
        PermissionGen.needPermission(this, 100,
                new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                }
        );
        enterFragment();
    }

    /**
     * Built on first use and kept, so later logout taps show the same dialog.
     */
    AlertDialog alertDialogExit;
    private void comfirmLogOut() {
        if (null == alertDialogExit) {
            AlertDialog.Builder builderExit = new AlertDialog.Builder(this);
            View viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_exit_publish, null);
            builderExit.setView(viewDialog);
            ((TextView)viewDialog.findViewById(R.id.textView_tip)).setText("确定要退出登录吗？");
            viewDialog.findViewById(R.id.textView_cancel).setOnClickListener(listener);
            viewDialog.findViewById(R.id.textView_ok).setOnClickListener(listener);
            alertDialogExit = builderExit.create();
        }
        alertDialogExit.show();
    }

    /**
     * Shared by both dialog buttons. It dismisses the dialog first, and only OK shows the loading
     * dialog and starts the server logout.
     */
    View.OnClickListener	listener	= new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            alertDialogExit.dismiss();

            switch (v.getId())
            {
                case R.id.textView_ok:
                    getCommonViewOpt().showLoadingDlg();
                    Data2Server.userLogout(getHandler(), ConversationListActivity.this, ConversationListActivity.this);
                    break;
                case R.id.textView_cancel:
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing this screen, by any route, disconnects the IM client and marks the user logged
        // out.
        if(RongIMClient.getInstance() != null)
            RongIMClient.getInstance().disconnect();
        AppUserInfo.getInstance().setLogin(false);
    }

    private long mExitTime;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // mExitTime starts at 0, so the first press always shows the toast. A press at 10000
            // ms records that time; a press at 11500 is 1500 ms later and exits, while one at
            // 12500 is 2500 ms later, so it shows the toast again and resets the time.
            if(System.currentTimeMillis() - mExitTime > 2000){
                ToastUtil.showLongToast(this,"再按一次退出程序");
                mExitTime = System.currentTimeMillis();

            }else{
                finish();
                EventBus.getDefault().post(new ExitAppEvent());

            }
            // Back is always consumed here, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Runs when a requested permission is refused and points the user to the system settings page.
     */
    @PermissionFail(requestCode = 100)
    public void doFailSomething1(){
        ToastUtil.showLongToast(this, "在设置-应用-" + getString(R.string.app_name) + "-权限中开启相机、录音、存储空间权限，以正常使用App。");
    }

    @PermissionSuccess(requestCode = 100)
    public void doSomething1(){
    }

    @Override
    public void dispatchBeforeFinish() {

    }

    @Override
    public void dispatchHandler(Message msg) {
        switch (msg.what) {
            case RetStatus.LOGOUT_SUCC:
            // Failure falls through to the same steps as success, so the app signs out locally and
            // opens login even when the server call fails.
            case RetStatus.LOGOUT_FAIL:
                BroadcastManager.getInstance(this).sendBroadcast("EXIT_trt_doctor");
                AppUserInfo.getInstance().saveUserInfo(this, false);
                AppUserInfo.getInstance().setAccessToken("");
                Common.gotoLoginActivity(this);
                break;
        }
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

    private void enterFragment() {
        ConversationListFragment fragment = (ConversationListFragment) getSupportFragmentManager().findFragmentById(R.id.conversationlist);

        // Each conversation type is added as a query parameter named by the type, with a "true" or
        // "false" value for the fragment to read.
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true")
                .build();

        fragment.setUri(uri);
    }

    @Override
    public void OnRunFinish(int nReqCode, String strRet) {
        // Result of Data2Server.userLogout. The raw reply is posted in both cases, and only the
        // status code differs.
        if (DataConvert.getSucessFlag(strRet)) {
            Common.sendMessage(getHandler(), strRet, RetStatus.LOGOUT_SUCC);
        } else {
            Common.sendMessage(getHandler(), strRet, RetStatus.LOGOUT_FAIL);
        }
    }
}
