/*
 * Runs the launch splash. It shows a fixed image, refreshes online config, then requests the
 * phone-state permission under request code 10. The permission library routes the system result to
 * the method annotated with the same code. On grant, server interface settings are built and a
 * delayed move to the login screen is scheduled. On denial, a toast explains where to enable the
 * permission and the activity finishes. Building the settings needs the permission because it
 * reads the subscriber ID and network type.
 */
package com.galrotix;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;

import com.galrotix.doctor.R;
import com.galrotix.regist.LoginActivity;
import com.galrotix.update.UpdateManager;
import com.galrotix.util.BitmapResWorkerTask;
import com.galrotix.util.Common;
import com.galrotix.util.Common4Server;
import com.galrotix.util.GeneralDeviceId;
import com.galrotix.util.ToastUtil;
import com.galrotix.util.UmengConstParam;
import com.umeng.onlineconfig.OnlineConfigAgent;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class FirstStartActivity extends Activity{
    private ImageView layout_parent;
    /**
     * Delay in milliseconds before leaving the splash; 3000 opens the login screen about three
     * seconds after the permission is granted.
     */
    private int LOAD_DISPLAY_TIME = 3000;
    private BitmapResWorkerTask task;
    /**
     * Starts at most one decode task per activity instance; later calls are ignored because task
     * is never cleared.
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

        // When the launch only brought an existing task to the front, the splash finishes at once
        // instead of repeating the permission and login flow over the running app.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            // Must precede setContentView, as Android rejects window features requested after the
            // content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.layout_first_start);
            OnlineConfigAgent.getInstance().updateOnlineConfig(this);
            ImageView imageView = (ImageView) findViewById(R.id.img_firstStart);
            imageView.setImageResource(R.mipmap.first_loading);

            //第一步：判断是否有权限，有权限直接走启动页面，没有权限请求权限；
            String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
            PermissionGen.needPermission(FirstStartActivity.this, 10, permissions);
        }

    }

    //第二步：有权限时调用
    @PermissionSuccess(requestCode = 10)
    public void doSomething1() {
        // The settings are built before the delayed start, so they exist before the login screen
        // opens.
        initCommon4Server();
        start2NextActivity();
    }

    //第三步：权限被拒绝时调用
    @PermissionFail(requestCode = 10)
    public void doFailSomething1() {
        ToastUtil.showLongToast(this,"在设置-应用-" + getString(R.string.app_name) +"-权限中开启获取手机信息权限，以正常使用App。");
        finish();
    }


    //重写onRequestPermissionsResult
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without this forwarding the annotated grant and fail methods would never be called.
        PermissionGen.onRequestPermissionsResult(FirstStartActivity.this,requestCode, permissions, grantResults);
    }

    private void initCommon4Server(){

        String strHost = Common.getPropertiesURL(getApplicationContext(),UmengConstParam.webHost);
        String IMHost = Common.getPropertiesURL(getApplicationContext(),UmengConstParam.IM_Host);
        String strAppVer = UpdateManager.getApkVersion(this);
        String deviceId = GeneralDeviceId.getMobileUUID(this);
        Common4Server.initInterface(strHost, IMHost,strAppVer, getChanel(), deviceId);
        // Must follow initInterface, because getCurrentInterfaceInfo reads the fix string from
        // Common4Server.
        Common4Server.setStrCurrentInterfaceInfo(getCurrentInterfaceInfo());
    }

    /**
     * 获取当前接口情报
     * @return
     */
    private String getCurrentInterfaceInfo(){
        String strIMSI = "";
        String netType = "";
        String strReturn = "";
        TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        strIMSI = mTelephonyMgr.getSubscriberId();
        // A null subscriber ID becomes empty, so the formatted summary never contains the word
        // null.
        if(strIMSI == null){
            strIMSI = "";
        }
        int nType = mTelephonyMgr.getNetworkType();
        // 1xRTT, CDMA, EDGE, GPRS and IDEN give 2G; the EVDO, HSPA-family, UMTS and EHRPD types
        // give 3G; LTE gives 4G; any other type gives an empty label.
        switch(nType){
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                netType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA://移动电信
                netType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE://移动 联通
                netType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                netType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                netType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                netType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                netType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                netType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                netType = "3G";
                break;
            // HSUPA has no break and falls through to the UMTS case, so both yield 3G.
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:     //电信
                netType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                netType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                netType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                netType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:      //移动联通（4G）
                netType = "4G";
                break;
            default:
                netType = "";
                break;
        }

        Common4Server.setIMSI_netType(strIMSI,netType);

        // Joins the four parts with no separators; for example fix string P, empty IMSI, LTE and
        // model X give P4GX.
        strReturn = String.format("%s%s%s%s",Common4Server.getInterfaceFixString(),strIMSI,netType,Build.MODEL);
        return strReturn;
    }

    /**
     * 获取当前渠道号
     * @return
     */
    private String getChanel(){
        try {
            ApplicationInfo appInfo = FirstStartActivity.this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Reads the channel from manifest meta-data; the literal ${CHANNEL_NAME} text, like a
            // failed package lookup, yields an empty channel.
            String string = appInfo.metaData.getString("UMENG_CHANNEL");
            if(!string.equals("${CHANNEL_NAME}"))

                return string;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        return "";
    }

    private void start2NextActivity()
    {
        // The Handler is created on the main thread, so the runnable runs there after
        // LOAD_DISPLAY_TIME; finishing the splash keeps it off the back stack, so back from login
        // does not return here.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                startActivity(new Intent(FirstStartActivity.this, LoginActivity.class));
                FirstStartActivity.this.finish();
            }
        }, LOAD_DISPLAY_TIME);
    }

    /**
     * 启动页屏蔽后退键
     */
    private long mExitTime;
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back so the splash cannot be dismissed while it waits; other keys get default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
               return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
