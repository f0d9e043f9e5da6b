/*
 * Draws a right-aligned vertical column of index letters and reports which letter the finger is
 * over. onDraw centres the letters in the view's height and rebuilds listRegion, which holds one
 * full-width touch band per letter in arrLetter order. dispatchTouchEvent tests the touch point
 * against those bands, so it finds a letter only after a draw. Both methods share choose, the
 * highlighted index: a touch changes it and repaints, and lifting the finger resets it to -1.
 */
package com.galrotix.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galrotix.doctor.R;
import com.galrotix.util.Common;

import java.util.ArrayList;
import java.util.List;

public class MyLetterListView extends View {

	public interface OnTouchingLetterChangedListener
	{
		public void onTouchingLetterChanged(String s);
	}
	
	private String[] arrLetter = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
			"Z", "#" };

	OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index of the highlighted letter, or -1 for none; the listener fires only when a new hit
	 * differs from it.
	 */
	int choose = -1;
	Paint paint = new Paint();
	boolean showBkg = false;
	List<Region> listRegion = new ArrayList<Region>();
	int nTextSize = 11;
	int nSingleHeight = 19;

	public MyLetterListView(Context context)
	{
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setArrLetter(String[] _arrLetter) {
		// A null array is ignored and the old letters stay; no redraw is requested, so the new
		// letters appear on the next draw.
		if (_arrLetter != null) {
			arrLetter = _arrLetter;
		}
	}

	/**
	 * 重写这个事件
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int height = getHeight();// 获取对应高度
		int width = getWidth(); // 获取对应宽度
		// Row pitch cap: e.g. a 600 px view gives (600 - 50) / 27 = 20 px, and the smaller of this
		// and 19 dp is used.
		int nMaxSingleHeight = (height - 50)/27;
		int singleHeight = Common.dip2px(getContext(), nSingleHeight);
		if (nMaxSingleHeight<singleHeight) {
				singleHeight = nMaxSingleHeight; 
		}
		int i = 0;
		// 重新计算各字母的触摸区域
		listRegion.clear();
		for (String s : arrLetter)
		{
			paint.setColor(getResources().getColor(R.color.c_444444));
			paint.setAntiAlias(true);
			paint.setTextSize(Common.dip2px(getContext(), nTextSize));
			// 选中的状态
			if (i == choose)
			{
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}
			// x坐标靠右对齐.
			float xPos = width - paint.measureText(s) - Common.dip2px(getContext(), 7);
			// Centres the whole block on the view and puts each baseline at the bottom of its
			// slot, e.g. height 600, 27 letters, pitch 20: 300 - 270 + 20 = 50 for "A".
			float yPos = height / 2 - arrLetter.length * singleHeight / 2 + (i + 1) * singleHeight;
			yPos = yPos - (singleHeight-Common.dip2px(getContext(), 16))/2;
			canvas.drawText(s, xPos, yPos, paint);
			// Band runs from 20 dp above the baseline to 4 dp below; if bands overlap, the first
			// match in order wins.
			listRegion.add(new Region(0, (int) (yPos - Common.dip2px(getContext(), 20)), width, (int)yPos+Common.dip2px(getContext(), 4)));

			// Resets the bold highlight so it does not carry over to the letters after the chosen
			// one.
			paint.reset();// 重置画笔
			i++;
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		final int action = event.getAction();
		final float y = event.getY();// 点击y坐标
		final int oldChoose = choose;
		final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;

		int c = -1;
		int i = 0;

		// A point outside every band leaves c at -1; the range checks below skip it and keep the
		// old highlight.
		for (Region region : listRegion)
		{
			if (region.contains((int) event.getX(), (int) event.getY()))
			{
				c = i;
				break;
			}
			i++;
		}
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
			{
				showBkg = true;
				// With no listener set, choose is not updated either.
				if (oldChoose != c && listener != null)
				{
					if (c >= 0 && c < arrLetter.length)
					{
						listener.onTouchingLetterChanged(arrLetter[c]);
						choose = c;
						invalidate();
					}
				}
				break;

			}
			case MotionEvent.ACTION_MOVE:
			{

				if (oldChoose != c && listener != null)
				{
					if (c >= 0 && c < arrLetter.length)
					{
						listener.onTouchingLetterChanged(arrLetter[c]);
						choose = c;
						invalidate();
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				showBkg = false;
				choose = -1;
				invalidate();
				break;
			}
		}
		// Consumes every event so the move and up events keep arriving.
		return true;
	}

	/**
	 * 向外公开的方法
	 * 
	 * @param onTouchingLetterChangedListener
	 */

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener)
	{
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}
}
