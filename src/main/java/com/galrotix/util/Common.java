/*
 * Static helpers used across the app. They post a string to a Handler, convert dp to px, and parse
 * numbers leniently. They read settings from assets and manifest meta-data, and format times with
 * fixed patterns. They also build the Intents for common screens. The public static fields are
 * shared screen and circle-type state that other classes write and read. Each method works
 * independently and needs no call order.
 */
package com.galrotix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.galrotix.MainActivity;
import com.galrotix.customer.CustomerDetailActivity;
import com.galrotix.home.yanquan.ConfirmYanquanActivity;
import com.galrotix.regist.LoginActivity;
import com.galrotix.update.UpdateManager;
import com.galrotix.widget.ImagePagerActivity;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * 公共工具：消息发送、单位换算、数值解析、时间格式、常用页面跳转。
 */
public class Common {

    /** 屏幕宽度(px)，由 BActionBarActivity 和 MainActivity 设置 */
    public static int nDisplayW = 0;
    /** 内容区域顶部位置(px)，由 MainActivity 设置 */
    public static int contentTop = 0;
    /** 圈子类型 */
    public static List<String> circleTypeList = new ArrayList<String>();

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String SETTINGS_FILE = "config.properties";

    /**
     * 把字符串放在 Bundle 的 "ret" 中发给 handler，工作线程也可调用。
     */
    public static void sendMessage(Handler h, String s, int what) {
        // obtainMessage takes a pooled Message already targeted at h; the receiver reads the text
        // with getData().getString("ret").
        Message msg = h.obtainMessage(what);
        Bundle data = new Bundle();
        data.putString("ret", s);
        msg.setData(data);
        h.sendMessage(msg);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to nearest; e.g. 5dp at density
        // 1.5 is 7.5 + 0.5 = 8.0, giving 8.
        return (int) (dpValue * scale + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int parseInt(String str) {
        try {
            // Any failure yields 0, including null input (trim throws) and non-numeric text, so a
            // result of 0 cannot be told apart from a real zero; parseDouble and parseFloat follow
            // the same rule.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double parseDouble(String str) {
        try {
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float parseFloat(String str) {
        try {
            return Float.parseFloat(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 读取 assets 中的设置文件，按当前环境(EnvSetActivity 保存的 "_test"、"_dev"、"_db")取 key 对应的地址
     */
    public static String getPropertiesURL(Context context, String key) {
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = context.getAssets().open(SETTINGS_FILE);
            // If opening or loading fails, the trace is printed and properties stays empty, so the
            // lookup below returns "".
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The key read is the given key plus the saved environment suffix, defaulting to "_test";
        // e.g. key "host" in the default environment reads "host_test".
        return properties.getProperty(key + PreferenceHelper.getEnvSet(context, "_test"), "");
    }

    /** manifest 中 meta-data 的值，没有时返回 "" */
    public static String getMetaData(Context context, String key) {
        try {
            // GET_META_DATA is required, or appInfo.metaData is not filled; values can be
            // non-string types such as numbers, hence String.valueOf.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.get(key) != null) {
                return String.valueOf(appInfo.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void launchPhoneCall(Context context, String phone) {
        // ACTION_CALL dials at once instead of showing the dialer; FLAG_ACTIVITY_NEW_TASK lets a
        // non-Activity context start it.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 从相册选择图片，结果的 data.getData() 是图片的 content Uri */
    public static void selectPicFromLocal(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void hideInput(Activity activity) {
        // The window token comes from the focused view, so nothing happens when no view has focus.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getTimeNow() {
        // A new SimpleDateFormat is made per call because that class is not thread-safe and these
        // helpers can be called from any thread.
        return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).format(new Date());
    }

    /** 带毫秒的时间，用作文件名 */
    public static String getTimeNowMm() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
    }

    /** 解析 getTimeNow 格式的时间，空或格式不对时返回 null */
    public static Date formatTimeToDate(String str) {
        if (str == null || str.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    /** 服务器时间转成显示用的 "yyyy-MM-dd HH:mm" */
    public static String convertDateFormat(String str) {
        Date date = formatTimeToDate(str);
        if (date == null) {
            // Unparseable or empty input is returned unchanged, so the display falls back to the
            // raw server text.
            return str;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    public static void startConfirmYanquanActivity(Context context, String code) {
        Intent intent = new Intent(context, ConfirmYanquanActivity.class);
        // ConfirmYanquanActivity reads the scanned code from the "result" extra; the overload
        // below does the same but returns a result to the caller.
        intent.putExtra("result", code);
        context.startActivity(intent);
    }

    public static void startConfirmYanquanActivity(Activity activity, String code, int requestCode) {
        Intent intent = new Intent(activity, ConfirmYanquanActivity.class);
        intent.putExtra("result", code);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startCustomerDetailActivity(Context context, String customerId) {
        Intent intent = new Intent(context, CustomerDetailActivity.class);
        intent.putExtra("id", customerId);
        context.startActivity(intent);
    }

    /** 大图浏览 */
    public static void imageBrower(Context context, int position, ArrayList<String> urls) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, urls);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
        context.startActivity(intent);
    }

    /** 在 WebView 中显示一张图片 */
    public static void loadImgUrl(WebView wv, String imgUrl) {
        // The URL is placed into the HTML as given; width 100% fits the image to the WebView width
        // and margin 0 removes the body margin.
        String html = "<html><body style=\"margin:0\"><img src=\"" + imgUrl + "\" width=\"100%\"/></body></html>";
        wv.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /** 在 WebView 的 UA 后加上本应用的包名和版本 */
    public static void setWebViewUA(WebView wv) {
        Context context = wv.getContext();
        String ua = wv.getSettings().getUserAgentString();
        // The result is the original agent string, a space, then "<package>/<apk version>".
        wv.getSettings().setUserAgentString(ua + " " + context.getPackageName() + "/" + UpdateManager.getApkVersion(context));
    }

    /** 弹出窗口时调整背景透明度 */
    public static void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Alpha applies to the whole activity window, e.g. 0.5 to dim behind a popup and 1 to
        // restore.
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    /** 回到主页面 */
    public static void gotoHome(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("gotoHome", true);
        // CLEAR_TOP with SINGLE_TOP finishes activities above an existing MainActivity and hands
        // it this intent through onNewIntent instead of creating a new one; NEW_TASK allows a
        // non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /** 退出应用：主页面收到 "exit" 后关闭并通知其他页面关闭 */
    public static void exitApp(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("exit", true);
        // Called with an Activity, so NEW_TASK is not needed here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /** 打开登录页面并清掉之前的页面 */
    public static void gotoLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TASK only works together with NEW_TASK; it empties the back stack so Back does not
        // return to earlier screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
