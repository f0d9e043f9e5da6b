/*
 * Base activity for picking pictures. It replaces the support action bar content with the
 * actionbar_pic_select layout. The bar has a back button that finishes the activity, a text view
 * for the selection count, and a done button that calls the subclass's onPicSelected.
 */
package com.galrotix.actionbar;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.galrotix.doctor.R;

@SuppressLint("NewApi")
public abstract  class PicSelActionBarActivity extends AppCompatActivity {

	ActionBar actionBar;
	TextView textView_selNum;
	View btn_pic_sel_done;
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Uses the support action bar, showing only the custom view.
		actionBar = getSupportActionBar();
		// Setting DISPLAY_SHOW_CUSTOM alone hides the title and home views, so only the custom
		// layout appears. This requires a non-null support action bar from the theme.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_pic_select);
		
		View btnPrv = actionBar.getCustomView().findViewById(R.id.btn_prv);
		btnPrv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//关闭当前activity
				finish();
			}
		});
		
		// Assigned only here, so setBtnText must not be called before onCreate.
		textView_selNum = (TextView)actionBar.getCustomView().findViewById(R.id.textView_selNum);
		
		btn_pic_sel_done = actionBar.getCustomView().findViewById(R.id.btn_pic_sel_done);
		btn_pic_sel_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The subclass decides what "done" means, for example returning the selected
				// pictures.
				onPicSelected();
			}
		});
	}
	
	public void setBtnText(String text) {
		textView_selNum.setText(text);
	}
	
	public abstract void onPicSelected();
}
