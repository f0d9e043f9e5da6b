/*
 * Base for a scanning screen built on BActionBarActivity. It installs the actionbar_scan_title
 * bar, with a close button that finishes the activity and a flash area that toggles the light
 * through the subclass's openFlash and closeFlash. Handler messages are ignored.
 */
package com.galrotix.actionbar;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.galrotix.doctor.R;

@SuppressLint("NewApi")
public abstract  class ScanActionBarActivity extends BActionBarActivity {

	
	ImageView img_flash;
	
	/**
	 * Tracks whether the flash is on as far as this class knows. It starts false, so the first tap
	 * opens the flash.
	 */
	boolean flag=false;
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setCustomerBar(R.layout.actionbar_scan_title);
		
		View btnPrv = actionBar.getCustomView().findViewById(R.id.btn_finish);
		btnPrv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//关闭当前activity
				finish();
			}
		});
		
		img_flash=(ImageView)actionBar.getCustomView().findViewById(R.id.img_flash);
		View layout_falsh= actionBar.getCustomView().findViewById(R.id.layout_flash);
		layout_falsh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The subclass call runs first, then the flag flips and the icon is swapped to
				// match the new state.
				if(!flag){
					ScanActionBarActivity.this.openFlash();
					flag=true;
					img_flash.setImageResource(R.mipmap.flashlight_open);
				}else{
					ScanActionBarActivity.this.closeFlash();
					flag=false;
					img_flash.setImageResource(R.mipmap.flashlight_close);
				}
			}
		});
	}

	/**
	 * Messages dispatched here are ignored.
	 */
	@Override
	public void dispatchHandler(Message msg) {
		
	}
	
	public abstract void closeFlash();
	
	public abstract void openFlash();
}
