/*
 * Shows one advertisement in a WebView. onCreate lays out the screen and configures the WebView
 * through init, then reads an ADInfo from the launching intent's "ADInfo" extra. It titles the
 * screen from that ADInfo and loads its content URL either as an image through Common.loadImgUrl
 * or as a page through loadUrl, chosen by bPic. The back key steps back through the WebView
 * history and finishes the activity only when no page is left. The other base-class hooks do
 * nothing.
 */
package com.galrotix.advertisement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrotix.actionbar.BaseActionBarActivity;
import com.galrotix.bean.ADInfo;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;
import com.galrotix.util.RetStatus;

// 显示广告的页面
public class advertisementUrl extends BaseActionBarActivity {

    WebView wv;
    ADInfo mInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advertisement_url);
        setTitle(R.string.advertisement);
        initAnimLoading();
        // init must run before the intent is read, because it assigns wv, which the loading calls
        // below use.
        init();

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("ADInfo")) {
            mInfo = intent.getParcelableExtra("ADInfo");
            if (mInfo != null) {
                setTitle(mInfo.getTitle());
                // bPic is true only when the advertisement's style is exactly "1"; any other style
                // loads the content URL as a normal page.
                if (mInfo.bPic())
                    Common.loadImgUrl(wv, mInfo.getContentUrl());
                else
                    wv.loadUrl(mInfo.getContentUrl());
            }
        }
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

    public void init() {
        wv = (WebView) findViewById(R.id.AD_wv);
        Common.setWebViewUA(wv);
        WebSettings ws = wv.getSettings();
        ws.setJavaScriptEnabled(true);
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        {
            // A WebView holds a single WebViewClient, so this call replaces the client set just
            // above; the one left in place is this one, whose onPageFinished signals the handler.
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // 页面加载完成，关闭加载动画
                    Common.sendMessage(getHandler(), "", RetStatus.DO_NOTHING);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts true so that back presses handled below are reported as consumed; only keys other
        // than back take super's result.
        boolean bEventDispose = true;
        /*
         * 响应返回按键的事件
		 */
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {

            wv.goBack(); // goBack()表示返回WebView的上一页面

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Reached only for back with no WebView history left.
            ConfirmExit();
        } else {
            bEventDispose = super.onKeyDown(keyCode, event);
        }

        return bEventDispose;

    }

    /**
     * Finishes at once; no confirmation is asked.
     */
    public void ConfirmExit() {
        finish();
    }
}
