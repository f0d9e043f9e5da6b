/*
 * Shows a two-item popup menu near the top-right of the screen. Each item tap goes to the
 * OnOptionItemClick callback and then closes the popup. The constructor inflates and configures
 * the window, and showPopupWindow toggles between showing and dismissing it.
 */
package com.galrotix.customer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.galrotix.doctor.R;
import com.galrotix.util.Common;

public class AddOptionPopupWindow extends PopupWindow {

	private View conentView;
    private OnOptionItemClick mListener;
	
	public AddOptionPopupWindow(Activity context, OnOptionItemClick listener) {
		mListener = listener ;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.popwindow_add_option, null);
		setContentView(conentView);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable, with a fully transparent background drawable set just
		// below, so a tap outside can close the popup.
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		initView();
	}

	private void initView() {
		View layout_sendMsg = conentView.findViewById(R.id.layout_sendMsg);
		View layout_addCustomer = conentView
				.findViewById(R.id.layout_addCustomer);
		layout_sendMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A null listener is allowed; the popup still closes.
				if(mListener!=null){
					mListener.onSendMsg();
				}
				 dismiss();
			}
		});
		layout_addCustomer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(mListener!=null){
					mListener.onAddCustomer();
				}
				 dismiss();
			}
		});
	}

	/**
	 * 显示popupWindow
	 *
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// Anchored to the top-right corner: x offset is -6.5 dp from the right edge, and y is
			// 50 dp plus Common.contentTop down from the top.
			this.showAtLocation(parent, Gravity.RIGHT|Gravity.TOP, -Common.dip2px(conentView.getContext(), 6.5f), Common.dip2px(conentView.getContext(), 50) + Common.contentTop);
		} else {
			// A call while already showing closes it, so one button can toggle the menu.
			this.dismiss();
		}
	}
	
	public interface OnOptionItemClick{
		public void onSendMsg();
		
		public void onAddCustomer();
	}
}
