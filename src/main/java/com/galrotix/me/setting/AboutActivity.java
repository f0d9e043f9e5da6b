/*
 * Shows an about page in a WebView with JavaScript enabled, loading the address read through
 * Common.getPropertiesURL with the url_about_wmw key. Links stay inside the same view. When a page
 * finishes loading, a DO_NOTHING message is posted to the base handler; dispatchHandler here
 * ignores every message.
 */
package com.galrotix.me.setting;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrotix.actionbar.BaseActionBarActivity;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;
import com.galrotix.util.RetStatus;
import com.galrotix.util.UmengConstParam;

/**
 * 关于页面: shows the about page configured under url_about_wmw.
 */
public class AboutActivity extends BaseActionBarActivity {

	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitle("关于我们");
		initAnimLoading();

		wv = (WebView) findViewById(R.id.wv_about);
		// Set before the first loadUrl so that every request already carries the agent string from
		// Common.
		Common.setWebViewUA(wv);
		WebSettings ws = wv.getSettings();
		ws.setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation in this view instead of
				// passing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 页面加载完成，关闭加载动画
				Common.sendMessage(getHandler(), "", RetStatus.DO_NOTHING);
			}
		});
		wv.loadUrl(Common.getPropertiesURL(this, UmengConstParam.url_about_wmw));
	}

	@Override
	public void dispatchHandler(Message msg) {
	}

	@Override
	public void dispatchBeforeFinish() {
	}

	@Override
	public void onMySaveInstanceState(Bundle outState) {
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
}
