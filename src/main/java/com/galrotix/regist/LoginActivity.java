/*
 * Runs the login screen: it checks the typed account and password, registers the device, fetches
 * an RSA public key, encrypts the password and logs in, or with a stored access token it checks
 * that token instead. The Data2Server and DataFromServer finish callbacks turn each response into
 * a message carrying a RetStatus code, and dispatchHandler reacts to each code by starting the
 * next request, so every flow is a chain of request, callback, message and next request. Both the
 * password path and the token path end in httpGetTokenSuccess, which connects to RongIM, saves the
 * login to the "config" preferences and opens the conversation list. The AppUserInfo singleton,
 * the cached strPublicKey and the login button's enabled state are shared across these steps.
 */
package com.galrotix.regist;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.im.SealUserInfoManager;

import com.galrotix.Event.ExitAppEvent;
import com.galrotix.MyApplication;
import com.galrotix.actionbar.BaseFragmentActivity;
import com.galrotix.bean.AppUserInfo;
import com.galrotix.doctor.R;
import com.galrotix.home.chart.ConversationListActivity;
import com.galrotix.update.UpdateManager;
import com.galrotix.util.BitmapResWorkerTask;
import com.galrotix.util.Common;
import com.galrotix.util.Common4Server;
import com.galrotix.util.Data2Server;
import com.galrotix.util.DataConvert;
import com.galrotix.util.DataFromServer;
import com.galrotix.util.PreferenceHelper;
import com.galrotix.util.RSAUtil;
import com.galrotix.util.RetStatus;
import com.galrotix.util.ToastUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.greenrobot.eventbus.Subscribe;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseFragmentActivity implements Data2Server.OnRunFinishListener, DataFromServer.OnDataFromServerFinishListener {
    private int MAX_SEC = 59;
    private UpdateManager upVersion;//版本更新
    private View m_btnLogin;
    private EditText m_editPhone;
    private EditText m_editPwd;
    private AlertDialog dialog_call; //拨打电话对话框

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private String connectResultId;
    /**
     * Stays empty until the public key request succeeds. doUserLogin checks for empty to decide
     * whether to fetch the key first. The key is kept for the rest of this activity, so later taps
     * skip the fetch.
     */
    private String strPublicKey = "";

    //http请求
    private final int REQ_LOGIN = 2;
    private final int REQ_GETKEY_LOGIN = 3;//获取公钥
    /**
     * Each request code goes out with its request and comes back to the finish callbacks, which
     * branch on it. REQ_REG_DEVICE (startup) leads to a token check, while REQ_REG_DEVICE_CLICK
     * (login tap) resumes doUserLogin.
     */
    private final int REQ_REG_DEVICE = 4;//注册设备
    private final int REQ_CHECK_TOKEN = 5;//检查token
    private final int REQ_DETAIL_USERINFO = 6;//获取用户详细信息
    private final int REQ_GET_IM_TOKEN = 7;//获取IM Token
    private final int REQ_REG_DEVICE_CLICK = 8;//注册设备

    private View layout_main;

    private String strAccount2Show = "";
    /**
     * When true, startup neither checks the stored token nor skips the update check, so the user
     * must log in again by password.
     */
    private boolean kickedByOtherClient = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Restores the interface info saved in onMySaveInstanceState, so the comparison with the
        // stored value below still uses it after the activity is recreated.
        if (savedInstanceState != null) {
            String CurrentInterfaceInfo = savedInstanceState.getString("CurrentInterfaceInfo");
            Common4Server.setStrCurrentInterfaceInfo(CurrentInterfaceInfo);
        }

        if (getIntent().hasExtra("kickedByOtherClient")) {
            kickedByOtherClient = getIntent().getBooleanExtra("kickedByOtherClient", false);
        }

        if (kickedByOtherClient) {
            ToastUtil.showLongToast(MyApplication.getContext(), "当前用户在其他终端登录，您被迫下线");
        }

        // The editor is kept for the RongIM connect success callback, which writes the login id,
        // token, nickname and portrait here.
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        getCommonViewOpt().initLoadingDlg(LoginActivity.this);

        showNetErrorToast();

        strAccount2Show = PreferenceHelper.getAccountName(this, "");

        layout_main = findViewById(R.id.layout_main);

        m_editPhone = (EditText) findViewById(R.id.editText_phone);
        m_editPwd = (EditText) findViewById(R.id.editText_passwd);

        View tv_protocol = findViewById(R.id.tv_protocol);
        tv_protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getApplicationContext(), RegistProtocolActivity.class);
                startActivity(intent);
            }
        });

        initLoginBtn();

        upVersion = new UpdateManager(this, LoginActivity.this, layout_main);
        upVersion.bCenterWindow = true;
        // The update check is skipped when a token exists and is checked. A failed token check
        // sends 63, which runs the check later, so it is not run twice.
        boolean bCheckUpdate = true;

        if (AppUserInfo.getInstance().getAccessToken().equals("") == false && kickedByOtherClient == false) {
            bCheckUpdate = false;
        }

        String strIntefaceInfo = PreferenceHelper.getIntefaceInfo(LoginActivity.this, "");

        // Registration comes first when no interface info is stored or it differs from the current
        // one. Its SUCC message then runs the token check, so only the else branch checks the
        // token at once.
        if (strIntefaceInfo.equals("") == true || Common4Server.getStrCurrentInterfaceInfo().equals(strIntefaceInfo) == false) {
            Data2Server.registerDevice(getCommonViewOpt(), REQ_REG_DEVICE, getHandler(), LoginActivity.this, LoginActivity.this);
        } else if((AppUserInfo.getInstance().getAccessToken().equals("") == false) && (kickedByOtherClient == false)) {
            // Paired with setFlagStopAnim(true) in OnRunFinish when the token check fails.
            setFlagStopAnim(false);
            Data2Server.checkToken(getCommonViewOpt(), REQ_CHECK_TOKEN, getHandler(), LoginActivity.this, LoginActivity.this);
        }

        // Pre-fills the last account that logged in successfully, or leaves the field empty if
        // none was saved.
        m_editPhone.setText(strAccount2Show);

        if (bCheckUpdate)
            upVersion.checkUpdate();

        // 连续点击logo五次进入环境设置
        findViewById(R.id.img_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap adds one to the counter and starts a thread that takes one off 2
                // seconds later. The counter therefore holds the taps from the last 2 seconds. For
                // example, taps at 0.0, 0.3, 0.6, 0.9 and 1.2 s reach 5 and open the settings
                // screen.
                HideClick.sIsAlive++;
                new HideClick().start();

                if(HideClick.sIsAlive >= 5){
                    HideClick.sIsAlive = 0;
                    Intent i = new Intent(view.getContext(), EnvSetActivity.class);
                    startActivity(i);
                }
            }
        });
    }

    /**
     * PermissionGen calls this when the request with code 100 is granted.
     */
    @PermissionSuccess(requestCode = 100)
    public void doSomething() {
        if (upVersion != null) {
            upVersion.showDownloadDialog();
        }
    }

    @PermissionFail(requestCode = 100)
    public void doFailSomething() {
        ToastUtil.showLongToast(LoginActivity.this, "在设置-应用-" + getString(R.string.app_name) + "-权限中开启存储空间权限，以正常使用App。");
        // A forced update can't go ahead without storage permission, so the login screen closes
        // with RESULT_CANCELED instead of letting the user continue.
        if (upVersion != null && upVersion.bForced()) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    public void loadBitmap(int nRes, ImageView imageView) {
        new BitmapResWorkerTask(imageView).execute(nRes, 500, 500);
    }


    /**
     * The null check means repeated calls attach only one click listener.
     */
    private void initLoginBtn() {
        if (null == m_btnLogin) {
            m_btnLogin = findViewById(R.id.btn_login);
            m_btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doUserLogin();
                }
            });
        }
    }

    /**
     * One tap can pass through here up to three times. The first call registers the device if
     * needed, and REG_DEV_CLICK_SUCC calls back in. The next fetches the key if it is missing, and
     * GET_PUBLICKEY_SUCC calls back in. The last call encrypts the password and logs in. If
     * Checker rejects the input, no request is sent and the button stays enabled.
     */
    private void doUserLogin() {
        String strPhone = m_editPhone.getText().toString();
        String strPwd = m_editPwd.getText().toString();

        if (Checker.checkAccount(strPhone, this) && Checker.checkPwd(strPwd, this)) {
            // Stays disabled through the whole chain. Only the ERROR message, or a wrong token or
            // failure reported by the RongIM connect, turns it back on.
            m_btnLogin.setEnabled(false);
            String strIntefaceInfo = PreferenceHelper.getIntefaceInfo(LoginActivity.this, "");

            if (strIntefaceInfo.equals("") == true || Common4Server.getStrCurrentInterfaceInfo().equals(strIntefaceInfo) == false) {
                Data2Server.registerDevice(getCommonViewOpt(), REQ_REG_DEVICE_CLICK, getHandler(), LoginActivity.this, LoginActivity.this);
            } else {
                if(strPublicKey.isEmpty()) {
                    DataFromServer.getPublicKey(getCommonViewOpt(), REQ_GETKEY_LOGIN, getHandler(), LoginActivity.this, LoginActivity.this);
                } else {
                    // The password is swapped for its RSA-encrypted form before it goes to
                    // userLogin.
                    strPwd = RSAUtil.encryptByCertificate(strPwd, strPublicKey);
                    Data2Server.userLogin(getCommonViewOpt(), REQ_LOGIN, getHandler(), LoginActivity.this, strPhone, strPwd, LoginActivity.this);
                }
            }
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
    public void OnRunFinish(int nReqCode, String strRet) {
        // On failure, a token check also posts TOKEN_CHECK_FAIL so the update check still runs.
        // Every failed request then posts ERROR, which re-enables the login button.
        if (DataConvert.getSucessFlag(strRet)) {
            if (nReqCode == REQ_LOGIN) {
                String resultJson = DataConvert.getResultJson(strRet);
                Common.sendMessage(getHandler(), resultJson, RetStatus.LOGIN_SUCC);
            } else if (nReqCode == REQ_REG_DEVICE) {
                Common.sendMessage(getHandler(), strRet, RetStatus.SUCC);
            } else if (nReqCode == REQ_REG_DEVICE_CLICK) {
                Common.sendMessage(getHandler(), strRet, RetStatus.REG_DEV_CLICK_SUCC);
            } else if (nReqCode == REQ_CHECK_TOKEN) {
                boolean bLogin = DataConvert.getSucessFlag(strRet);

                if (bLogin) {
                    Common.sendMessage(getHandler(), strRet, RetStatus.TOKEN_CHECK_SUCC);
                } else {
                    setFlagStopAnim(true);
                    Common.sendMessage(getHandler(), strRet, RetStatus.TOKEN_CHECK_FAIL);
                }
            }
        } else {
            if (nReqCode == REQ_CHECK_TOKEN) {
                setFlagStopAnim(true);
                Common.sendMessage(getHandler(), strRet, RetStatus.TOKEN_CHECK_FAIL);
            }
            Common.sendMessage(getHandler(), DataConvert.getErrorJson(strRet), RetStatus.ERROR);
        }
    }

    @Override
    public void dispatchHandler(Message msg) {
        // Startup chain: SUCC, token check, TOKEN_CHECK_SUCC, user details,
        // GET_MORE_USERINFO_SUCC, IM token, GET_IM_TOKEN_SUCC, then connect. Tap chain:
        // REG_DEV_CLICK_SUCC, GET_PUBLICKEY_SUCC, LOGIN_SUCC, then connect.
        switch (msg.what) {
            case RetStatus.NET_ERROR: //显示主界面
                layout_main.setVisibility(View.VISIBLE);
                break;
            case RetStatus.SUCC: //注册设备成功
                // Storing the current interface info means later startups and taps skip
                // registration until that value changes.
                PreferenceHelper.setIntefaceInfo(Common4Server.getStrCurrentInterfaceInfo(), LoginActivity.this);
                // Without a stored token the flow stops here and the user logs in through the
                // form.
                if (AppUserInfo.getInstance().getAccessToken().equals("") == false) {
                    Data2Server.checkToken(getCommonViewOpt(), REQ_CHECK_TOKEN, getHandler(), LoginActivity.this, LoginActivity.this);
                }
                break;
            case RetStatus.REG_DEV_CLICK_SUCC: //点击登录时注册设备成功
                PreferenceHelper.setIntefaceInfo(Common4Server.getStrCurrentInterfaceInfo(), LoginActivity.this);
                doUserLogin();
                break;
            case RetStatus.TOKEN_CHECK_SUCC: //token有效
                AppUserInfo.getInstance().setLogin(true);
                DataFromServer.getDetailUserInfo(getCommonViewOpt(), REQ_DETAIL_USERINFO, getHandler(), LoginActivity.this, LoginActivity.this);
                break;
            case RetStatus.LOGIN_SUCC: { //登录成功
                String strRet = msg.getData().getString("ret");
                // The account comes from the edit field, and the IM token passed below is whatever
                // AppUserInfo holds once getMoreUserInfo has parsed the login result. This path
                // makes no separate IM token request.
                AppUserInfo.getInstance().SetUserAccount(m_editPhone.getText().toString());
                DataConvert.getMoreUserInfo(strRet);

                PreferenceHelper.setAccountName(m_editPhone.getText().toString(), LoginActivity.this);

                setResult(RESULT_OK);

                httpGetTokenSuccess(AppUserInfo.getInstance().getIMToken());
            }
            break;
            case RetStatus.GET_MORE_USERINFO_SUCC: //获取用户详细信息成功
                DataConvert.getMoreUserInfo(msg.getData().getString("ret"));
                // The token path returns RESULT_OK with a checkUpdate extra, since the startup
                // update check was skipped for it.
                setResult(RESULT_OK, getIntent().putExtra("checkUpdate", true));

                DataFromServer.getRongIMToken(getCommonViewOpt(), REQ_GET_IM_TOKEN, getHandler(), LoginActivity.this, LoginActivity.this);
                break;

            case RetStatus.GET_IM_TOKEN_SUCC: { //获取IM Token成功
                String strJson = msg.getData().getString("ret");
                // The IM token and id are read from the "doctorImToken" and "doctorImId" keys of
                // the result JSON.
                String strToken = DataConvert.getJsonStr(strJson, "doctorImToken");
                String imId = DataConvert.getJsonStr(strJson, "doctorImId");
                AppUserInfo.getInstance().setIMInfo(strToken, imId);
                httpGetTokenSuccess(strToken);
                break;
            }

            case RetStatus.ERROR: //请求出错
                // Lets the user retry after any failed request in either chain.
                m_btnLogin.setEnabled(true);
                break;

            // This runs the update check that onCreate skips when a stored token is being checked.
            case RetStatus.TOKEN_CHECK_FAIL: //检查更新
                if (upVersion != null)
                    upVersion.checkUpdate();
                break;

            // strPublicKey was set before this message was posted, so this second call takes the
            // encrypt-and-login branch.
            case RetStatus.GET_PUBLICKEY_SUCC: //获取公钥成功，继续登录
                doUserLogin();
                break;

            default:
                break;
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For example, a first press at 0 s shows the toast and a second press at 1.5 s exits
            // with RESULT_CANCELED. A second press at 2.5 s only shows the toast again and resets
            // the time.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                ToastUtil.showLongToast(LoginActivity.this, "再按一次退出程序");
                mExitTime = System.currentTimeMillis();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void OnDataFromServerFinish(int nReqCode, String strRet) {
        // A failure for any of the three request codes posts ERROR, which re-enables the login
        // button.
        if (DataConvert.getSucessFlag(strRet)) {
            if (nReqCode == REQ_DETAIL_USERINFO) {
                Common.sendMessage(getHandler(), DataConvert.getResultJson(strRet), RetStatus.GET_MORE_USERINFO_SUCC);
            } else if (nReqCode == REQ_GETKEY_LOGIN) {
                // The key is stored before the message is posted, so the doUserLogin called from
                // GET_PUBLICKEY_SUCC finds it.
                strPublicKey = DataConvert.getResultJson(strRet);
                Common.sendMessage(getHandler(), strRet, RetStatus.GET_PUBLICKEY_SUCC);
            } else if (nReqCode == REQ_GET_IM_TOKEN) {
                Common.sendMessage(getHandler(), DataConvert.getResultJson(strRet), RetStatus.GET_IM_TOKEN_SUCC);
            }
        } else
            Common.sendMessage(getHandler(), DataConvert.getErrorJson(strRet), RetStatus.ERROR);
    }

    /**
     * The dialog is built once and reused. Its call button asks for CALL_PHONE with code 10, and
     * doSomething1 or doFailSomething1 handle the answer.
     */
    private void showDialogCall() {
        if (null == dialog_call) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            View layout = LayoutInflater.from(this).inflate(R.layout.layout_call_phone, null);
            builder.setView(layout);

            TextView tv_callphone = (TextView) layout.findViewById(R.id.tv_phone);
            TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);

            tv_callphone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionGen.needPermission(LoginActivity.this, 10, new String[]{Manifest.permission.CALL_PHONE});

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

    @PermissionSuccess(requestCode = 10)
    public void doSomething1() {
        if (null != dialog_call) {
            dialog_call.dismiss();
        }
        Common.launchPhoneCall(this, "4000000000");
    }

    @PermissionFail(requestCode = 10)
    public void doFailSomething1() {
        ToastUtil.showLongToast(LoginActivity.this, "在设置-应用-" + getString(R.string.app_name) + "-权限中开启电话权限，以正常使用App。");
    }

    //------------------------------------------------------------------------------
    //以下是IM登录流程

    private void httpGetTokenSuccess(final String token) {
        // The loading dialog shown here is dismissed in each of the three connect callbacks. On
        // success, the login is saved, RongIM's cached user info is refreshed, this screen is
        // replaced by the conversation list and it finishes.
        try {
            getCommonViewOpt().showLoadingDlg();
            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                @Override
                public void onTokenIncorrect() {
                    //token过期或者不正确。
                    getCommonViewOpt().dismissLoadingDlg();
                    // A rejected token marks the user logged out and re-enables the button so the
                    // password login can be tried.
                    AppUserInfo.getInstance().setLogin(false);
                    m_btnLogin.setEnabled(true);
                }

                @Override
                public void onSuccess(String userid) {
                    SealUserInfoManager.getInstance().openDB();
                    connectResultId = userid;
                    editor.putString("loginid", userid);
                    editor.putString("loginToken", token);
                    editor.putString("loginnickname", AppUserInfo.getInstance().getUserName());
                    editor.putString("loginPortrait",AppUserInfo.getInstance().getImgUrl());
                    // commit writes synchronously, so the saved login is on disk before this
                    // activity finishes.
                    editor.commit();
                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(connectResultId,
                            AppUserInfo.getInstance().getUserName(),
                            Uri.parse(AppUserInfo.getInstance().getImgUrl())));
                    AppUserInfo.getInstance().saveUserInfo(LoginActivity.this, true);
                    getCommonViewOpt().dismissLoadingDlg();
                    Intent intent = new Intent(LoginActivity.this, ConversationListActivity.class);
                    intent.putExtra("checkUpdate", true);
                    startActivity(intent);
                    LoginActivity.this.finish();
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                    ToastUtil.showLongToast(LoginActivity.this, "融云连接失败");
                    getCommonViewOpt().dismissLoadingDlg();
                    AppUserInfo.getInstance().setLogin(false);
                    // This re-enables the button after a connect failure, as a wrong token does.
                    // The server error path (45) does not run in this case.
                    m_btnLogin.setEnabled(true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    //------------------------------------------------------------------------------

    @Subscribe
    public void onEventMainThread(ExitAppEvent event) {
        // Closes the login screen when an ExitAppEvent is posted on EventBus.
        finish();
    }

    @Override
    public void onUserNeedLogout() {

    }

    @Override
    public void onMySaveInstanceState(Bundle outState) {
        // This value is read back in onCreate after the activity is recreated.
        outState.putString("CurrentInterfaceInfo", Common4Server.getStrCurrentInterfaceInfo());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionGen routes each result to the annotated method for code 100 or 10.
        PermissionGen.onRequestPermissionsResult(LoginActivity.this, requestCode, permissions, grantResults);
    }

    // 统计2秒内的点击次数
    static class HideClick extends Thread{
        /**
         * Counts the logo taps whose 2-second HideClick thread hasn't finished yet. It is shared
         * by the click handler and those threads, hence static and volatile.
         */
        public volatile static int sIsAlive = 0;
        @Override
        public void run() {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The guard keeps the count from going negative after the click handler resets it. For
            // example, five taps set it to 5 then 0, and the five pending threads each find 0 and
            // leave it there.
            if(sIsAlive > 0) {
                sIsAlive--;
            }
            super.run();
        }
    }

    /**
     * Starting at 0 means the first back press always differs by more than 2000 ms, so it shows
     * the toast rather than exiting.
     */
    private long mExitTime = 0; //记录返回被监听的时间
}
