/*
 * Base on BActionBarActivity that installs the actionbar_yuyue_title bar. Its close button
 * finishes the activity, and its search button calls the subclass's doSearch. Handler messages are
 * ignored.
 */
package com.galrotix.actionbar;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.galrotix.doctor.R;

@SuppressLint("NewApi")
public abstract  class YuyueActionBarActivity extends BActionBarActivity {

	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setCustomerBar(R.layout.actionbar_yuyue_title);
		View btnPrv = actionBar.getCustomView().findViewById(R.id.btn_finish);
		btnPrv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//关闭当前activity
				finish();
			}
		});
		
		// The layout must contain btn_search, or setting the listener fails.
		View btnSearch = actionBar.getCustomView().findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearch();
			}
		});
	}
	
	public abstract void doSearch();

	@Override
	public void dispatchHandler(Message msg) {
		
	}
	
	
}
