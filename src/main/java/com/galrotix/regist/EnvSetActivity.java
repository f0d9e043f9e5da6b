/*
 * Lets the user pick one of three environment suffixes, "_dev", "_test" or "_db", and saves the
 * choice through PreferenceHelper. Each choice has its own row, and the selected row is marked by
 * swapping the image tagged "img" inside it. init reads the saved suffix, with "_test" as the
 * default, and highlights the matching row. It shows the rows only when the RONG_CLOUD_APP_KEY
 * metadata equals the development key, and fills a build-info label. onClick updates strEvnSet and
 * the highlight, then persists the value at once and shows a restart toast.
 */
package com.galrotix.regist;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrotix.actionbar.BaseActionBarActivity;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;
import com.galrotix.util.PreferenceHelper;
import com.galrotix.util.ToastUtil;

public class EnvSetActivity extends BaseActionBarActivity implements View.OnClickListener {
	private View layout_envDev, layout_envTest, layout_envDb;
	private TextView tv_rongAppKey, tv_svnRevision;
	/**
	 * Holds the selected suffix. It starts as "_test", the same default passed to getEnvSet, and
	 * init and onClick overwrite it before it is saved.
	 */
	private String strEvnSet = "_test" ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("环境设置");
		setContentView(R.layout.activity_evn_set);
		init();
	}

	public void init() {
		tv_rongAppKey = (TextView) findViewById(R.id.tv_rongAppKey);
		tv_svnRevision = (TextView) findViewById(R.id.tv_svnRevision);
		layout_envDev = findViewById(R.id.layout_envDev);
		layout_envTest = findViewById(R.id.layout_envTest);
		layout_envDb = findViewById(R.id.layout_envDb);

		layout_envDev.setOnClickListener(this);
		layout_envTest.setOnClickListener(this);
		layout_envDb.setOnClickListener(this);
		
		//读取当前设置
		strEvnSet = PreferenceHelper.getEnvSet(this, "_test");
		// Any saved value other than "_test" or "_dev" falls to the last branch, so an unknown
		// stored suffix is shown as the db row being selected.
		if(strEvnSet.equals("_test")){
			((ImageView) layout_envDev.findViewWithTag("img")).setImageResource(R.mipmap.skin_unsel);
			((ImageView) layout_envTest.findViewWithTag("img")).setImageResource(R.mipmap.btn_skin_new);
			((ImageView) layout_envDb.findViewWithTag("img")).setImageResource(R.mipmap.skin_unsel);
		}else if(strEvnSet.equals("_dev")){
			((ImageView) layout_envDev.findViewWithTag("img")).setImageResource(R.mipmap.btn_skin_new);
			((ImageView) layout_envTest.findViewWithTag("img")).setImageResource(R.mipmap.skin_unsel);
			((ImageView) layout_envDb.findViewWithTag("img")).setImageResource(R.mipmap.skin_unsel);
		}else{
			((ImageView) layout_envDev.findViewWithTag("img")).setImageResource(R.mipmap.skin_unsel);
			((ImageView) layout_envTest.findViewWithTag("img")).setImageResource(R.mipmap.skin_unsel);
			((ImageView) layout_envDb.findViewWithTag("img")).setImageResource(R.mipmap.btn_skin_new);
		}

		// The rows are visible only for the development app key. For any other key they are GONE,
		// so the choice cannot be changed on this screen, though the images were already set
		// above.
		String appKey = Common.getMetaData(this, "RONG_CLOUD_APP_KEY");
		if (appKey.equals("YOUR_RONG_CLOUD_DEV_APP_KEY")) {
			layout_envDev.setVisibility(View.VISIBLE);
			layout_envTest.setVisibility(View.VISIBLE);
			layout_envDb.setVisibility(View.VISIBLE);
			tv_rongAppKey.setText("注意：此安装包使用的是融云开发环境" + appKey);
		} else {
			layout_envDev.setVisibility(View.GONE);
			layout_envTest.setVisibility(View.GONE);
			layout_envDb.setVisibility(View.GONE);
			tv_rongAppKey.setText("注意：此安装包使用的是融云正式环境" + appKey);
		}
		// Joins the svn_revision string resource, the UMENG_CHANNEL metadata and the result of
		// isApkDebugable into one multi-line label.
		tv_svnRevision.setText("svn revision：" + this.getString(R.string.svn_revision)
				+ "\n 渠道：" + Common.getMetaData(this, "UMENG_CHANNEL")
				+ "\n" + (isApkDebugable(this)?"debug版本":"release 版本"));
	}
	
	/**
	 * Tests FLAG_DEBUGGABLE on the app's ApplicationInfo, which follows the manifest's debuggable
	 * setting; any exception is swallowed and yields false.
	 */
	public static boolean isApkDebugable(Context context) {
		try {
			ApplicationInfo info= context.getApplicationInfo();
			return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE)!=0;
		} catch (Exception e) { }
		return false;
	}

	/**
	 * This and the following overrides are empty BaseActionBarActivity hooks, because this screen
	 * handles no messages, refresh, paging or logout itself.
	 */
	@Override
	public void dispatchHandler(Message msg) {

	}

	@Override
	public void dispatchBeforeFinish() {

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

	@Override
	public void onClick(View v) {
		// Each row click sets the suffix for that row and moves the selected image to that row
		// alone, leaving the other two unselected.
		switch (v.getId()) {
		case R.id.layout_envDev:
			strEvnSet = "_dev";
			((ImageView) layout_envDev.findViewWithTag("img")).setImageResource(R.mipmap.btn_skin_new);
			((ImageView) layout_envTest.findViewWithTag("img")).setImageResource(R.mipmap.skin_unsel);
			((ImageView) layout_envDb.findViewWithTag("img")).setImageResource(R.mipmap.skin_unsel);
			break;
		case R.id.layout_envTest:
			strEvnSet = "_test";
			((ImageView) layout_envDev.findViewWithTag("img")).setImageResource(R.mipmap.skin_unsel);
			((ImageView) layout_envTest.findViewWithTag("img")).setImageResource(R.mipmap.btn_skin_new);
			((ImageView) layout_envDb.findViewWithTag("img")).setImageResource(R.mipmap.skin_unsel);
			break;
		case R.id.layout_envDb:
			strEvnSet = "_db";
			((ImageView) layout_envDev.findViewWithTag("img")).setImageResource(R.mipmap.skin_unsel);
			((ImageView) layout_envTest.findViewWithTag("img")).setImageResource(R.mipmap.skin_unsel);
			((ImageView) layout_envDb.findViewWithTag("img")).setImageResource(R.mipmap.btn_skin_new);
			break;
		}
		
		// The toast and the save run after the switch on every click, so reselecting the current
		// row writes the same value again.
		ToastUtil.showLongToast(this, "需要重启App，环境设置才能生效");
		PreferenceHelper.setEnvSet(strEvnSet, this);
	}
}
