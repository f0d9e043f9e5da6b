/*
 * Shows the static help layout under the help title. On destroy it clears the drawable from
 * imageView1 and then requests garbage collection. All other base-class callbacks are left empty.
 */
package com.galrotix.me.setting;

import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;

import com.galrotix.actionbar.BaseActionBarActivity;
import com.galrotix.doctor.R;

/**
 * 
 * 帮助界面
 */
public class HelpActivity extends BaseActionBarActivity {
	private ImageView imageView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.help);

		setContentView(R.layout.activity_help);
		// Stored in a field only so onDestroy can clear its image.
		imageView1 = (ImageView) findViewById(R.id.imageView1);

	}

	@Override
	public void dispatchHandler(Message msg) {
	}

	@Override
	public void dispatchBeforeFinish() {

	}

	@Override
	public void onMySaveInstanceState(Bundle saveInstance) {

	}

	@Override
	public void netErrorReLoad() {

	}

	@Override
	protected void onDestroy() { // 清理所有的图片和内存
		super.onDestroy();

		if (imageView1 != null) {
			// Resource id 0 removes the current drawable, so the view no longer holds the help
			// image.
			imageView1.setImageResource(0);
		}
		System.gc();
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
