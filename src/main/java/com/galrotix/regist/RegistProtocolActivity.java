/*
 * Shows the registration protocol page in a WebView, loading the address kept under
 * url_reg_protocol. The other base-class callbacks are left empty.
 */
package com.galrotix.regist;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrotix.actionbar.BaseActionBarActivity;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;
import com.galrotix.util.UmengConstParam;

// 显示注册协议的页面
public class RegistProtocolActivity extends BaseActionBarActivity {

    /**
     * Assigned in onCreate and null before it.
     */
    WebView wv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById call below, or wv would be null.
        setContentView(R.layout.activity_regist_protocol);
        setTitle("注册协议");

        wv = (WebView) findViewById(R.id.wv_protocol);
        // Links open inside this page instead of an outside browser.
        wv.setWebViewClient(new WebViewClient());
        // 协议地址来自配置文件
        wv.loadUrl(Common.getPropertiesURL(this, UmengConstParam.url_reg_protocol));
    }

    @Override
    public void dispatchHandler(Message msg) {

    }

    @Override
    public void onMySaveInstanceState(Bundle outState) {

    }

    @Override
    public void netErrorReLoad() {

    }

    @Override
    public void onUserNeedLogout() {

    }

    @Override
    public void onMyRefresh() {

    }

    @Override
    public void onMyLoadMore() {

    }

    @Override
    public void dispatchBeforeFinish() {

    }
}
