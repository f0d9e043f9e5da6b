/*
 * Bottom action sheet built on a plain Dialog. builder() inflates the layout and creates the
 * dialog, so it must run before setCancelable, setCanceledOnTouchOutside, setSheetItems and show,
 * which all use dialog or lLayout_content. addSheetItem only queues entries; setSheetItems turns
 * the queue into rows, and show displays the result.
 */
package com.galrotix.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrotix.doctor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选择菜单: the added items, then a "取消" row. Usage:
 * new ActionSheetDialog(ctx).builder().addSheetItem(...)...; setSheetItems(); show();
 * Tapping an item closes the sheet and calls its listener with the item's index (from 1).
 */
public class ActionSheetDialog {

	public enum SheetItemColor {
		/**
		 * Each constant carries the hex color string that setSheetItems passes to Color.parseColor
		 * for the row text.
		 */
		Blue("#037BFF"), Red("#FD4A2E");

		private String name;

		SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		String name;
		SheetItemColor color;
		OnSheetItemClickListener itemClickListener;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_content;
	/**
	 * Kept in insertion order; an item's list position plus 1 is the number passed to its
	 * listener.
	 */
	private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.widget_action_sheet, null);
		// Minimum width set to the screen width, so the sheet spans the full width even when its
		// content is narrower.
		view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_sheet_content);
		view.findViewById(R.id.txt_sheet_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dialog is read when the click happens; it is assigned a few lines below in this
				// same method.
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// Transparent window background, so only the layout's own backgrounds show, without the
		// default dialog frame.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Bottom-left gravity with x and y at 0 places the window flush against the bottom edge;
		// MATCH_PARENT width fills the screen.
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	/**
	 * 生成菜单项
	 */
	public void setSheetItems() {
		// Cleared first, so calling setSheetItems again rebuilds the rows instead of adding
		// duplicates.
		lLayout_content.removeAllViews();
		float density = context.getResources().getDisplayMetrics().density;
		// Counts from 1, so index is the number passed to the listener; a divider goes before
		// every row after the first, e.g. three items give row, line, row, line, row.
		for (int i = 1; i <= sheetItemList.size(); i++) {
			final int index = i;
			final SheetItem item = sheetItemList.get(i - 1);

			if (i > 1) {
				View line = new View(context);
				line.setBackgroundColor(Color.parseColor("#DDDDDD"));
				// The divider is 1 pixel high, not scaled by density.
				lLayout_content.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}

			TextView textView = new TextView(context);
			textView.setText(item.name);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.parseColor(item.color.getName()));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet closes before the listener runs; a null listener makes the row
					// just close the sheet.
					dialog.dismiss();
					if (item.itemClickListener != null) {
						item.itemClickListener.onClick(index);
					}
				}
			});
			// Row height is 45dp rounded like Common.dip2px, e.g. 135 px at density 3.
			lLayout_content.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (45 * density + 0.5f)));
		}
	}

	public void show() {
		// Without a prior setSheetItems call, lLayout_content holds no item rows.
		dialog.show();
	}
}
