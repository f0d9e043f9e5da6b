/*
 * Checks the server for a newer app version and takes the user through downloading and installing
 * it. The reply to checkUpdate goes to OnDataFromServerFinish, which posts only successful replies
 * to mHandler. On the main thread, MSG_VERSION parses the version info and, if it is newer than
 * the installed versionName, shows the update popup. The download then runs on a background thread
 * that posts progress, completion or failure back to the same handler, which drives the dialog and
 * starts the installer. showDownloadDialog reads mInfo, so it works only after a version reply has
 * been parsed.
 */
package com.galrotix.update;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrotix.bean.VersionUpdateInfo;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;
import com.galrotix.util.DataConvert;
import com.galrotix.util.DataFromServer;
import com.galrotix.util.NetHelper;
import com.galrotix.util.ToastUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.namee.permissiongen.PermissionGen;

/**
 * 版本更新：检查服务器版本，有新版本时弹窗提示；同意后申请存储权限(请求码 100)，
 * 宿主页面在权限通过时调用 showDownloadDialog 下载并安装。
 */
public class UpdateManager implements DataFromServer.OnDataFromServerFinishListener {

    /**
     * What codes for mHandler: the version reply uses the first, and the download thread uses the
     * other three.
     */
    private static final int MSG_VERSION = 1;
    private static final int MSG_PROGRESS = 2;
    private static final int MSG_DONE = 3;
    private static final int MSG_FAIL = 4;

    /** 弹窗是否显示在屏幕中间，否则显示在 anchor 下方 */
    public boolean bCenterWindow = false;

    private Context mContext;
    private Activity mActivity;
    private View mAnchor;
    private VersionUpdateInfo mInfo;
    private ProgressDialog mDownloadDlg;
    private File mApkFile;

    /**
     * Bound to the main looper so the download thread's messages update the dialog and start the
     * installer on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_VERSION:
                    mInfo = DataConvert.getVersionUpdateInfo(DataConvert.getResultJson(msg.getData().getString("ret")));
                    // A null parse result, or a version equal to or older than the installed one,
                    // shows nothing; for example, server 1.2.0 against installed 1.2.0.
                    if (mInfo != null && isNewerVersion(mInfo.getVersion(), getApkVersion(mContext))) {
                        showUpdatePopup();
                    }
                    break;
                case MSG_PROGRESS:
                    mDownloadDlg.setProgress(msg.arg1);
                    break;
                case MSG_DONE:
                    mDownloadDlg.dismiss();
                    installApk();
                    break;
                case MSG_FAIL:
                    mDownloadDlg.dismiss();
                    ToastUtil.showLongToast(mContext, "下载失败，请检查网络后重试");
                    break;
            }
        }
    };

    public UpdateManager(Context context, Activity activity, View anchor) {
        mContext = context;
        mActivity = activity;
        mAnchor = anchor;
    }

    public static String getApkVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Compares part by part as numbers, so "1.10.0" is newer than "1.9.0". */
    public static boolean isNewerVersion(String version, String current) {
        // split takes a regular expression, so the dot must be escaped; an unescaped dot would
        // match every character.
        String[] parts = version.split("\\."), currentParts = current.split("\\.");
        // The shorter version is padded with zeros. For example, 1.2 against 1.2.0 compares 1=1,
        // 2=2, 0=0 and returns false, while 1.2.1 against 1.2 returns true at the third part.
        for (int i = 0; i < Math.max(parts.length, currentParts.length); i++) {
            int part = i < parts.length ? Common.parseInt(parts[i]) : 0;
            int currentPart = i < currentParts.length ? Common.parseInt(currentParts[i]) : 0;
            if (part != currentPart)
                return part > currentPart;
        }
        return false;
    }

    public void checkUpdate() {
        DataFromServer.getAppVersion(mHandler, mContext, this);
    }

    @Override
    public void OnDataFromServerFinish(int nReqCode, String strRet) {
        // Failed replies are dropped, so no popup or message follows them.
        if (DataConvert.getSucessFlag(strRet)) {
            Common.sendMessage(mHandler, strRet, MSG_VERSION);
        }
    }

    public boolean bForced() {
        return mInfo != null && mInfo.bForced();
    }

    private void showUpdatePopup() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popwindow_update, null);
        // The true flag makes the popup focusable, so it takes key input such as back while it is
        // shown.
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ((TextView) view.findViewById(R.id.tv_updateTip)).setText("发现新版本 V" + mInfo.getVersion() + "，是否更新？");
        view.findViewById(R.id.tv_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // The permission result arrives through the activity, so the download is not
                // started from here.
                PermissionGen.needPermission(mActivity, 100,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        });
        view.findViewById(R.id.tv_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // 强制更新不能跳过，不更新就退出
                if (bForced()) {
                    Common.exitApp(mActivity);
                }
            }
        });
        // bCenterWindow is read only when the popup opens, so it must be set before the version
        // reply arrives.
        if (bCenterWindow) {
            popup.showAtLocation(mAnchor, Gravity.CENTER, 0, 0);
        } else {
            popup.showAsDropDown(mAnchor);
        }
    }

    /** 下载服务器给出的安装包到外部存储，完成后交给系统安装 */
    public void showDownloadDialog() {
        mDownloadDlg = new ProgressDialog(mActivity);
        mDownloadDlg.setTitle("正在下载新版本");
        mDownloadDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog cannot be cancelled, so it stays until the thread reports done or failure.
        mDownloadDlg.setCancelable(false);
        mDownloadDlg.show();
        // Fixed path on external storage; FileOutputStream truncates the file, so each download
        // overwrites the one before.
        mApkFile = new File(Environment.getExternalStorageDirectory(), "Galrotix_Doctor/update.apk");
        new Thread() {
            @Override
            public void run() {
                try {
                    mApkFile.getParentFile().mkdirs();
                    Response response = NetHelper.getOKHttpClient().newCall(
                            new Request.Builder().url(mInfo.getApkUrl()).build()).execute();
                    // contentLength is -1 when the server sends no length, and progress then stays
                    // at 0 until the download is done.
                    long total = response.body().contentLength();
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(mApkFile);
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        done += len;
                        // The percent is worked out in long before the cast. For 4,096,000 of
                        // 8,192,000 bytes, 409,600,000 / 8,192,000 gives 50. A message is posted
                        // for each chunk of up to 8192 bytes.
                        mHandler.obtainMessage(MSG_PROGRESS, total > 0 ? (int) (done * 100 / total) : 0, 0).sendToTarget();
                    }
                    out.close();
                    in.close();
                    // The HTTP status is checked only after the body has been saved, so an error
                    // reply is written to the file but reported as MSG_FAIL.
                    mHandler.sendEmptyMessage(response.isSuccessful() ? MSG_DONE : MSG_FAIL);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, from the request or from the file, ends in MSG_FAIL so the
                    // dialog closes.
                    mHandler.sendEmptyMessage(MSG_FAIL);
                }
            }
        }.start();
    }

    private void installApk() {
        // The authority is the package name plus .fileprovider and must match a provider declared
        // in the manifest.
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", mApkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK allows starting from a non-activity context, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }
}
